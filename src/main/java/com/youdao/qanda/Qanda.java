/*
 * Acts as a shared facade over an injected QandaInterface implementation. Most methods forward to
 * mQandaApi once init has stored it, and otherwise take a local fallback: a logging OkHttp client
 * that sets a fixed Cookie header, a sample User, toasts instead of navigation or sharing, and
 * built-in fonts. Callers reach it through the static instance from getInstance, so forwarding
 * only begins after init has been called with a non-null implementation. It also classifies
 * question-and-answer URLs and opens the activity that matches a recognised path.
 */
package com.youdao.qanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.jssdk.YDKManager;
import com.youdao.qanda.common.CommonRequestInfo;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.ui.activity.AnswerListActivity;
import com.youdao.qanda.ui.activity.MyAnswerActivity;
import com.youdao.qanda.ui.activity.MyConcernedActivity;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.ydk.QandaYdkHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Qanda平台获取上下文和网络访问的工具类，其中只有极少数方法是调用者的方法，绝大部分方法都是通过依赖注入的qandaApi获取
 */

public class Qanda implements QandaInterface {

    /**
     * Host implementation, null until init runs; each use of it is preceded by a null check, which
     * is what selects between forwarding and fallback.
     */
    private QandaInterface mQandaApi;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * lazy-initialisation locking.
     */
    private static Qanda sQanda = new Qanda();

    public static Qanda getInstance() {
        return sQanda;
    }

    /**
     * Can be called again to swap the implementation, or with null to clear it; every method reads
     * mQandaApi at call time, so the change applies to the next call.
     */
    public void init(QandaInterface qandaApi) {
        this.mQandaApi = qandaApi;
    }

    @Override
    public OkHttpClient getOkHttpClient() {

        // The host's getOkHttpClient is called twice, once for the null test and once for the
        // return, so a host that builds a client per call hands back the second one.
        if (mQandaApi != null&&mQandaApi.getOkHttpClient()!=null) {
            return mQandaApi.getOkHttpClient();
        }

        // Fallback builds a new client on every call; the logging interceptor is added first, so
        // it sees each request before NetworkInterceptor sets the Cookie header.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(logging);
        builder.addInterceptor(new NetworkInterceptor());
        OkHttpClient okhttpCient = builder.build();

        return okhttpCient;
    }

    /**
     * Registered with addInterceptor, so it runs once per call rather than once per network hop
     * such as a redirect.
     */
    public class NetworkInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request requestOrigin = chain.request();

