/*
 * Static helpers that open the app's screens with explicit Intents; the constants below are the
 * extra keys and values those screens read. Most online entry points check network availability
 * first and, when offline, show a connection-failed toast and return without starting anything;
 * many also record a statistics action, sometimes before that check. The dispatchers choose a
 * target from the library's meta type code (34 app, 32 public account, 37 user-defined domain) or
 * from whether its meta app-info JSON is empty. They route to viewAppDetail, viewPublicAccount,
 * viewList or viewDetailForCommonLibInfo. The class holds no state, and every launch uses the
 * caller's Context without adding Intent flags.
 */
package com.youdao.bisheng.utils;

import com.youdao.dict.common.utils.NetworkUtils;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.bisheng.activity.BishengActivity;
import com.youdao.bisheng.activity.BookMineBuildedActivity;
import com.youdao.bisheng.activity.BookPurchasedActivity;
import com.youdao.bisheng.activity.CategoryActivity;
import com.youdao.bisheng.activity.MessageCenterActivity;
import com.youdao.bisheng.activity.OnlineDetailActivity;
import com.youdao.bisheng.activity.OnlineLibActivity;
import com.youdao.bisheng.activity.OnlineVideoActivity;
import com.youdao.bisheng.activity.PublicAccountActivity;
import com.youdao.bisheng.activity.QueryActivity;
import com.youdao.bisheng.activity.ReaderActivity;
import com.youdao.bisheng.activity.VideoActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;

import org.json.JSONObject;

/**
 * 统一放置Activity跳转的代码块
 */
public class ActivityUtils {

    /**
     * Extra keys are shared with the receiving activities, and some carry different meanings per
     * method: DATA_STRING holds a lib name, lib id, word or video path depending on the caller.
     */
    public static final String DATA_BOOK_ITEM = "com.youdao.bisheng.bookitem";
    public static final String DATA_BOOK_ID = "com.youdao.bisheng.book_id";
    public static final String DATA_BOOK_LIB_INFO = "com.youdao.bisheng.book_info";
    public static final String DATA_BOOK_LIB_INFO_IS_MINE = "com.youdao.bisheng.is_mylib";
    public static final String DATA_BOOK_KEY = "com.youdao.bisheng.bookKey";
    public static final String DATA_DOWNLOAD_ID = "com.youdao.bisheng.download_id";
    public static final String DATA_IS_FULL = "com.youdao.bisheng.dataisfull";
    public static final String DATA_WORD_ID = "com.youdao.bisheng.word_id";
    public static final String DATA_STRING = "com.youdao.bisheng.string";
    public static final String DATA_BOOLEAN = "com.youdao.bisheng.boolean";
    public static final String DATA_LIB_DOMAINDESC = "com.youdao.bisheng.domainDesc";
    public static final String DATA_LIB_INFO = "com.youdao.bisheng.libinfo";
    public static final String DATA_LIB_DOMAINNAME = "com.youdao.bisheng.domainName";
    public static final String DATA_BOOK_TYPE = "com.youdao.bisheng.book_type";
    /**
     * Values stored under DATA_BOOK_APP_SOURCE: search and app-info paths pass source_other, while
     * the history path passes source_main.
     */
    public static final String DATA_BOOK_APP_SOURCE_OTHER = "source_other";
    public static final String DATA_BOOK_APP_SOURCE_MAIN = "source_main";
    /**
     * Meta type code compared against libInfo.getMeta().getType(); the sibling codes 32 and 37
     * appear as literals in the dispatchers.
     */
    public static final int DATA_BOOK_TYPE_APP = 34;
    public static final String DATA_BOOK_APP_PARAM = "com.youdao.bisheng.book_param";
    public static final String DATA_BOOK_APP_SOURCE = "com.youdao.bisheng.book_source";
    /**
     * Value put under DATA_BOOK_APP_AD_YOUDAOSDK by viewAdDetail to mark an ad launch.
     */
    public static final String DATA_BOOK_APP_AD = "app_ad";
    public static final String DATA_BOOK_APP_AD_YOUDAOSDK = "com.youdao.bisheng.book_ad_youdaosdk";

    public static final String PAY_SUCESS_IN_DB_HEAD = "paySucess_book";

    public static final String FROM_PAGE = "com.youdao.bisheng.from_page";

    public static final String READBOOK_PAGE = "readview";

    public static final String PAYBOOK_PAGE = "pay_book";

    public static final String RECHARGE_RESULT = "recharge_result";