            //设置cookie
            Headers headersOrigin = requestOrigin.headers();
            // set replaces any Cookie header already on the request instead of adding a second
            // one, so cookies a caller set are not sent through this client.
            Headers headers = headersOrigin.newBuilder().set("Cookie", getCookieString()).build();
            Request request = requestOrigin.newBuilder().headers(headers).build();
            Response response = chain.proceed(request);
            return response;
        }
    }

    /**
     * Builds the Cookie header value from two fixed name=value pairs joined by ";" and then a
     * Domain attribute; nothing in it depends on which user is logged in.
     */
    public String getCookieString() {

        StringBuilder sb = new StringBuilder();
        sb.append("DICT_SESS");
        sb.append("=");
        sb.append("v2|URSM|DICT||testuser@mail.example||urstoken||<DICT_SESS_TOKEN>||604800000||<DICT_SESS_SIGNATURE>");
        sb.append(";");
        sb.append("DICT_LOGIN");
        sb.append("=");
        sb.append("3||1484795298624");

        if (sb.length() > 0) {
            sb.append(";");
            sb.append("Domain=.youdao.com");
            return sb.toString();
        }

        return "";
    }

    /**
     * Without a host nothing happens and the listener is never called back.
     */
    @Override
    public void login(Object activity, LoginListener listener) {
        if (mQandaApi != null) {
            mQandaApi.login(activity, listener);
        }
    }

    @Override
    public boolean isLogin() {
        // With no host this reports logged in, consistent with getUser returning a sample user in
        // that case.
        if (mQandaApi != null) {
            return mQandaApi.isLogin();
        }
        return true;
    }

    @Override
    public QandaYdkHandler getYdkHandler(Object activity, YDKManager ydkManager) {
        // A host handler is wrapped in a QandaYdkHandler; otherwise the wrapper gets null. The
        // host method is invoked twice, so a host that creates a handler per call wraps the second
        // instance.
        if (mQandaApi != null && mQandaApi.getYdkHandler(activity, ydkManager) != null) {
            return new QandaYdkHandler(mQandaApi.getYdkHandler(activity, ydkManager));
        } else {
            return new QandaYdkHandler(null);
        }
    }

    @Override
    public User getUser() {
        if (mQandaApi != null) {
            return mQandaApi.getUser();
        } else {
            /*非词典模式，返回假数据*/
            User user = new User();
            user.setNickname("testuser1");
            user.setUserid("testuser@mail.example");
            user.setIntro("我就是我");
            user.setAvatar("https://oimagec1.ydstatic.com/image?id=5138057233582918201&product=dict");
            return user;
        }
    }

    /**
     * True when userId is the current user's id.
     */
    public boolean isMyself(String userId) {
        // Goes through getUser, so with no host only the sample user's id matches; a null argument
        // or null user yields false rather than throwing.
        User user = getUser();
        return user != null && userId != null && userId.equals(user.getUserid());
    }

    @Override
    public CommonRequestInfo getCommonRequestInfo() {
        return null;
    }

    /**
     * Chosen over the Object overload when the argument's static type is Context, since Java picks
     * the more specific type; unlike that overload, the fallback builds the handler from
     * ydkManager and context.
     */
    public QandaYdkHandler getYdkHandler(Context context,YDKManager ydkManager) {
        if (mQandaApi != null&&mQandaApi.getYdkHandler(context,ydkManager)!=null) {
            return new QandaYdkHandler(mQandaApi.getYdkHandler(context,ydkManager));
        } else {
            return new QandaYdkHandler(ydkManager,context);
        }
    }

    @Override
    public Context getApplicationContext() {
        // The fallback QandaApplication.getAppContext throws if QandaApplication.onCreate has not
        // run yet.
        if (mQandaApi != null&&mQandaApi.getApplicationContext()!=null) {
            return mQandaApi.getApplicationContext();
        } else
            return QandaApplication.getAppContext();
    }

    /**
     * @param info 统计数据
     */
    @Override
    public void sendLog(Map<String, ?> info) {
        // The log line is written even when the host receives the map; info must be non-null
        // because toString is called on it.
        if (mQandaApi != null) {
            mQandaApi.sendLog(info);
        }
        Log.d("sendLog", "info = " + info.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mQandaApi != null) {
            return mQandaApi.shouldOverrideUrlLoading(view, url);
        } else {
            // Returning true tells the WebView not to load the URL itself, so without a host the
            // page stays put and only the toast appears.
            Toast.makeText(Qanda.getInstance().getApplicationContext(), "要接入词典才能正确跳转", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    @Override
    public boolean openUrl(Context context, String url) {
        if (mQandaApi != null) {
            return mQandaApi.openUrl(context, url);
        } else {
            // false means the URL was not handled, leaving the caller to decide what to do.
            return false;
        }
    }

    @Override
    public void share(Activity activity, String shareFrom, String shareUrl, String shareTitle,
                      String shareDesc, String ShareBitmapUrl, String sharePlatform) {
        if (mQandaApi != null) {
            mQandaApi.share(activity, shareFrom, shareUrl, shareTitle, shareDesc, ShareBitmapUrl, sharePlatform);
        } else {
            // The toast needs getApplicationContext, so this throws if there is neither a host
            // context nor a created QandaApplication.
            Toast.makeText(Qanda.getInstance().getApplicationContext(), "要接入词典才能分享", Toast.LENGTH_SHORT).show();
        }
    }

    public static final int REQUEST_LOGIN = 2;

    public static final String SHARE_FROM_QANDA_ANSWER = "share_from_qanda_answer";
    public static final String SHARE_FROM_QANDA_QUES = "share_from_qanda_ques";


    @Override
    public void gotoPersonalCenter(Context context, User user) {
        if (mQandaApi != null) {
            mQandaApi.gotoPersonalCenter(context, user);
        } else {
            Toast.makeText(Qanda.getInstance().getApplicationContext(), "要接入词典才能跳转到个人中心", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Names getTypeface resolves to built-in typefaces without consulting the host.
     */
    public static final String DEFAULT = "ANDROID_DEFAULT";
    public static final String DEFAULT_BOLD = "ANDROID_DEFAULT_BOLD";
    public static final String SANS_SERIF = "ANDROID_SANS_SERIF";
    public static final String SERIF = "ANDROID_SERIF";
    public static final String MONOSPACE = "ANDROID_MONOSPACE";

    @Override
    public Typeface getTypeface(String fontName) {
        // Built-in names are matched first, even when a host is set; "ANDROID_SERIF" always gives
        // Typeface.SERIF.
        if (DEFAULT.equals(fontName)) {
            return Typeface.DEFAULT;
        } else if (DEFAULT_BOLD.equals(fontName)) {
            return Typeface.DEFAULT_BOLD;
        } else if (SANS_SERIF.equals(fontName)) {
            return Typeface.SANS_SERIF;
        } else if (SERIF.equals(fontName)) {
            return Typeface.SERIF;
        } else if (MONOSPACE.equals(fontName)) {
            return Typeface.MONOSPACE;
        } else if (mQandaApi != null) {
            // A host answer of null maps to DEFAULT; for example an unknown "MyFont" with a host
            // returning null gives Typeface.DEFAULT. The host is called twice when it returns a
            // font.
            if (mQandaApi.getTypeface(fontName) == null) {
                return Typeface.DEFAULT;
            } else {
                return mQandaApi.getTypeface(fontName);
            }
        }
        return Typeface.DEFAULT;
    }

    @Override
    public void showTips(View view, String msg, int x, int y) {
        if (mQandaApi != null) {
            mQandaApi.showTips(view, msg, x, y);
        }
    }

    public boolean isOnlineQandaUrl(String url) {
        // The prefix test is case-sensitive and covers only the http and https forms; null or
        // empty input gives false.
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http://xue.youdao.com/bbs/wenda/")
                || url.startsWith("https://xue.youdao.com/bbs/wenda/"))) {
            return true;
        }
        return false;
    }

    public boolean isLocalQandaUrl(String url) {
        String localUrl = String.format("file://%s/wenda/new/",
                ResourceManager.getInstance().getResourceDir());
        return url != null && url.startsWith(localUrl);
    }

    public boolean isQandaUrl(String url) {
        return isOnlineQandaUrl(url) || isLocalQandaUrl(url);
    }

    /**
     * @param context 上下文，需为Activity
     * @param sender  发送者
     * @param url     跳转的Url地址
     * @return 是否已打开对应页面
     */
    public boolean openQanda(Context context, String sender, String url) {
        // Path fragments are tested with contains in the order shown, so the first match wins and
        // the host part is ignored. A missing query parameter reaches nav2 as null. A non-Activity
        // context fails the cast and a null url fails contains; both are caught and give false.
        try {
            // 问题详情
            if (url.contains("/wenda/question_detail")) {
                String questionId = Uri.parse(url).getQueryParameter(
                        "id");

                QuestionDetailActivity.nav2(((Activity) context),
                        questionId, true);
                return true;
                // 答案详情
            } else if (url.contains("/wenda/answer_detail")) {
                String answerId = Uri.parse(url)
                        .getQueryParameter("id");
                AnswerDetailActivity.nav2(((Activity) context),
                        answerId, true);
                return true;
                // 我关注的
            } else if (url.contains("/wenda/my_focus")) {
                String id = Uri.parse(url).getQueryParameter(
                        "userid");
                MyConcernedActivity.nav2(((Activity) context), id);
                return true;
                // 答案评论列表
            } else if (url.contains("/wenda/answer_comments")) {
                String answerId = Uri.parse(url)
                        .getQueryParameter("id");
                String postId = Uri.parse(url).getQueryParameter(
                        "postId");
                // For "…/wenda/answer_comments?id=7&postId=3" this opens the answer list with
                // answerId "7" and postId "3".
                AnswerListActivity.nav2(((Activity) context),
                        answerId, postId, true);
                return true;
                // 我的回答
            } else if (url.contains("wenda/my_answers")) {
                String id = Uri.parse(url).getQueryParameter(
                        "userid");
                MyAnswerActivity.nav2(((Activity) context), id);
                return true;
                // 问答列表
            } else if (url.contains("/wenda/question_list")) {
                QandaActivity.nav2(((Activity) context));
                return true;
                // 推荐回答，同样打开问答列表
            } else if (url.contains("/wenda/recommend_answer")) {
                QandaActivity.nav2(((Activity) context));
                return true;
            }
        } catch (Throwable e) {
            // Throwable is caught, so failures thrown inside any nav2 call also end with a false
            // return.
            e.printStackTrace();
        }
        // Reached when no known fragment is in the URL, or after a caught failure.
        return false;
    }

    @Override
    public void showImage(Context context, String url, ArrayList<String> images) {
        if (mQandaApi != null) {
            mQandaApi.showImage(context, url, images);
        }
    }

    @Override
    public boolean isDebug() {
        if (mQandaApi != null) {
            return mQandaApi.isDebug();
        }
        return false;
    }

    @Override
    public void onShare(Intent intent, String url, String title, String success) {
        if (mQandaApi != null) {
            mQandaApi.onShare(intent, url, title, success);
        }
    }

    public boolean isAQuestionUrl(String url) {
        // Uses the same fragment as the first branch of openQanda, so a URL that passes here opens
        // question detail there.
        return url != null ? url.contains("/wenda/question_detail") : false;
    }

    public boolean isAAnswerUrl(String url) {
        return url != null ? url.contains("/wenda/answer_detail") : false;
    }
}