    public static final String RECHARGE_DETAIL_PAGE = "recharge_detail";

    public static final String RECHARGE_SUCCESS = "recharge_success";

    public static final String RECHARGE_FAIL = "recharge_fail";

    public static final String CETNEWUSER_STRING = "isCetNewuser";

    /**
     * Opens the video screen with the lib name under DATA_STRING; there is no network check or
     * statistic here.
     */
    public static void viewVideo(Context context, String libName) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(DATA_STRING, libName);
        context.startActivity(intent);
    }

    /**
     * @param libId
     * @param domainName 当前书籍所属领域名字
     * @param domainDesc 当前领域描述信息
     */
    public static void viewList(Context context, String libId, String domainName, String domainDesc) {
        // The action is recorded before the network check, so offline attempts are still counted.
        StatisticAgent.addAction("view_online_lib", libId, null);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        Intent intent = new Intent(context, OnlineLibActivity.class);
        intent.putExtra(DATA_STRING, libId);
        intent.putExtra(DATA_LIB_DOMAINNAME, domainName);
        intent.putExtra(DATA_LIB_DOMAINDESC, domainDesc);
        context.startActivity(intent);
    }

    /**
     * The online list of a domain, without its description.
     */
    public static void viewOnlineLib(Context context, String domainId, String domainName) {
        // Passes a null description, so the list screen gets no DATA_LIB_DOMAINDESC value.
        viewList(context, domainId, domainName, null);
    }

    /**
     * Builds the same extras as the five-argument viewDetail, plus the ad marker under
     * DATA_BOOK_APP_AD_YOUDAOSDK.
     */
    public static void viewAdDetail(Context context, String libName, int type, String appinfo, String source) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        Intent intent = new Intent(context, OnlineDetailActivity.class);
        intent.putExtra(ActivityUtils.DATA_BOOK_ID, libName);
        intent.putExtra(ActivityUtils.DATA_BOOK_TYPE, type);
        intent.putExtra(ActivityUtils.DATA_BOOK_APP_PARAM, appinfo);
        intent.putExtra(ActivityUtils.DATA_BOOK_APP_SOURCE, source);
        intent.putExtra(ActivityUtils.DATA_BOOK_APP_AD_YOUDAOSDK, ActivityUtils.DATA_BOOK_APP_AD);
        context.startActivity(intent);
    }

    /**
     * 打开查词页面
     *
     * @param context
     */
    public static void openQueryActivity(Context context) {
        StatisticAgent.addAction("openSearch", "", null);
        Intent intent = new Intent(context, QueryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens a user-defined domain list whose id, title and description live in the meta app-info
     * JSON rather than in the lib info itself.
     */
    public static void viewList(Context context, Protos.MsgLibInfo libInfo) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        String appinfo = libInfo.getMeta().getAppInfo();
        if (!StringUtils.isEmpty(appinfo)) {
            try {
                // optString returns an empty string for a missing key, so JSON without "list"
                // opens nothing; malformed JSON throws, is logged below, and also opens nothing,
                // with no toast.
                String domainid = new JSONObject(appinfo).optString("list");
                String domaindesc = new JSONObject(appinfo).optString("desc", "");
                String domainname = new JSONObject(appinfo).optString("title", "");
                if (!StringUtils.isEmpty(domainid)) {
                    // The four-argument viewList records its own statistic and checks the network
                    // a second time.
                    viewList(context, domainid, domainname, domaindesc);
                }
            } catch (Exception e) {
                YLog.e("ActivityUtils", "", e);
            }
        }
    }

    /**
     * 打开在线类别
     *
     * @param context
     */
    public static void viewOnlineCategory(Context context) {
        StatisticAgent.addAction("view_category");
        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动在线详情页
     *
     * @param context 上下文
     */
    public static void viewOnlineDetail(Context context, String bookId) {
        // Download id, word id and word are passed as null extras.
        viewOnlineDetail(context, bookId, null, null, null);
    }

    public static void viewOnlineDetail(Context context, String bookId
            , String downloadId, String wordId, String word) {
        // Records a page view rather than an action, and this path does no network check.
        StatisticAgent.addPageview("bookInfo", bookId);
        Intent intent = new Intent(context, OnlineDetailActivity.class);
        intent.putExtra(DATA_BOOK_ID, bookId);
        intent.putExtra(DATA_WORD_ID, wordId);
        intent.putExtra(DATA_DOWNLOAD_ID, downloadId);
        intent.putExtra(DATA_STRING, word);
        context.startActivity(intent);
    }

    /**
     * 启动在线详情页
     *
     * @param context 上下文
     * @param bookItem 书籍Item
     * @param from 页面来源
     */
    public static void viewDetail(Context context, BookItem bookItem, String from) {
        StatisticAgent.addAction("view_detail", from, null);
        viewDetail(context, bookItem);
    }

    /**
     * Sends both the item's lib info and the item itself with DATA_IS_FULL true, which sets it
     * apart from viewDetailForCommonLibInfo (false). bookItem must be non-null, and no network
     * check is made.
     */
    public static void viewDetail(Context context, BookItem bookItem) {
        Intent intent = new Intent(context, OnlineDetailActivity.class);
        intent.putExtra(DATA_BOOK_LIB_INFO, bookItem.getLibInfo());
        intent.putExtra(DATA_BOOK_ITEM, bookItem);
        Boolean dataIsFull = true;
        intent.putExtra(DATA_IS_FULL, dataIsFull);
        context.startActivity(intent);
    }

    /**
     * 启动在线详情页
     * 公众号
     * @param context 上下文
     * @param bookItem 书籍Item
     */
    public static void viewPublicAccount(Context context, BookItem bookItem) {
        // A null item returns silently, without a toast. The item travels under the literal key
        // "podcast_item" rather than a constant.
        if (bookItem != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
                return;
            }
            Intent intent = new Intent(context, PublicAccountActivity.class);
            intent.putExtra("podcast_item", bookItem);
            context.startActivity(intent);
        }
    }

    /**
     * 启动在线详情页
     * 公众号
     * @param context 上下文
     * @param bookId 公众号Id
     */
    public static void viewPublicAccount(Context context, String bookId) {
        // A null id returns silently; the id is sent under the literal key "podcast_id".
        if (bookId != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
                return;
            }
            Intent intent = new Intent(context, PublicAccountActivity.class);
            intent.putExtra("podcast_id", bookId);
            context.startActivity(intent);
        }
    }

    /**
     * The statistic is recorded under the caller's from value before the network check. Each
     * branch then delegates to a method that checks the network again, except the app branch's
     * viewAppDetail, which reaches viewDetail with its own check. The extra type-specific
     * statistic is logged before the call for apps but after it for types 32 and 37.
     */
    public static void viewDetailInSearch(Context context, Protos.MsgLibInfo libInfo, String from) {
        StatisticAgent.addAction(from, "", null);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        int libtype = libInfo.getMeta().getType();
        if (libtype == DATA_BOOK_TYPE_APP) {   //应用
            StatisticAgent.addAction("openapp_in_search", "", null);
            viewAppDetail(context, libInfo);
        } else if (libtype == 32) {   //公众号
            viewPublicAccount(context, BookItem.buildBookItem(libInfo));
            StatisticAgent.addAction("openpublic_in_search", "", null);
        } else if (libtype == 37) {    //用户定制领域
            viewList(context, libInfo);
            StatisticAgent.addAction("view_online_lib_in_search", "", null);
        } else {
            viewDetailForCommonLibInfo(context, libInfo, "lib_view_detail_from_search");
        }
    }

    /**
     * 公众号打开公众号页面，其他类型打开详情页
     *
     * @param context
     * @param libId
     * @param libtype
     * @param appinfo
     * @param from
     */
    public static void viewDetailInSearch(Context context, String libId, int libtype, String appinfo, String from) {
        // Type 32 opens the public account by id; every other type goes to the online detail page
        // with source_other, so viewDetail checks the network a second time.
        StatisticAgent.addAction(from, "", null);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        if (libtype == 32) {
            viewPublicAccount(context, libId);
        } else {
            viewDetail(context, libId, libtype, appinfo, ActivityUtils.DATA_BOOK_APP_SOURCE_OTHER);
        }
    }

    /**
     * Opens detail from a lib info received from a list or search, marking DATA_IS_FULL false and
     * sending no BookItem.
     */
    public static void viewDetailForCommonLibInfo(Context context, Protos.MsgLibInfo libInfo, String from) {
        StatisticAgent.addAction("view_detail", from, null);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        int newver = libInfo.getStatistic().getVersion();
        String id = libInfo.getId();
        if (DataProvider.hasBook(id) && newver > DataProvider.getBook(id).getLibInfo().getStatistic().getVersion()) {
        }
        Intent intent = new Intent(context, OnlineDetailActivity.class);
        intent.putExtra(DATA_BOOK_LIB_INFO, libInfo);
        Boolean dataIsFull = false;
        intent.putExtra(DATA_IS_FULL, dataIsFull);
        context.startActivity(intent);
    }

    /**
     * id为空时打开主页面，否则打开在线详情页
     *
     * @return 无网络时返回false
     */
    public static boolean viewDetail(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            Intent intent = new Intent(context, BishengActivity.class);
            context.startActivity(intent);
            return true;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return false;
        }
        Intent intent = new Intent(context, OnlineDetailActivity.class);
        intent.putExtra(DATA_BOOK_ID, id);
        context.startActivity(intent);
        return true;
    }

    /**
     * buildType must be non-null, because equals is called on it. The literal "专题" shows an
     * open-failure toast, "公众号" opens the public account, and anything else opens detail flagged
     * with DATA_BOOK_LIB_INFO_IS_MINE.
     */
    public static void viewDetailForMine(Context context, String libId, String buildType, String title) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        if (buildType.equals("专题")) {
            Toaster.toast(context, R.string.bisheng_web_myup_open_fail);
        } else if (buildType.equals("公众号")) {
            viewPublicAccount(context, libId);
        } else {
            Intent intent = new Intent(context, OnlineDetailActivity.class);
            intent.putExtra(DATA_BOOK_ID, libId);
            intent.putExtra(DATA_BOOK_LIB_INFO_IS_MINE, true);
            context.startActivity(intent);
        }
    }

    /**
     * No network check happens here; each branch's target does its own, apart from type 37, which
     * only toasts. libInfo is read only in the last branch, and packagename only in the app
     * branch, where it becomes DATA_BOOK_APP_PARAM.
     */
    public static void viewDetailForHistory(Context context, int libtype, String libId, String packagename,
            Protos.MsgLibInfo libInfo) {
        if (libtype == 32) {   //公众号
            viewPublicAccount(context, libId);
        } else if (libtype == 37) {    //用户定制领域
            Toaster.toast(context, R.string.bisheng_web_myup_open_fail);
        } else if (libtype == DATA_BOOK_TYPE_APP) {   //应用
            viewDetail(context, libId, DATA_BOOK_TYPE_APP, packagename, DATA_BOOK_APP_SOURCE_MAIN);
        } else {
            viewDetailForCommonLibInfo(context, libInfo, "view_online_lib_in_hist_down");
        }
    }

    /**
     * Reads "package" from the meta app-info JSON; for example, a value p leads to viewDetail(id,
     * 34, p, source_other). A missing or empty package, or unparsable JSON, opens nothing, and the
     * JSON error is logged.
     */
    public static void viewAppDetail(Context context, Protos.MsgLibInfo libInfo) {
        String appinfo = libInfo.getMeta().getAppInfo();
        if (!StringUtils.isEmpty(appinfo)) {
            try {
                String packagename = new JSONObject(appinfo).optString("package");
                if (!StringUtils.isEmpty(packagename)) {
                    viewDetail(context, libInfo.getId(),
                            DATA_BOOK_TYPE_APP,
                            packagename,
                            DATA_BOOK_APP_SOURCE_OTHER);
                }
            } catch (Exception e) {
                YLog.e("ActivityUtils", "", e);
            }
        }
    }

    /**
     * The general detail launcher for id-based opens. It carries type, app parameter and source,
     * which the detail screen receives alongside the id.
     */
    public static void viewDetail(Context context, String libId, int libtype, String appinfo, String source) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toaster.toast(context, R.string.bisheng_web_exception_connection_failed);
            return;
        }
        Intent intent = new Intent(context, OnlineDetailActivity.class);
        intent.putExtra(ActivityUtils.DATA_BOOK_ID, libId);
        intent.putExtra(ActivityUtils.DATA_BOOK_TYPE, libtype);
        intent.putExtra(ActivityUtils.DATA_BOOK_APP_PARAM, appinfo);
        intent.putExtra(ActivityUtils.DATA_BOOK_APP_SOURCE, source);
        context.startActivity(intent);
    }

    /**
     * 打开该书籍对应的应用详情页
     *
     * @param context
     * @param bookItem
     * @param downloadId
     * @param wordId
     * @param word
     * @param isApp
     */
    public static void viewOnlineDetail(Context context, BookItem bookItem, String downloadId, String wordId, String word, boolean isApp) {
        // Delegates straight to viewAppDetail with the item's lib info; the id, word and flag
        // arguments are not forwarded.
        viewAppDetail(context, bookItem.getLibInfo());
    }

    /**
     * 该接口用于区分是在线书籍信息还是应用信息
     *
     * @param context
     * @param bookItem
     * @param bookid
     * @param downloadId
     * @param wordId
     * @param word
     * @param isApp
     */
    public static void viewOnlineDetail(Context context, BookItem bookItem, String bookid, String downloadId, String wordId, String word, boolean isApp) {
        // A null item does nothing. Empty app info opens online detail using the bookid argument,
        // not the item's own id, while non-empty app info shows a download-needed toast and then
        // opens the app detail.
        if (bookItem != null) {
            String appinfo = bookItem.getLibInfo().getMeta().getAppInfo();
            if (StringUtils.isEmpty(appinfo)) {
                viewOnlineDetail(context, bookid, downloadId, wordId, word);
            } else {
                Toaster.toast(context, "该图解词典需要下载");
                viewAppDetail(context, bookItem.getLibInfo());
            }
        }
    }

    /**
     * 打开一本书的详情页：没有应用信息的书打开在线详情页，否则打开应用详情页
     */
    public static void viewOnlineDetail(Context context, Protos.MsgLibInfo libInfo, boolean isApp) {
        if (StringUtils.isEmpty(libInfo.getMeta().getAppInfo())) {
            // This path does no network check, whereas the viewAppDetail branch reaches
            // viewDetail, which does.
            viewOnlineDetail(context, libInfo.getId());
        } else {
            viewAppDetail(context, libInfo);
        }
    }

    /**
     * 是否启动进入该书籍的联播详情页
     *
     * @param bookItem
     * @return
     */
    public static boolean intoSerialDetailPage(BookItem bookItem) {
        // Returns true only when meta marks the lib as serial and it is either bought or free.
        // Null item, lib info or meta yields false.
        boolean isSer = false;
        boolean bought = false;
        if (bookItem != null
                && bookItem.getLibInfo() != null
                && bookItem.getLibInfo().getMeta() != null) {
            if (bookItem.getLibInfo().getMeta().getIsSerial()) {
                isSer = bookItem.getLibInfo().getMeta().getIsSerial();
                bought = bookItem.getLibInfo().getBought();
                //若没有购买，则看是否免费
                if (!bought) {
                    String amount = bookItem.getLibInfo().getMeta().getAmount();
                    try {
                        // A parse failure, including a null amount, is caught and leaves bought
                        // false. For example, "0" or "0.00" gives 0 < 0.01, so the lib counts as
                        // bought, while "1.5" does not.
                        Double amountdb = Double.parseDouble(amount);
                        if (amountdb - 0 < 0.01)
                            bought = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSer && bought;
    }

    /**
     * Opens the reader with the lib name under DATA_STRING and the book key.
     */
    public static void viewBookReader(Context context, String libName, String key) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra(DATA_STRING, libName);
        intent.putExtra(DATA_BOOK_KEY, key);
        context.startActivity(intent);
    }

    /**
     * Reuses the domain-description and domain-name keys to carry the HTML path and display name.
     */
    public static void viewBookVideo(Context context, String path, String htmlPath, String name) {
        Intent intent = new Intent(context, OnlineVideoActivity.class);
        intent.putExtra(DATA_STRING, path);
        intent.putExtra(DATA_LIB_DOMAINDESC, htmlPath);
        intent.putExtra(DATA_LIB_DOMAINNAME, name);
        context.startActivity(intent);
    }

    public static void viewBisheng(Context context, String wordId, String word) {
        // Returns silently unless both word id and word are non-empty; no toast and no network
        // check.
        if (StringUtils.isEmpty(wordId) || StringUtils.isEmpty(word)) {
            return;
        }
        YLog.d("ActivityUtils", "word id : " + wordId + " word : " + word);
        // Opens the same reader screen as viewBookReader, but with a word id and word instead of a
        // lib name and key.
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra(DATA_WORD_ID, wordId);
        intent.putExtra(DATA_STRING, word);
        context.startActivity(intent);
    }

    public static void viewBookPurchased(Context context) {
        // The action name differs from the target screen; both come from the code as written.
        StatisticAgent.addAction("toDownloadHistory", "", null);
        Intent intent = new Intent(context, BookPurchasedActivity.class);
        context.startActivity(intent);
    }

    public static void viewBookMineBuilded(Context context) {
        StatisticAgent.addAction("toMyBuildedItem", "", null);
        Intent intent = new Intent(context, BookMineBuildedActivity.class);
        context.startActivity(intent);
    }

    public static void viewMessageCenter(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

}
