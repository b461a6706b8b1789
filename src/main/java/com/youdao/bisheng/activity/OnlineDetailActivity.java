/*
 * Shows one online library item and handles what a user can do with it: read, download, buy,
 * subscribe, preview and comment. The item comes from the intent or is loaded through libCallback,
 * which rebuilds bookItem and calls updateViewWithBookItem. That call fills the header, the stars,
 * the main button and a pager whose children are an optional series list, an info page and a
 * comment page. Download and unzip events from DownloadManager and Decompressor all pass through
 * updateAdapterItem, which uses the static isDownloadTest map to update the trial area, the series
 * list or the main button. The main button's handler is chosen from its visible label, so
 * updateButton and addClickListenerForButton must agree on the label strings.
 */
package com.youdao.bisheng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.bisheng.activity.base.BaseListActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.CommentItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.database.MediaProvider;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.protobuf.Protos.MsgDomain;
import com.youdao.bisheng.protobuf.Protos.MsgEntry;
import com.youdao.bisheng.protobuf.Protos.MsgLibInfo;
import com.youdao.bisheng.protobuf.Protos.MsgUserItem;
import com.youdao.bisheng.reader.ReaderManager;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.BiShengViewPager;
import com.youdao.bisheng.view.DownloadView;
import com.youdao.bisheng.view.adapter.OnlineCommentAdapter;
import com.youdao.bisheng.view.adapter.OnlineDetailAdapter;
import com.youdao.bisheng.view.adapter.ShelfAdapter;
import com.youdao.bisheng.view.dialog.DialogBuilder;
import com.youdao.bisheng.view.dialog.RechargeInformationDialog;
import com.youdao.bisheng.view.dialog.base.BishengDialog;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequest.OnRequestExecuteOption;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.download.Decompressor;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.bisheng.web.download.DownloadInfo.DownStatus;
import com.youdao.bisheng.web.download.DownloadInterface;
import com.youdao.bisheng.web.download.DownloadManager;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.BookCommentView;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDetailActivity extends BaseListActivity {

	/**
	 * Message code posted to mainHandler by cancelDownloadingItem. unzipHandler clears the delayed
	 * message when decompression succeeds, so the task is deleted only if unzipping has not
	 * succeeded within the delay.
	 */
	static final int DELETE_UNCOMPRESS_TASK = 1;

	/**
	 * Upper fraction applied in updateProgress and updateTestProgress, so a download reported at
	 * 100 percent shows 95 on the bar: (int)(100 * 0.95) = 95.
	 */
	private final static float MAX_DOWNLOAD_PROGRESS_PERCENT = 0.95f;

	private YDNetworkImageView cover;
	private TextView bookName;
	private TextView authorView;
	private TextView updateTime;
	private TextView bookSizeName;
	private TextView bookSize;
	private TextView bookPriceName;
	private TextView bookPrice;
	private Context mContext;
	private RelativeLayout btnDownloadGroup;
	private TextView btnDownload;
	private TextView btnProgress;
	private TextView btnPreviewBook;
	private TextView btnList;
	private TextView btnDetail;
	private TextView btnComment;
	private View btnListLine;
	private View btnDetailLine;
	private View btnCommentLine;
	private View downloadingArea;
	private BiShengViewPager viewPager;
	/**
	 * Series list adapter, created together with the list page; it stays null for items without a
	 * series, which downloadCancel checks before using it.
	 */
	private OnlineDetailAdapter adapter;
	private OnlineCommentAdapter commentAdapter;
	private Protos.MsgLibInfo libInfo = null;
	private BookItem bookItem = null;
	private TextView bookIsSubscribed;
	/**
	 * Replaced with a fresh empty list by getCommentPage and null before the first page build;
	 * parseCommentResult only adds items when the list exists.
	 */
	private List<CommentItem> commentItems = null;
	private String bookIdentity = null;
	/**
	 * Item type taken from meta, -1 until known. Type 34 switches the main button to the install
	 * and open paths and makes bookParam meaningful.
	 */
	private int bookType = -1;
	/**
	 * Package name used for type 34 items, parsed from the app-info JSON or passed in the intent;
	 * openApp and updateButton read it.
	 */
	private String bookParam = null;
	private String pageSource = null;
	private String youDaoSdkAd = null;

	private DownloadManager downloadManager;
	/**
	 * Static, so it is shared by every instance in the process. Maps a download id to whether it
	 * was started as a trial; updateAdapterItem sends ids mapped to TRUE to updateTestItem.
	 */
	private static Map<String, Boolean> isDownloadTest = new HashMap<String, Boolean>();
	/**
	 * Static map from book id to the item handed to doDownloadLibAsync. An entry is removed when
	 * updateAdapterItem or updateTestItem sees SUCCEED for that id.
	 */
	private static Map<String, BookItem> bookItemTempForPayCheck = new HashMap<String, BookItem>();
	/**
	 * Total size in bytes of the download last reported as LOADING. Both progress bars divide by
	 * it, so it must be set before updateProgress or updateTestProgress runs.
	 */
	private long max;

	private View listPage = null;
	private View infoPage = null;
	private View commentPage = null;
	private TextView downloadAll;
	private TextView stopDownload;
	private ProgressBar downloadingBar;
	private ProgressBar testDownloadingBar;
	private TextView editAll;
	private TextView endEdit;
	private TextView showDownload;
	private TextView btnTestProgress;
	private ListView commentListView = null;
	private TextView noCommentTip = null;
	private View testDownloadingArea;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private TextView starsNum;
	private float avgRate;
	private int rateCount;
	/**
	 * Label of the show-downloaded toggle. The toggle's listener compares the current text with
	 * this constant to pick the next mode, so every setText on that view uses it.
	 */
	private static final String showText = "显示已下载";
	/**
	 * Set once a comment page comes back empty; after that, the list's scroll listener stops
	 * calling append.
	 */
	private boolean reachEndOfCommentList = false;
	/**
	 * True while a comment request is in flight. fetchCommentData sets it and both callback
	 * branches clear it, which keeps scrolling from firing duplicate requests.
	 */
	protected boolean loadingCommentList;

	private DownloadInterface downloadUIHandler;
	private BookCommentView bookCommentView = null;

	public static final int ACTIVITY_RESULT_PAY_SUCC = 100;
	public static final int ACTIVITY_ID = 831;
	private boolean isGetMyLib = false;
	/**
	 * Balance in currency units, from parseUserBalance dividing the server's cent count by 100.
	 */
	private double coin = 0;
	/**
	 * Price of an unbought paid item. updateButton sets it and getBalanceCallback compares it with
	 * coin.
	 */
	private double bookPriceDouble = 0;
	private String paymentMessage = null;
	/**
	 * Result code of the last coin payment, filled by parsePaymentMessage; it keeps its previous
	 * value when the reply cannot be parsed.
	 */
	private int code = -1;
	/**
	 * Set when the login screen is launched from the pay flow. onResume then refetches the item,
	 * and updateButton clears it after opening the message center for study-card items.
	 */
	private boolean backFromPay;
	private RechargeInformationDialog rechargeDialog = null;
	private BishengDialog bishengDialog = null;
	/**
	 * Accepts an optional leading plus sign followed by eleven or more digits and nothing else.
	 * For example, "12345678901" matches and a ten-digit string does not.
	 */
	private Pattern phoneNumP = Pattern.compile("^\\+?[\\d]{11,}$");
	private boolean isCourse = false;
	private final static long ONE_SECOND_MS = 1000;
	/**
	 * Static, so the one-second guard spans every instance of this activity.
	 */
	private static long lastClickTime = 0;
	private static final int BOOK_STUDY_CARD_TYPE = 33;

	/**
	 * Debounces buttons by returning true when less than ONE_SECOND_MS has passed since the last
	 * accepted click. The timestamp moves only when a click is accepted. With taps at 0, 400 and
	 * 900 ms, only the first passes, and the next accepted tap is any at 1000 ms or later.
	 */
	private static boolean isQuickClick() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < ONE_SECOND_MS) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	/**
	 * Read from the key-value store in initControls, defaulting to "0" when absent, and sent with
	 * the similar-items request.
	 */
	private String abTestSign;
	private String imei;
	/**
	 * Boxed flag from the intent, set to false when the extra is missing so that the check in
	 * initControls has a value.
	 */
	private Boolean dataIsFull;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_book_pay;
	}

	@Override
	protected void readIntent() {
		// Each extra is read only when present, so a missing extra leaves its field at the default
		// (null, -1 or false).
		Intent intent = getIntent();

		if (intent.hasExtra("com.youdao.bisheng.is_mylib")) {
			isGetMyLib = intent.getBooleanExtra("com.youdao.bisheng.is_mylib", false);
		}

		if (intent.hasExtra("com.youdao.bisheng.book_info")) {
			libInfo = (Protos.MsgLibInfo) intent.getSerializableExtra("com.youdao.bisheng.book_info");
		}

		if (intent.hasExtra("com.youdao.bisheng.bookitem")) {
			bookItem = (BookItem) intent.getSerializableExtra("com.youdao.bisheng.bookitem");
		}

		if (intent.hasExtra("com.youdao.bisheng.book_id")) {
			bookIdentity = (String) intent.getSerializableExtra("com.youdao.bisheng.book_id");
		}

		if (intent.hasExtra("com.youdao.bisheng.book_type")) {
			bookType = intent.getIntExtra("com.youdao.bisheng.book_type", -1);
		}

		if (intent.hasExtra("com.youdao.bisheng.book_param")) {
			bookParam = intent.getStringExtra("com.youdao.bisheng.book_param");
		}

		if (intent.hasExtra("com.youdao.bisheng.book_source")) {
			pageSource = intent.getStringExtra("com.youdao.bisheng.book_source");
		}

		if (intent.hasExtra("com.youdao.bisheng.dataisfull")) {
			dataIsFull = (Boolean) intent.getSerializableExtra("com.youdao.bisheng.dataisfull");
		} else {
			dataIsFull = false;
		}

		// Fallback for links: when no book id extra was given, the id comes from the "id" query
		// parameter of the intent's data URI.
		if (bookIdentity == null) {
			if (intent.getData() != null) {
				bookIdentity = intent.getData().getQueryParameter("id");
			}
		}

		if (intent.hasExtra("com.youdao.bisheng.book_ad_youdaosdk")) {
			youDaoSdkAd = intent.getStringExtra("com.youdao.bisheng.book_ad_youdaosdk");
		}
	}

	@Override
	protected void initControls() {
		backFromPay = false;
		mContext = this;
		// Registers downloadUIHandler with the shared DownloadManager before any download can
		// start; onDestroy unregisters it.
		initDownload();

		setTitle("资源详情");
		abTestSign = KeyValueSQLiteDataBase.getInstance().getValue("bishengAbTestSign");
		if (abTestSign == null) {
			abTestSign = "0";
		}

		imei = Env.agent().imei();
		// getViews must run before any branch below touches views such as bookIsSubscribed or the
		// pager.
		getViews();

		bookIsSubscribed.setVisibility(View.GONE);
		if (bookItem != null && bookItem.hasSeries() && bookItem.getDownload().isSubscribed()) {
			bookIsSubscribed.setVisibility(View.VISIBLE);
		}

		// With full data passed in, the page renders at once from the intent and then refreshes
		// quietly with OnRequestExecuteOption.NONE. Otherwise nothing renders until fetchData with
		// REFRESH returns through libCallback.
		if (dataIsFull && libInfo != null) {
			if (bookItem == null) {
				bookItem = BookItem.buildBookItem(libInfo);
			}

			if (bookItem != null) {
				try {
					bookType = bookItem.getLibInfo().getMeta().getType();
					// For type 34, the app-info meta holds JSON whose "package" value becomes
					// bookParam, later used to check installation and to launch the app. A parse
					// error leaves bookParam as it was.
					if (bookType == 34) {
						String bookParamString = bookItem.getLibInfo().getMeta().getAppInfo();
						JSONObject json = new JSONObject(bookParamString);
						bookParam = json.optString("package");
					}
				} catch (Exception e) {
				}
			} else if (libInfo != null) {
				// Reached only when BookItem.buildBookItem returned null; the type and package
				// then come straight from libInfo.
				bookType = libInfo.getMeta().getType();
				if (bookType == 34) {
					try {
						String bookParamString = libInfo.getMeta().getAppInfo();
						bookParam = new JSONObject(bookParamString).optString("package");
					} catch (Exception e) {
					}
				}

			}

			if (libInfo != null && bookItem != null) {
				try {
					// A paid item (original price at least 0.01) that the user already bought
					// needs its key, so it is fetched here. An unparsable price skips the fetch.
					double orgPriceValue = Double.parseDouble(libInfo.getMeta().getOriginAmount());
					if (orgPriceValue >= 0.01 && libInfo.getBought()) {
						fetchBookKey(OnRequestExecuteOption.NONE, bookItem.getId());
					}
				} catch (Exception e) {
				}

				updateViewWithBookItem();
				fetchDataBackground();
			}

		} else {
			fetchData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaProvider.releasePlayer();
		// Coming back from the login screen started by the pay flow reloads the item, so the
		// bought state and the button reflect any purchase.
		if (backFromPay) {
			fetchData();
			StatisticAgent.addPageview("bookPay");
		}
		// Runs on every resume, so for type 34 items the installed-package check in updateButton
		// is repeated each time the activity returns.
		updateButton();
	}

	private void fetchDataBackground() {
		// The two wrappers differ only in the execute option handed to WebRequestManager: NONE
		// here, REFRESH below.
		fetchData(OnRequestExecuteOption.NONE);
	}

	private void fetchData() {
		fetchData(OnRequestExecuteOption.REFRESH);
	}

	/**
	 * Also called by coinPaymentCallBack after a payment so that the bought state is reloaded.
	 */
	@Override
	public void refresh() {
		fetchData(OnRequestExecuteOption.REFRESH);
	}

	@Override
	public void clearOldDataAfterRefresh() {
	}

	@Override
	public void append() {
		// Loads more comments only while the comment page, which is always the pager's last child,
		// is showing. The last loaded comment's id is the cursor for the next 21. With none
		// loaded, it starts over with REFRESH so the callback clears the list first.
		if (viewPager.getCurrentItem() == viewPager.getChildCount() - 1) {
			if (commentItems.size() > 0) {
				fetchCommentData(OnRequestExecuteOption.NONE,
						commentItems.get(commentItems.size() - 1).getId(), 21);
			} else {
				fetchCommentData(OnRequestExecuteOption.REFRESH, null, 21);
			}
		}
	}

	private void fetchData(OnRequestExecuteOption req) {
		// The id comes from libInfo once that is loaded, otherwise from the intent or link; with
		// neither, no request is sent.
		String id;
		if (libInfo == null) {
			id = bookIdentity;
		} else {
			id = libInfo.getId();
		}

		if (id != null) {
			WebRequest webRequest = new WebRequest(null);
			// Items opened from the user's own library use the "myLibrary" API and others use
			// "library"; both report to libCallback.
			if (isGetMyLib) {
				webRequest.addWebApi(libCallback, "myLibrary", id);
			} else {
				webRequest.addWebApi(libCallback, "library", id);
			}

			getWebRequestManager().invokeWebRequest(req, webRequest);
		}
	}

	private void fetchRecommData() {
		WebRequest webRequest = new WebRequest(null);
		// Asks for up to 6 similar items starting at offset 0, tagged with abTestSign and the
		// network type, and the reply fills the six recommendation slots. libInfo must be set,
		// which holds because only updateViewWithBookItem calls this.
		webRequest.addWebApi(getRecommendCallback, "simiBook", libInfo.getId(), 0, 6, abTestSign,
				Env.agent().network());
		getWebRequestManager().invokeWebRequest(OnRequestExecuteOption.NONE, webRequest);
	}

	private void fetchCommentData(OnRequestExecuteOption option, String startId, int count) {
		// Set before sending so that scrolling cannot queue a second request; both callback
		// branches clear it.
		loadingCommentList = true;
		// Comment endpoints are on the SERVER_URL_FOR_ACT server and reply with JSON, hence
		// invokeWebRequestJSON.
		WebRequest webRequest = new WebRequest(null, WebRequestManager.SERVER_URL_FOR_ACT);
		webRequest.addWebApi(getCommentCallback, "getBookComment", "comment", "list", bookItem.getId(),
				startId, count);
		getWebRequestManager().invokeWebRequestJSON(option, webRequest, false);
	}

	/**
	 * Shows the empty-comments tip exactly when the list has no items; it relies on commentItems
	 * and noCommentTip from getCommentPage.
	 */
	private void showCommentTip() {
		if (commentItems.size() == 0) {
			noCommentTip.setVisibility(View.VISIBLE);
		} else {
			noCommentTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends one CommentItem per array element. id, itemId, time and content are required; from,
	 * replyTo and score are optional. A missing required field throws JSONException, which is
	 * logged, and items parsed earlier in the same batch stay added. An empty array marks the end
	 * of the list so scrolling stops asking for more.
	 */
	private void parseCommentResult(String result) {
		if (result != null) {
			try {
				JSONArray resultArray = new JSONArray(result);
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject resultObject = resultArray.getJSONObject(i);
					CommentItem commentItem = new CommentItem();
					commentItem.setId(resultObject.getString("id"));
					commentItem.setItemId(resultObject.getString("itemId"));
					commentItem.setTime(resultObject.getLong("time"));
					commentItem.setContent(resultObject.getString("content"));

					if (resultObject.has("from")) {
						JSONObject fromObject = resultObject.getJSONObject("from");
						commentItem.setFromId(fromObject.getString("id"));
						commentItem.setFromName(fromObject.getString("name"));
					}

					if (resultObject.has("replyTo")) {
						JSONObject replyToObject = resultObject.getJSONObject("replyTo");
						commentItem.setToId(replyToObject.getString("id"));
						commentItem.setToName(replyToObject.getString("name"));
					}

					if (resultObject.has("score")) {
						commentItem.setScore(resultObject.getInt("score"));
					}

					if (commentItems != null) {
						commentItems.add(commentItem);
					}
				}

				if (resultArray.length() == 0) {
					reachEndOfCommentList = true;
				}
			} catch (JSONException e) {
				YLog.e(this, "parseCommentResult() error and exception: " + e.getMessage());
			}
		}
		YLog.d(this, "result : " + result);
	}

	/**
	 * Balance request; getBalanceCallback uses the reply to choose between the payment dialog and
	 * the recharge dialog.
	 */
	private void fetchBalanceData() {
		WebRequest webRequest = new WebRequest(null, WebRequestManager.SERVER_URL_FOR_ACT);
		webRequest.addWebApi(getBalanceCallback, "getCoinBalance", "coin", "info");
		getWebRequestManager().invokeWebRequestJSON(
				OnRequestExecuteOption.NONE, webRequest, false);
	}

	/**
	 * Buys the current item with coins, passing the phone number typed in the dialog (empty for
	 * non-course items); coinPaymentCallBack shows the outcome.
	 */
	private void fetchPayWithCoinData(String phone) {
		WebRequest webRequest = new WebRequest(null, WebRequestManager.SERVER_URL_FOR_ACT);
		String id;
		if (libInfo == null) {
			id = bookIdentity;
		} else {
			id = libInfo.getId();
		}
		webRequest.addWebApi(coinPaymentCallBack, "payWithCoin", "coin", "buy", id, phone);
		getWebRequestManager().invokeWebRequestJSON(
				OnRequestExecuteOption.NONE, webRequest, false);
	}

	/**
	 * Fills six fixed recommendation slots whose view ids come from the switch; slot 0 keeps the
	 * recomm1 defaults. On screens narrower than 600 px, each image becomes a square a quarter of
	 * the screen wide (480 px gives 120 by 120), and the title and type labels get the same width.
	 * Slots beyond the returned entries become INVISIBLE, which keeps their space in the layout.
	 */
	private void showRecommendItems(MsgDomain domain) {
		int recommNum = 0;
		if (domain != null) {
			List<MsgEntry> bookEntryList = domain.getChildrenList();
			for (int i = 0; i < 6; i++) {
				YDNetworkImageView image;
				TextView title;
				TextView type;
				int imageId = R.id.recomm1;
				int titleId = R.id.recomm1_title;
				int typeId = R.id.recomm1_type;
				switch (i) {
				case 1:
					imageId = R.id.recomm2;
					titleId = R.id.recomm2_title;
					typeId = R.id.recomm2_type;
					break;
				case 2:
					imageId = R.id.recomm3;
					titleId = R.id.recomm3_title;
					typeId = R.id.recomm3_type;
					break;
				case 3:
					imageId = R.id.recomm4;
					titleId = R.id.recomm4_title;
					typeId = R.id.recomm4_type;
					break;
				case 4:
					imageId = R.id.recomm5;
					titleId = R.id.recomm5_title;
					typeId = R.id.recomm5_type;
					break;
				case 5:
					imageId = R.id.recomm6;
					titleId = R.id.recomm6_title;
					typeId = R.id.recomm6_type;
					break;
				}
				image = (YDNetworkImageView) infoPage.findViewById(imageId);
				image.setOnClickListener(recommListener);
				title = (TextView) infoPage.findViewById(titleId);
				type = (TextView) infoPage.findViewById(typeId);

				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				if (screenWidth < 600) {
					int imageWidth = screenWidth / 4;
					ViewGroup.LayoutParams p = image.getLayoutParams();
					p.width = imageWidth;
					p.height = imageWidth;
					image.setLayoutParams(p);

					p = title.getLayoutParams();
					p.width = imageWidth;
					title.setLayoutParams(p);
					p = type.getLayoutParams();
					p.width = imageWidth;
					type.setLayoutParams(p);
				}

				if (i < bookEntryList.size()) {
					recommNum++;
					image.setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					type.setVisibility(View.VISIBLE);
					image.setTag(bookEntryList.get(i).getLibInfo());
					// Prefers the app-specific cover and falls back to the general cover URL when
					// that one is null or empty.
					if (bookEntryList.get(i).getLibInfo().getMeta().getCoverHrefAsapp() != null
							&& bookEntryList.get(i).getLibInfo().getMeta().getCoverHrefAsapp().length() > 0) {
						image.setImageUrl(bookEntryList.get(i).getLibInfo().getMeta().getCoverHrefAsapp(),
								getImageLoader());
					} else {
						image.setImageUrl(bookEntryList.get(i).getLibInfo().getMeta().getCoverHref(),
								getImageLoader());
					}
					title.setText(bookEntryList.get(i).getLibInfo().getMeta().getTitle());
					type.setText(bookEntryList.get(i).getLibInfo().getMeta().getTypeName());
				} else {
					image.setVisibility(View.INVISIBLE);
					title.setVisibility(View.INVISIBLE);
					type.setVisibility(View.INVISIBLE);
				}
			}
		}

		TextView tip = (TextView) infoPage.findViewById(R.id.no_data_tip);
		View topRecommendView = infoPage.findViewById(R.id.lv_top_recommend);
		View bottomRecommendView = infoPage.findViewById(R.id.lv_bottom_recommend);
		// With three or fewer items the bottom row is hidden. With none, including a failed
		// request, the no-data tip replaces both rows.
		if (recommNum > 0) {
			tip.setVisibility(View.GONE);
			if (recommNum <= 3) {
				bottomRecommendView.setVisibility(View.GONE);
			}
		} else {
			tip.setVisibility(View.VISIBLE);
			topRecommendView.setVisibility(View.GONE);
			bottomRecommendView.setVisibility(View.GONE);
		}
	}

	/**
	 * A success with a null domain leaves the slots untouched; a failure calls
	 * showRecommendItems(null), which shows the no-data tip.
	 */
	private WebApiCallback getRecommendCallback = new WebApiDefaultCallback(this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
			super.onSuccess(webRequest, apiResult);
			MsgDomain recommendBookDomain = (MsgDomain) apiResult.getResponseData();

			if (recommendBookDomain != null) {
				showRecommendItems(recommendBookDomain);
			}
		}

		@Override
		public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
			super.onFail(webRequest, webApiResult);
			showRecommendItems(null);
		}
	};

	private WebApiCallback getCommentCallback = new WebApiDefaultCallback(this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
			super.onSuccess(webRequest, apiResult);
			// A REFRESH request replaces the list, while a NONE request (paging from append) adds
			// to it.
			if (webRequest.getOnRequestExecuteOption() == OnRequestExecuteOption.REFRESH) {
				commentItems.clear();
			}
			String result = (String) apiResult.getResponseData();
			parseCommentResult(result);
			commentAdapter.setItems(commentItems);
			commentAdapter.notifyDataSetChanged();
			OnlineDetailActivity.this.loadingCommentList = false;
			showCommentTip();
		}

		@Override
		public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
			super.onFail(webRequest, webApiResult);
			OnlineDetailActivity.this.loadingCommentList = false;
		}
	};

	private WebApiCallback getBalanceCallback = new WebApiDefaultCallback(this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult webApiResult) {
			super.onSuccess(webRequest, webApiResult);
			String result = (String) webApiResult.getResponseData();
			parseUserBalance(result);

			// With enough coins the buy dialog opens, otherwise the recharge dialog. For example,
			// a balance of 12.5 against a price of 15.0 leads to recharge.
			if (coin >= bookPriceDouble) {
				Stats.makeLog().logShow("dialog_buy_book").commit();
				showCoinPaymentDialog(0);
			}
			else{
				Stats.makeLog().logShow("dialog_recharge").commit();
				showRechargeDialog(0);
			}
		}
	};

	private WebApiCallback coinPaymentCallBack = new WebApiDefaultCallback(this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult webApiResult) {
			super.onSuccess(webRequest, webApiResult);
			String result = (String) webApiResult.getResponseData();
			// Shows the server's result code, then reloads the item so the button reflects the new
			// bought state.
			parsePaymentMessage(result);
			showPaymentMessage(code);
			refresh();
		}

		@Override
		public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
			super.onFail(webRequest, webApiResult);
		}
	};

	private View.OnClickListener recommListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each slot's tag is the MsgLibInfo set in showRecommendItems, and a slot with no tag
			// is ignored. Types 34, 32 and 37 open their own screens; any other type opens another
			// detail page.
			MsgLibInfo info = (MsgLibInfo) v.getTag();
			if (info != null) {
				StatisticAgent.addAction("recomm_clicked", info.getId(), null);
				if (info.getMeta().getType() == 34) {
					StatisticAgent.addAction("openapp_in_simi", "", null);
					ActivityUtils.viewAppDetail(OnlineDetailActivity.this, info);
				} else if (info.getMeta().getType() == 32) {
					ActivityUtils.viewPublicAccount(getActivity(), BookItem.buildBookItem(info));
					StatisticAgent.addAction("openpublic_simi", "", null);
				} else if (info.getMeta().getType() == 37) {
					ActivityUtils.viewList(getActivity(), info);
					StatisticAgent.addAction("view_online_lib", "", null);
				} else {
					ActivityUtils.viewDetailForCommonLibInfo(getActivity(), info, "simiRecommtoBookinfo");
				}
			}
		}
	};

	private WebApiCallback libCallback = new WebApiDefaultCallback(this) {
		// Belongs to this callback object, so one failure with API status code 1 triggers a single
		// automatic refetch; later failures only show a toast.
		private boolean retry = false;

		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
			super.onSuccess(webRequest, apiResult);

			// Each successful load replaces libInfo and rebuilds bookItem from it, discarding the
			// item passed in the intent.
			libInfo = (Protos.MsgLibInfo) apiResult.getResponseData();
			if (libInfo != null) {
				bookItem = BookItem.buildBookItem(libInfo);
				try {
					double orgPriceValue = Double.parseDouble(libInfo.getMeta().getOriginAmount());
					if (orgPriceValue >= 0.01 && libInfo.getBought()) {
						fetchBookKey(OnRequestExecuteOption.NONE, bookItem.getId());
					}
				} catch (Exception e) {
				}
				bookType = bookItem.getLibInfo().getMeta().getType();
				if (bookType == 34) {
					try {
						String bookParamString = bookItem.getLibInfo().getMeta().getAppInfo();
						JSONObject json = new JSONObject(bookParamString);
						bookParam = json.optString("package");
					} catch (Exception e) {
					}
				}

				// Only books already stored locally are written again here; an item never stored
				// stays unsaved until a download or a subscription saves it.
				if (DataProvider.hasBook(libInfo.getId())) {
					YLog.d(this, "has new version !");
					DataProvider.saveBook(bookItem);
				} else {
					YLog.d(this, "no new version !");
				}

				updateViewWithBookItem();
			}
		}

		@Override
		public void onFail(WebRequest webRequest, WebApiResult webApiResult) {
			super.onFail(webRequest, webApiResult);
			if (!retry && webApiResult.getApiStatus().getCode() == 1) {
				retry = true;
				fetchData();
			} else {
				// Chooses between the connection message and the unknown-error message by checking
				// for a network at the moment of failure.
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
				} else {
					Toaster.toast(getActivity(), R.string.bisheng_web_exception_unknown_error);
				}
			}
		}
	};

	private View.OnClickListener popImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the preview URL set in getInfoView.
			String url = (String) v.getTag();
			StatisticAgent.addAction("preview_clicked", url, null);
			popImage(url);
		}
	};

	/**
	 * Built with the default constructor, so it handles messages on the thread that creates the
	 * activity. Only DELETE_UNCOMPRESS_TASK is handled: it deletes the download task of the
	 * BookItem carried in msg.obj.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_UNCOMPRESS_TASK:
				downloadManager.asyncDeleleDownloadTask(((BookItem) msg.obj).getDownload().obtain());
				break;
			}
		}
	};

	private Decompressor.UnzipInterface unzipHandler = new Decompressor.UnzipInterface() {
		// Kept across calls; each unzipFinish sets it before reporting.
		DownStatus status = DownStatus.FINISH;

		@Override
		public void unzipFinish(String id, boolean success) {
			if (!success) {
				Toaster.toast(getActivity(), "解压缩失败，请检查磁盘空间是否不足！");
				YLog.d(this, "compress error. " + id);
				status = DownStatus.ERROR;
			} else {
				YLog.d(this, "compress success. " + id);
				if (DataProvider.hasBook(id)) {
					status = DownStatus.SUCCEED;
					mainHandler.removeMessages(DELETE_UNCOMPRESS_TASK);
					favorAndSaveLib();
				} else {
					status = DownStatus.NONE;
				}
			}

			updateAdapterItem(id, status, 0);
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters from DownloadManager and from Decompressor, whose callback is added in
		// downloadLib.
		downloadManager.activityLeave(downloadUIHandler);
		Decompressor.getInstance().removeCallback(unzipHandler);
		super.onDestroy();
	}

	private void initDownload() {
		downloadManager = DownloadManager.getInstance();
		downloadUIHandler = buildDownloadUIHandler();
		downloadManager.activityJoin(downloadUIHandler);
	}

	/**
	 * Each download event is mapped to a DownStatus and forwarded to updateAdapterItem with its
	 * byte position; only cancel is handled here directly.
	 */
	private DownloadInterface buildDownloadUIHandler() {
		downloadUIHandler = new DownloadInterface() {

			@Override
			public void downloadWait(String id, long position) {
				updateAdapterItem(id, DownStatus.WAITING, position);
			}

			@Override
			public void downloadStart(String id, long position) {
				updateAdapterItem(id, DownStatus.LOADING, position);
			}

			@Override
			public void downloadIncrease(String id, long position) {
				updateAdapterItem(id, DownStatus.LOADING, position);

			}

			@Override
			public void downloadFinish(String id, long position) {
				updateAdapterItem(id, DownStatus.FINISH, position);

			}

			@Override
			public void downloadPause(String id, long position) {
				updateAdapterItem(id, DownStatus.PAUSED, position);
			}

			@Override
			public void downloadInterrupt(String id, long position) {
				updateAdapterItem(id, DownStatus.INTERRUPTED, position);

			}

			@Override
			public void downloadCancel(String id) {
				// Cancel only affects series entries held by the list adapter; an empty or missing
				// adapter, or an unknown id, ends it.
				if (adapter == null || adapter.getItemCount() == 0) {
					return;
				}
				BookItem item = adapter.getItemById(id);
				if (item == null) {
					return;
				}
				DownloadInfo download = item.getDownload();
				YLog.d(this, "download pre version is " + download.getPreVersion() + "  "
						+ ReaderManager.isBookExist(item.getId()));
				// When an update is cancelled and the previous version's files still exist, the
				// version is rolled back to the preVersion saved by doDownloadLibAsync and
				// persisted. Otherwise only the in-memory status returns to NONE.
				if (download.getPreVersion() >= 0 && ReaderManager.isBookExist(item.getId())) {
					download.setVersion(item.getDownload().getPreVersion());
					download.setPreVersion(-1);
					download.setDownloadStatus(DownStatus.NONE);
					DataProvider.saveDownload(download);
				} else {
					download.setDownloadStatus(DownStatus.NONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void quit() {
			}

		};

		return downloadUIHandler;
	}

	private void getViews() {
		cover = (YDNetworkImageView) findViewById(R.id.web_image_view_cover);
		bookName = (TextView) findViewById(R.id.text_view_detail_name);
		bookName.setFocusable(true);
		bookName.setFocusableInTouchMode(true);

		authorView = (TextView) findViewById(R.id.bisheng_author);
		updateTime = (TextView) findViewById(R.id.bisheng_update_time);
		bookSizeName = (TextView) findViewById(R.id.bisheng_size_name);
		bookSize = (TextView) findViewById(R.id.bisheng_size);
		bookPriceName = (TextView) findViewById(R.id.bisheng_price_name);
		bookPrice = (TextView) findViewById(R.id.bisheng_price);
		viewPager = (BiShengViewPager) findViewById(R.id.detail_info);
		// Pages are switched by the tab listeners set in updateViewWithBookItem.
		viewPager.canScroll = false;
		viewPager.setAdapter(new GuidePagerAdapter());
		// Keeps up to three pages on each side alive, enough to hold the list, info and comment
		// pages at once.
		viewPager.setOffscreenPageLimit(3);
		btnDownload = (TextView) findViewById(R.id.btn_download);
		btnDownloadGroup = (RelativeLayout) findViewById(R.id.btn_download_group);
		btnProgress = (TextView) findViewById(R.id.btn_progress);
		btnPreviewBook = (TextView) findViewById(R.id.btn_preview_book);
		btnTestProgress = (TextView) findViewById(R.id.btn_test_progress);
		downloadingBar = (ProgressBar) findViewById(R.id.pay_progress_bar);
		testDownloadingBar = (ProgressBar) findViewById(R.id.test_progress_bar);
		btnList = (TextView) findViewById(R.id.button_list);
		btnDetail = (TextView) findViewById(R.id.button_detail);
		btnComment = (TextView) findViewById(R.id.button_comment);
		btnListLine = findViewById(R.id.button_list_line);
		btnDetailLine = findViewById(R.id.button_detail_line);
		btnCommentLine = findViewById(R.id.button_comment_line);
		downloadingArea = findViewById(R.id.web_image_downloading);
		testDownloadingArea = findViewById(R.id.test_downloading);
		bookIsSubscribed = (TextView) findViewById(R.id.is_subscribed);
		bookCommentView = (BookCommentView) findViewById(R.id.lv_book_comment);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		starsNum = (TextView) findViewById(R.id.stars_num);
		// A posted comment is inserted at the top, the rating count grows by one and the average
		// is recomputed with the new score. The refreshing overlay is hidden on both outcomes.
		bookCommentView.setCommentCallback(new BookCommentView.CommentCallback() {
			@Override
			public void onSuccess(CommentItem commentItem) {
				commentAdapter.insertItem(commentItem, 0);
				commentAdapter.notifyDataSetChanged();
				noCommentTip.setVisibility(View.GONE);
				if (commentListView != null) {
					// Must add this to align the list view to top position
					commentListView.setSelection(0);
				}
				rateCount++;
				updateBookStars(commentItem.getScore());
				hideRefreshingView();
			}

			@Override
			public void onFail() {
				YLog.e("CommentCallback", "CommentCallback fail");
				hideRefreshingView();
			}

			@Override
			public void onShowRefresh() {
				showRefreshingView();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues only for a recharge result of "recharge_success". After a one-second pause the
		// balance is fetched again, which reopens the buy or recharge dialog through
		// getBalanceCallback.
		if (requestCode == ACTIVITY_ID && data != null && data.hasExtra("recharge_result")
				&& data.getStringExtra("recharge_result").equals("recharge_success")) {
			try {
				Thread.sleep(1000);
				Stats.makeLog().logShow("dialog_after_recharge").commit();
				fetchBalanceData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Counts free items as bought. An amount below 0.01, or one that fails to parse and stays 0,
	 * returns true, and so does the bought flag: amount "0" gives true, while "9.9" with getBought
	 * false gives false. A missing item, libInfo or meta gives false.
	 */
	private boolean isBought() {
		if (bookItem != null && bookItem.getLibInfo() != null && bookItem.getLibInfo().getMeta() != null) {
			double orgPriceValue = 0;
			try {
				orgPriceValue = Double.parseDouble(bookItem.getLibInfo().getMeta().getAmount());
			} catch (Exception e) {
			}
			if (!(orgPriceValue >= 0.01) || bookItem.getLibInfo().getBought()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Logs the attempt, then requires a network and either a trial or an owned item; otherwise it
	 * opens the buy dialog. The unzip callback is registered and the download id is recorded as
	 * trial or full before starting, so later events reach the right UI. On SDK 8 or lower, or off
	 * Wi-Fi, the user confirms first; an item whose stored version trails the server gets the
	 * update wording.
	 */
	private void downloadLib(BookItem item, boolean forTrial) {
		if (forTrial) {
			StatisticAgent.addAction("toDownloadTrialbook", item.getId(),
					MobileInfoUtils.getNetworkTypeName(getActivity()));
		} else {
			StatisticAgent.addAction("toDownloadSubbook", item.getId(),
					MobileInfoUtils.getNetworkTypeName(getActivity()));
		}

		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
		} else if (forTrial || isBought()) {
			Decompressor.getInstance().addCallback(unzipHandler);
			if (forTrial) {
				isDownloadTest.put(item.getTrialVersionDownload().getId(), forTrial);
			} else {
				// A full download hides the trial button.
				btnPreviewBook.setVisibility(View.GONE);
				isDownloadTest.put(item.getDownload().getId(), forTrial);
			}

			if (SdkVersionUtils.getSdkVersion() <= 8) {
				confirmDownloadLib(item, getString(R.string.dialog_download_unsupport_content), forTrial);
			} else {
				if (NetworkUtils.isConnectWifi(getActivity())) {
					doDownloadLibAsync(item, forTrial);
				} else {
					if (item.getDownload().getVersion() < item.getLibInfo().getStatistic().getVersion()) {
						confirmDownloadLib(item, getString(R.string.dialog_update_no_wifi_content), forTrial);
					} else {
						confirmDownloadLib(item, getString(R.string.dialog_download_no_wifi_content), forTrial);
					}
				}
			}
		} else {
			showBuyBookDialog();
		}
	}

	/**
	 * Series items are saved every time; single items are saved only when not stored yet.
	 */
	private void tryToFavorAndSaveLib() {
		if (bookItem.hasSeries()) {
			favorAndSaveLib();
		} else {
			if (!DataProvider.hasBook(bookItem.getId())) {
				favorAndSaveLib();
			}
		}
	}

	private void favorAndSaveLib() {
		DataProvider.saveBook(bookItem, getActivity());
	}

	/**
	 * Skips an item whose chosen download already SUCCEEDed at the current server version.
	 * Otherwise a background UserTask saves the item, logs the kind of download and moves the
	 * current version into preVersion so downloadCancel can roll back. It then stores the server
	 * version, persists the record and queues the download.
	 */
	private void doDownloadLibAsync(final BookItem item, final boolean forTrial) {
		if ("app_ad".equals(youDaoSdkAd)) {
			ShelfAdapter.setAdClickDown(true);
		}
		final DownloadInfo downloadInfo;
		if (forTrial) {
			downloadInfo = item.getTrialVersionDownload();
		} else {
			downloadInfo = item.getDownload();
		}

		if (downloadInfo.getDownloadStatus() != DownStatus.SUCCEED
				|| downloadInfo.getVersion() < item.getLibInfo().getStatistic().getVersion()) {
			bookItemTempForPayCheck.put(item.getId(), item);

			new UserTask<Void, Void, Void>() {

				@Override
				public Void doInBackground(Void... params) {
					tryToFavorAndSaveLib();

					final DownloadInfo download = downloadInfo;
					String action = "downloadSubbook";

					// The action name is "updateSubbook" when the stored version trails the
					// server, prefixed "re" when some bytes already arrived, and
					// "reDownloadSubbook" for a partial same-version download. "downloadTrialbook"
					// overrides all of these for trials.
					if (!forTrial && download.getVersion() < item.getLibInfo().getStatistic().getVersion()) {
						if (download.getDownloadPosition() > 0) {
							action = "reUpdateSubbook";
						} else {
							action = "updateSubbook";
						}
					} else if (!forTrial && download.getDownloadPosition() > 0) {
						action = "reDownloadSubbook";
					}
					if (forTrial) {
						action = "downloadTrialbook";
					}
					StatisticAgent.addAction(action, item.getId(), MobileInfoUtils.getNetworkTypeName(getActivity()));
					download.setPreVersion(download.getVersion());
					download.setVersion(item.getLibInfo().getStatistic().getVersion());
					DataProvider.saveDownload(download);
					downloadManager.asyncDownloadDict(download.obtain());

					// When the page came from the "app_ad" source, the book id is appended to a
					// comma-joined preference list.
					if ("app_ad".equals(youDaoSdkAd)) {
						String sdkAppInfo = PreferenceUtil.getString("bisheng_ad_app", "");
						PreferenceUtil.putString("bisheng_ad_app", sdkAppInfo + "," + bookItem.getId());
					}

					return null;
				}
			}.execute();
		}
	}

	private void confirmDownloadLib(final BookItem item, String warning, final boolean forTrial) {

		String title = item.getLibInfo().getMeta().getTitle();
		String content = warning;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming starts the download. For full downloads it also swaps the button for
				// the progress area at once, without waiting for the first progress event.
				doDownloadLibAsync(item, forTrial);
				dialog.dismiss();
				if (!forTrial) {
					btnDownload.setVisibility(View.GONE);
					btnDownloadGroup.setVisibility(View.GONE);
					downloadingArea.setVisibility(View.VISIBLE);
				}
			}
		};

		DialogBuilder.buildConfirmOrCancelDialog(getActivity(), title, content, listener).show();
	}

	/**
	 * Redraws the five stars from avgRate and the count label from rateCount, but only once
	 * libInfo and its statistics exist. A rateAdded above 0 folds a new score into the average and
	 * assumes rateCount already includes it; -1 only redraws. Example: avgRate 4.0, rateCount
	 * raised to 4, score 2 gives (4.0*3+2)/4 = 3.5. Stars 1 to 3 get icon_star01, star 4 gets
	 * icon_star03 (above 3.2, not above 3.8) and star 5 gets icon_star02.
	 */
	private void updateBookStars(int rateAdded) {
		if (libInfo != null && libInfo.getStatistic() != null) {
			if (rateCount < 0) {
				rateCount = 0;
			}
			// With no ratings yet the average starts at 5.0, which puts icon_star01 on all five
			// stars.
			if (rateCount == 0) {
				avgRate = 5.0f;
			}

			if (rateAdded > 0) {
				avgRate = (avgRate * (rateCount - 1) + rateAdded) / rateCount;
			}

			// Each star N from 2 to 5 uses icon_star01 above N-0.2, icon_star03 above N-0.8 and
			// icon_star02 otherwise; star 1 uses the cut-offs 0.8 and 0.1.
			if (avgRate > 0.8) {
				star1.setImageResource(R.drawable.icon_star01);
			} else {
				if (avgRate > 0.1) {
					star1.setImageResource(R.drawable.icon_star03);
				} else {
					star1.setImageResource(R.drawable.icon_star02);
				}
			}

			if (avgRate > 1.8) {
				star2.setImageResource(R.drawable.icon_star01);
			} else {
				if (avgRate > 1.2) {
					star2.setImageResource(R.drawable.icon_star03);
				} else {
					star2.setImageResource(R.drawable.icon_star02);
				}
			}

			if (avgRate > 2.8) {
				star3.setImageResource(R.drawable.icon_star01);
			} else {
				if (avgRate > 2.2) {
					star3.setImageResource(R.drawable.icon_star03);
				} else {
					star3.setImageResource(R.drawable.icon_star02);
				}
			}

			if (avgRate > 3.8) {
				star4.setImageResource(R.drawable.icon_star01);
			} else {
				if (avgRate > 3.2) {
					star4.setImageResource(R.drawable.icon_star03);
				} else {
					star4.setImageResource(R.drawable.icon_star02);
				}
			}

			if (avgRate > 4.8) {
				star5.setImageResource(R.drawable.icon_star01);
			} else {
				if (avgRate > 4.2) {
					star5.setImageResource(R.drawable.icon_star03);
				} else {
					star5.setImageResource(R.drawable.icon_star02);
				}
			}

			starsNum.setText(" (" + rateCount + ")");
		}
	}

	/**
	 * Renders everything from libInfo and rebuilds the pager; it does nothing until libInfo has
	 * meta and an amount. initControls and libCallback call it.
	 */
	private void updateViewWithBookItem() {
		if (libInfo != null && libInfo.getMeta() != null && libInfo.getMeta().getAmount() != null) {
			if (libInfo.getMeta().getCoverHrefAsapp() != null && libInfo.getMeta().getCoverHrefAsapp().length() > 0) {
				cover.setImageUrl(libInfo.getMeta().getCoverHrefAsapp(), getImageLoader());
			} else {
				cover.setImageUrl(libInfo.getMeta().getCoverHref(), getImageLoader());
			}

			bookName.setText(libInfo.getMeta().getTitle());
			bookName.requestFocus();
			authorView.setText(libInfo.getMeta().getAuthor());
			Time time = new Time();
			// An update time of 0 falls back to the creation time, and the date is shown as
			// year-month.
			long intTime = libInfo.getMeta().getUpdateTime();
			if (intTime == 0) {
				intTime = libInfo.getMeta().getCreateTime();
			}
			time.set(intTime);
			updateTime.setText(time.format("%Y-%m"));
			if (!StringUtils.isEmpty(libInfo.getMeta().getSizeName())) {
				bookSizeName.setVisibility(View.VISIBLE);
				bookSize.setVisibility(View.VISIBLE);
				bookSizeName.setText(libInfo.getMeta().getSizeName() + ":");
				bookSize.setText(libInfo.getMeta().getSizeContent());
			}
			String originAmount = libInfo.getMeta().getOriginAmount();
			// The original price is shown struck through only when it is above 0.01.
			if (!StringUtils.isEmpty(originAmount) && Double.parseDouble(originAmount) > 0.01) {
				bookPriceName.setVisibility(View.VISIBLE);
				bookPrice.setVisibility(View.VISIBLE);
				bookPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				bookPrice.setText(originAmount + "元");
			}
			// Seeds the rating state from the server statistics before the stars are drawn with
			// -1, meaning no new score.
			rateCount = libInfo.getStatistic().getRatecount();
			avgRate = libInfo.getStatistic().getAvgrate();
			updateBookStars(-1);
			updateButton();

			// Pages are added straight to the pager as children and GuidePagerAdapter reads them
			// back. The order here (optional list, then info, then comments) therefore fixes the
			// tab indices used below.
			viewPager.removeAllViews();
			boolean hasList = false;
			if (bookItem != null && bookItem.getSeries() != null && bookItem.hasSeries()) {
				hasList = true;
				findViewById(R.id.button_list_content).setVisibility(View.VISIBLE);
				btnList.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticAgent.addAction("tab_list_clicked");
						viewPager.setCurrentItem(0);
					}
				});
				List<BookItem> items = bookItem.getSeries();
				View listPage = getListPage(items);
				viewPager.addView(listPage);
				adapter.notifyDataSetChanged();
			} else {
				findViewById(R.id.button_list_content).setVisibility(View.GONE);
			}

			View infoPage = getInfoView(libInfo);
			viewPager.addView(infoPage);

			View commentPage = getCommentPage();
			viewPager.addView(commentPage);

			// Tab targets shift by one when the list page exists: with a list, info is index 1 and
			// comments 2; without it, they are 0 and 1.
			if (hasList) {
				btnDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticAgent.addAction("tab_info_clicked");
						viewPager.setCurrentItem(1);
					}
				});

				btnComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticAgent.addAction("tab_comment_clicked");
						viewPager.setCurrentItem(2);
					}
				});
			} else {
				btnDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticAgent.addAction("tab_info_clicked");
						viewPager.setCurrentItem(0);
					}
				});

				btnComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticAgent.addAction("tab_comment_clicked");
						viewPager.setCurrentItem(1);
					}
				});
			}

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Two children means there is no list page, so index 0 is info and 1 is
					// comments; with three children, index 0 is the list.
					if (position == 0) {
						if (viewPager.getChildCount() == 2) {
							setTabCurrent(btnDetailLine);
						} else {
							setTabCurrent(btnListLine);
						}
					} else if (position == 1) {
						if (viewPager.getChildCount() == 2) {
							setTabCurrent(btnCommentLine);
						} else {
							setTabCurrent(btnDetailLine);
						}
					} else if (position == 2) {
						setTabCurrent(btnCommentLine);
					}

					// Opening the comment page, always the last child, loads the first 21 comments
					// only when none are loaded yet.
					if (position == viewPager.getChildCount() - 1) {
						if (commentItems != null && commentItems.size() <= 0) {
							fetchCommentData(OnRequestExecuteOption.REFRESH, null, 21);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Notifies the adapter because its count is the pager's child count, which just
			// changed.
			viewPager.getAdapter().notifyDataSetChanged();

			// A subscribed series opens on the list tab, an unsubscribed series on the info tab,
			// and a single item on info.
			if (hasList) {
				if (bookItem.getDownload().isSubscribed()) {
					viewPager.setCurrentItem(0);
					setTabCurrent(btnListLine);
				} else {
					viewPager.setCurrentItem(1);
					setTabCurrent(btnDetailLine);
				}
			} else {
				viewPager.setCurrentItem(0);
				setTabCurrent(btnDetailLine);
			}

			fetchRecommData();
		}
	}

	/**
	 * Marks a tab by giving its underline a height of 4 and every other underline a height of 1.
	 */
	private void setTabCurrent(View line) {
		ViewGroup.LayoutParams params = line.getLayoutParams();
		params.height = 4;
		line.setLayoutParams(params);

		if (btnListLine != line) {
			params = btnListLine.getLayoutParams();
			params.height = 1;
			btnListLine.setLayoutParams(params);
		}

		if (btnDetailLine != line) {
			params = btnDetailLine.getLayoutParams();
			params.height = 1;
			btnDetailLine.setLayoutParams(params);
		}

		if (btnCommentLine != line) {
			params = btnCommentLine.getLayoutParams();
			params.height = 1;
			btnCommentLine.setLayoutParams(params);
		}
	}

	/**
	 * Picks the main button's label, visibility and handler from price, bought state, type and
	 * download state. An unbought paid item shows its price ending in "元" plus a trial button.
	 * Otherwise the label comes from typeName, from install state for type 34, and from whether
	 * the item is downloaded, subscribed or a series. addClickListenerForButton reads that label
	 * back to choose the handler.
	 */
	private void updateButton() {
		if (bookItem != null) {
			double orgPriceValue = 0;
			try {
				// The price comes from libInfo; a failed parse leaves 0, which counts as free.
				orgPriceValue = Double.parseDouble(libInfo.getMeta().getAmount());
			} catch (Exception e) {
			}
			if (orgPriceValue >= 0.01 && !libInfo.getBought()) {
				bookPriceDouble = orgPriceValue;
				btnDownload.setText(orgPriceValue + "元");
				btnDownload.setVisibility(View.VISIBLE);
				btnDownloadGroup.setVisibility(View.VISIBLE);
				downloadingArea.setVisibility(View.GONE);
				testDownloadingArea.setVisibility(View.GONE);
				addClickListenerForButton(btnDownloadGroup);
				btnPreviewBook.setVisibility(View.VISIBLE);
				btnPreviewBook.setText("下载试读");
				addClickForTastRead();
			} else {
				// After login from the pay flow, a bought study-card item sends the user to the
				// message center once; the flag is cleared first so this cannot repeat.
				if (backFromPay && (libInfo.getMeta().getType() == BOOK_STUDY_CARD_TYPE)) {
					backFromPay = false;
					ActivityUtils.viewMessageCenter(OnlineDetailActivity.this);
				}
				String text = "阅读";
				if (bookItem.getLibInfo().getMeta().getTypeName() != null) {
					if (bookItem.getLibInfo().getMeta().getTypeName().equals("音频")
							|| bookItem.getLibInfo().getMeta().getTypeName().equals("视频")
							|| bookItem.getLibInfo().getMeta().getTypeName().equals("听力")) {
						text = "播放";
					} else if (bookItem.getLibInfo().getMeta().getTypeName().equals("应用")
							|| bookItem.getLibInfo().getMeta().getTypeName().equals("轻应用")
							|| bookItem.getLibInfo().getMeta().getTypeName().equals("课程")) {
						text = "打开";
					}
				}

				// For type 34: an installed package gives "打开"; a stored file whose name contains
				// id_version gives "安装"; otherwise the status is reset to NONE and the label is
				// "下载". For example, id "b1" at version 3 needs a file name containing "b1_3".
				if (bookType == 34) {
					File file = ReaderManager.getNativeAppBookPath(ReaderManager.getBookPath(bookItem.getId()));
					String fileName = bookItem.getId() + "_" + bookItem.getLibInfo().getStatistic().getVersion();
					if (StringUtils.isEmpty(bookParam) || !PackageUtil.isInstalled(getActivity(), bookParam)) {
						if (file == null || !file.getName().contains(fileName)) {
							bookItem.getDownload().setDownloadStatus(DownStatus.NONE);
							text = "下载";
						} else {
							text = "安装";
						}
					} else {
						text = "打开";
					}
				}

				// Downloaded, subscribed or type 34 items keep the computed label, and a server
				// version newer than the stored one adds an update button.
				if ((bookItem.getDownload() != null && bookItem.getDownload().getDownloadStatus() == DownStatus.SUCCEED)
						|| bookItem.getDownload().isSubscribed() || bookType == 34) {
					btnPreviewBook.setVisibility(View.GONE);
					downloadingArea.setVisibility(View.GONE);
					btnDownload.setText(text);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownloadGroup.setVisibility(View.VISIBLE);
					addClickListenerForButton(btnDownloadGroup);
					if (libInfo.getStatistic().getVersion() > bookItem.getDownload().getVersion()) {
						btnPreviewBook.setText("更新");
						btnPreviewBook.setVisibility(View.VISIBLE);
						addClickForTastRead();
					}
				} else {
					btnPreviewBook.setVisibility(View.GONE);
					downloadingArea.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownloadGroup.setVisibility(View.VISIBLE);
					// An unsubscribed series shows "订阅". A single study-card item shows "已购", and
					// other single items show "下载".
					if (bookItem.hasSeries()) {
						if (bookItem.getDownload() == null || !bookItem.getDownload().isSubscribed()) {
							btnDownload.setText("订阅");
						} else {
							btnDownload.setText(text);
						}
					} else {
						if (libInfo.getMeta().getType() == BOOK_STUDY_CARD_TYPE) {
							btnDownload.setText("已购");
						} else {
							btnTestProgress.setVisibility(View.GONE);
							btnDownload.setText("下载");
						}
					}
					addClickListenerForButton(btnDownloadGroup);
				}
			}
		}
	}

	private View createInfoView() {
		View tmp = LayoutInflater.from(this).inflate(R.layout.book_detail, null);
		return tmp;
	}

	/**
	 * Shows the image full screen in a focusable popup. The content view's tag holds the window,
	 * so a tap anywhere on it dismisses the popup. A null or empty URL does nothing.
	 */
	public void popImage(String url) {
		if (url == null || url.length() == 0) {
			return;
		}

		PopupWindow window = new PopupWindow(this);
		View imageView = LayoutInflater.from(this).inflate(R.layout.image_view_big_layout, null);
		// setAlpha(85) on the 0 to 255 scale leaves the backdrop at about a third of full opacity.
		imageView.getBackground().setAlpha(85);
		YDNetworkImageView image = (YDNetworkImageView) imageView.findViewById(R.id.image_cover);
		image.setImageUrl(url, getImageLoader());
		imageView.setTag(window);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindow w = (PopupWindow) v.getTag();
				w.dismiss();
			}

		});
		View content = findViewById(R.id.book_pay_layout);

		int height = getResources().getDisplayMetrics().heightPixels;
		int width = getResources().getDisplayMetrics().widthPixels;
		window.setWidth(width);
		window.setHeight(height);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.dict_material_img_background));
		window.setContentView(imageView);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);

		window.showAtLocation(content, Gravity.CENTER, 0, 0);
	}

	/**
	 * Reuses one inflated page and refills the description, previews and meta lines on each call.
	 */
	private View getInfoView(MsgLibInfo info) {
		if (infoPage == null) {
			infoPage = createInfoView();
		}

		WebView webView = (WebView) infoPage.findViewById(R.id.detail_webview);
		String description = info.getMeta().getAbstractHtml();
		// The HTML abstract is preferred and the plain abstract is the fallback; both are loaded
		// as text/html.
		if (description == null || description.length() == 0) {
			description = info.getMeta().getAbstract();
		}
		webView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

		View imageTitle = infoPage.findViewById(R.id.images_title);
		View scrollView = infoPage.findViewById(R.id.images_scroll_view);
		LinearLayout imagesView = (LinearLayout) infoPage.findViewById(R.id.images_content);
		if (info.getMeta().getPreviewHrefsCount() > 0) {
			imageTitle.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			// Old thumbnails are cleared before adding new ones, so repeated calls do not
			// duplicate them.
			imagesView.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			List<String> hrefs = info.getMeta().getPreviewHrefsList();
			for (int i = 0; i < hrefs.size(); i++) {
				View imageView = inflater.inflate(R.layout.image_view_layout, null);
				YDNetworkImageView image = (YDNetworkImageView) imageView.findViewById(R.id.image_cover);
				image.setImageUrl(hrefs.get(i), getImageLoader(), 280);
				imageView.setTag(hrefs.get(i));
				imageView.setOnClickListener(popImageListener);
				imagesView.addView(imageView);
			}
		} else {
			imageTitle.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}

		TextView type = (TextView) infoPage.findViewById(R.id.info_type);
		View infoTitle = infoPage.findViewById(R.id.infos_title);
		String infoText = "";
		// Meta lines are joined with newlines after passing through getShownMetaText.
		if (info.getMeta().getMetaforshowCount() > 0) {
			infoTitle.setVisibility(View.VISIBLE);
			infoText += getShownMetaText(info.getMeta().getMetaforshow(0));
			for (int i = 1; i < info.getMeta().getMetaforshowCount(); i++) {
				infoText += "\n" + getShownMetaText(info.getMeta().getMetaforshow(i));
			}
		} else {
			infoTitle.setVisibility(View.GONE);
		}
		type.setText(infoText);

		return infoPage;
	}

	/**
	 * Strips double quotes and adds a space after each colon: "size":"3MB" becomes size: 3MB.
	 */
	private String getShownMetaText(String meta) {
		return meta.replace("\"", "").replace(":", ": ");
	}

	/**
	 * Each call starts a fresh empty comment list and adapter. A reload of the item therefore
	 * drops loaded comments, and the next visit to the tab fetches them again.
	 */
	private View getCommentPage() {
		commentItems = new ArrayList<CommentItem>();
		if (commentPage == null) {
			commentPage = createCommentPage();
		}
		commentAdapter = new OnlineCommentAdapter(this);
		commentAdapter.setOnActionButtonClickListener(createActionListener());
		commentListView = (ListView) commentPage.findViewById(R.id.list_comment);
		noCommentTip = (TextView) commentPage.findViewById(R.id.no_comment_tip);
		TextView addCommenTextView = (TextView) commentPage.findViewById(R.id.tv_comment);
		commentListView.setAdapter(commentAdapter);

		addCommenTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commenting is allowed only when isBought holds, which includes free items.
				if (!isBought()) {
					showCannotAddCommnetDialog();
				} else{
					bookCommentView.showCommentDialog(bookItem.getId(), null,null);
				}
			}
		});

		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// load more
				// threshold: 10
				YLog.e("commentsListView", "commentsListView exec");
				// Loads more when fewer than 10 rows lie below the visible ones. For example, 21
				// items with 8 visible from row 5 gives 5+8+10 = 23 > 21, so append runs. This
				// stops once the end flag is set or while a request is running.
				if (!reachEndOfCommentList && totalItemCount < (firstVisibleItem + visibleItemCount + 10)) {
					if (!loadingCommentList) {
						append();
					}
				}
			}
		});

		return commentPage;
	}

	/**
	 * Creates the series adapter and wires its delete/read, download-control and open-title
	 * listeners; getListPage calls it only once.
	 */
	private View createListPage() {
		View tmp = LayoutInflater.from(this).inflate(R.layout.sub_book_list, null);
		adapter = new OnlineDetailAdapter(this);
		adapter.setOnActionButtonClickListener(createActionListener());
		adapter.setOnDownloadIconClickListener(createDownloadControl());
		adapter.setOnOpenBookClickListener(createOpenListener());
		return tmp;
	}

	private View createCommentPage() {
		View tmp = LayoutInflater.from(this).inflate(R.layout.comment_page, null);
		return tmp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open recharge or buy dialog, consuming the key when either
			// dismiss call returns true.
			if ((rechargeDialog != null && rechargeDialog.dismiss()) || (bishengDialog != null && bishengDialog.dismiss())) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener createOpenListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a series entry from its title only when that entry's download has
				// SUCCEEDed.
				BookItem item = (BookItem) v.getTag();
				if (item != null
						&& item.getDownload().getDownloadStatus() == DownStatus.SUCCEED) {
					StatisticAgent.addAction("title_read_sub_clicked", item.getId(), null);
					viewLib(item.getId());
				}
			}
		};
	}

	private View.OnClickListener createActionListener() {
		View.OnClickListener onActionButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete asks for confirmation. The action button reads a current download, or
				// else subscribes the parent and downloads the entry. Reply opens the comment box
				// addressed to the comment's author, for owners only.
				if (v.getId() == R.id.image_view_delete) {
					BookItem item = (BookItem) v.getTag();

					StatisticAgent.addAction("btn_del_sub_clicked", item.getId(), null);

					prepareDeleteSubLib(item);
				} else if (v.getId() == R.id.image_view_action) {
					BookItem item = (BookItem) v.getTag();
					DownloadInfo download = item.getDownload();

					// Current means SUCCEED with a version at least equal to the server's; an
					// older download is fetched again.
					if (download.getDownloadStatus() == DownStatus.SUCCEED
							&& download.getVersion() >= item.getLibInfo().getStatistic().getVersion()) {
						StatisticAgent.addAction("btn_read_sub_clicked", item.getId(), null);
						viewLib(item.getId());
					} else {
						StatisticAgent.addAction("btn_down_sub_clicked", item.getId(), null);
						bookItem.getDownload().doSubcribe();
						bookIsSubscribed.setVisibility(View.VISIBLE);
						updateButton();
						downloadLib(item, false);
					}
				} else if (v.getId() == R.id.tv_reply) {
					if (!isBought()) {
						showCannotAddCommnetDialog();
					} else {
						CommentItem item = (CommentItem) v.getTag();
						bookCommentView.showCommentDialog(bookItem.getId(), item.getFromId(), item.getFromName());
					}
				}
			}
		};

		return onActionButtonClickListener;
	}

	/**
	 * Confirm dialog titled with the item's title; confirming deletes the item and refreshes the
	 * list.
	 */
	private void prepareDeleteSubLib(final BookItem item) {
		String content = getString(R.string.dialog_delete_sub_book_content, item.getLibInfo().getMeta().getTitle());
		String title = getString(R.string.dialog_delete_sub_book_title, item.getLibInfo().getMeta().getTitle());
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteLib(item);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		};

		DialogBuilder.buildConfirmOrCancelDialog(this, title, content, listener).show();
	}

	/**
	 * Clears the download state first, then stops any running or queued task (for each series
	 * child, or for the item itself). Files are then deleted on a background AsyncTask behind a
	 * waiting overlay. Exceptions in the delete are swallowed, so the overlay is always hidden
	 * afterwards.
	 */
	private void deleteLib(final BookItem item) {
		item.clearDownloadInfo();
		if (item.getSeries() != null) {
			for (BookItem child : item.getSeries()) {
				if (downloadManager.isDownloadingOrWaiting(child.getId())) {
					downloadManager.asyncDeleleDownloadTask(child.getDownload());
				}
			}
		} else {
			if (downloadManager.isDownloadingOrWaiting(item.getId())) {
				downloadManager.asyncDeleleDownloadTask(item.getDownload());
			}
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				showRefreshingView(getString(R.string.bisheng_delete_wating_hint));
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					deleteLibFromLocal(item);
				} catch (Exception ex) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				hideRefreshingView();
			}
		}.execute();
	}

	/**
	 * Removes the files and persists the cleared download record.
	 */
	private void deleteLibFromLocal(final BookItem item) {
		StatisticAgent.addAction("removeSubbook", item.getId(), null);
		ReaderManager.deleteBook(item.getId());
		DataProvider.saveDownload(item.getDownload());
	}

	/**
	 * Falls back to the stored book when bookItem is unset, and does nothing if that is missing
	 * too.
	 */
	private void viewLib(String bookId) {
		StatisticAgent.addAction("viewSubbook", bookId, null);
		if (bookItem == null) {
			bookItem = DataProvider.getBook(bookId);
		}
		if (bookItem != null) {
			viewSubLib(bookId);
		}
	}

	/**
	 * An item with a video path opens in the video player with its description file; everything
	 * else opens in the reader with the item's key.
	 */
	private void viewSubLib(String bookId) {
		String videoPath = ReaderManager.getBookVideoPath(bookId);
		if (videoPath != null) {
			ActivityUtils.viewBookVideo(this, videoPath, ReaderManager.getBookVideoDescPath(bookId), libInfo.getMeta()
					.getTitle());
		} else {
			ActivityUtils.viewBookReader(this, bookId, bookItem.getKey());
		}
	}

	/**
	 * Start and pause ignore items in FINISH, the state between the end of the download and the
	 * unzip result; cancel is always passed on.
	 */
	private DownloadView.DownloadControl createDownloadControl() {

		DownloadView.DownloadControl downloadControl = new DownloadView.DownloadControl() {

			@Override
			public void start(View downloadView) {
				BookItem item = (BookItem) downloadView.getTag();
				if (item.getDownload().getDownloadStatus() != DownStatus.FINISH) {
					downloadLib(item, false);
				}
			}

			@Override
			public void pause(View downloadView) {
				BookItem item = (BookItem) downloadView.getTag();
				if (item.getDownload().getDownloadStatus() != DownStatus.FINISH) {
					StatisticAgent.addAction("pauseDownloadSubbook", item.getId(),
							MobileInfoUtils.getNetworkTypeName(getActivity()));
					downloadManager.asyncPauseDict(item.getDownload().obtain());
				}
			}

			@Override
			public void cancel(View downloadView) {
				BookItem item = (BookItem) downloadView.getTag();
				cancelDownloadingItem(item);
			}

		};
		return downloadControl;
	}

	/**
	 * A FINISH item is not deleted at once: the delete is scheduled 5 seconds later and dropped by
	 * unzipHandler if unzipping succeeds first. Any other item is deleted immediately.
	 */
	private void cancelDownloadingItem(final BookItem item) {
		if (item.getDownload().getDownloadStatus() == DownStatus.FINISH) {
			mainHandler.sendMessageDelayed(mainHandler.obtainMessage(DELETE_UNCOMPRESS_TASK, item), 5000);
			Toast.makeText(OnlineDetailActivity.this, "正在操作，请稍后...", Toast.LENGTH_LONG).show();
		} else {
			StatisticAgent.addAction("cancelDownloadSubbook", item.getId(),
					MobileInfoUtils.getNetworkTypeName(getActivity()));
			downloadManager.asyncDeleleDownloadTask(item.getDownload().obtain());
		}
	}

	/**
	 * Shown when read is pressed on a series with nothing downloaded; confirming jumps to the list
	 * page at index 0.
	 */
	private void showDownloadSubBookDialog() {
		DialogBuilder.buildConfirmDialog(this, "提示", "您尚未下载该资源，请在列表中下载您所需要的内容。", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (viewPager != null) {
					viewPager.setCurrentItem(0);
				}
			}
		}).show();
	}

	/**
	 * Kept in bishengDialog so that back can dismiss it; the buy button starts the
	 * login-or-balance flow in getPayUrl.
	 */
	private void showBuyBookDialog() {
		bishengDialog = new BishengDialog(mContext, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				getWindow().getDecorView());
		bishengDialog.setMessage("购买后方可下载专栏资源！是否前去购买？");
		bishengDialog.setPositiveButton(getString(R.string.buy_it), new OnClickListener() {
			@Override
			public void onClick(View view) {
				getPayUrl();
				bishengDialog.dismiss();
			}
		});

		bishengDialog.setNegativeButton(getString(R.string.cancel), null);
		bishengDialog.show();
	}

	private void showCannotAddCommnetDialog() {
		Toaster.toast(getActivity(), R.string.bisheng_cannot_add_comment_failed);
	}

	/**
	 * The page and its buttons are created once, but the adapter items and every listener are
	 * rebound on each call.
	 */
	private View getListPage(List<BookItem> items) {
		if (listPage == null) {
			listPage = createListPage();
			downloadAll = (TextView) listPage.findViewById(R.id.download_all);
			stopDownload = (TextView) listPage.findViewById(R.id.stop_download_all);
			editAll = (TextView) listPage.findViewById(R.id.edit_all);
			endEdit = (TextView) listPage.findViewById(R.id.end_edit_all);
			showDownload = (TextView) listPage.findViewById(R.id.show_downloaded);
		}
		ListView list = (ListView) listPage.findViewById(R.id.sub_book_list);
		list.setAdapter(adapter);
		adapter.setItems(items);
		// An unowned item gets the buy dialog. For owners, every entry not yet SUCCEEDed starts
		// downloading and the button swaps to stop.
		downloadAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBought()) {
					showBuyBookDialog();
				} else {
					StatisticAgent.addAction("btn_down_all_clicked");
					List<BookItem> tmpItems = adapter.getItems();
					for (int i = 0; i < tmpItems.size(); i++) {
						if (tmpItems.get(i).getDownload().getDownloadStatus() != DownStatus.SUCCEED) {
							downloadLib(tmpItems.get(i), false);
						}
					}
					downloadAll.setVisibility(View.GONE);
					stopDownload.setVisibility(View.VISIBLE);
				}
			}
		});
		// Stop cancels each entry not SUCCEEDed through cancelDownloadingItem, so an entry being
		// unzipped gets the delayed delete.
		stopDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticAgent.addAction("btn_down_all_clicked");
				List<BookItem> tmpItems = adapter.getItems();
				for (int i = 0; i < tmpItems.size(); i++) {
					if (tmpItems.get(i).getDownload().getDownloadStatus() != DownStatus.SUCCEED) {
						cancelDownloadingItem(tmpItems.get(i));
					}
				}
				downloadAll.setVisibility(View.VISIBLE);
				stopDownload.setVisibility(View.GONE);
			}
		});

		editAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticAgent.addAction("btn_edit_clicked");
				showDownload.setText(showText);
				editAll.setVisibility(View.GONE);
				endEdit.setVisibility(View.VISIBLE);
				adapter.setMode(OnlineDetailAdapter.Mode.IN_EDIT);
				adapter.notifyDataSetChanged();
			}
		});

		endEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticAgent.addAction("btn_edit_done_clicked");
				showDownload.setText(showText);
				editAll.setVisibility(View.VISIBLE);
				endEdit.setVisibility(View.GONE);
				adapter.setMode(OnlineDetailAdapter.Mode.NORMAL);
				adapter.notifyDataSetChanged();
			}
		});

		// Toggles between showing every entry and only downloaded ones, depending on whether the
		// label currently equals showText; edit mode ends either way.
		showDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editAll.setVisibility(View.VISIBLE);
				endEdit.setVisibility(View.GONE);
				if (!showText.equals(showDownload.getText())) {
					StatisticAgent.addAction("btn_show_clicked");
					showDownload.setText(showText);
					adapter.setMode(OnlineDetailAdapter.Mode.NORMAL);
					adapter.notifyDataSetChanged();
				} else {
					StatisticAgent.addAction("btn_show_done_clicked");
					showDownload.setText("显示全部");
					adapter.setMode(OnlineDetailAdapter.Mode.DOWNLOAD_ONLY);
					adapter.notifyDataSetChanged();
				}
			}
		});
		return listPage;
	}

	private void addClickForTastRead() {
		if ("更新".equals((String) btnPreviewBook.getText())) {
			if (bookItem.getLibInfo().getSerialCount() == 0) {
				btnPreviewBook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isQuickClick()) {
							downloadLib(bookItem, false);
						}
					}
				});
			} else {
				btnPreviewBook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isQuickClick()) {
							ActivityUtils.viewDetail(getActivity(), bookItem.getId());
						}
					}
				});
			}
		} else {
			if (bookItem != null
					&& bookItem.getTrialVersionDownload() != null
					&& bookItem.getTrialVersionDownload().getDownloadStatus() == DownStatus.SUCCEED) {
				btnPreviewBook.setText("试读");
				btnPreviewBook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isQuickClick()) {
							StatisticAgent.addAction("btn_taste_clicked");
							StatisticAgent.addAction("readTrialBook", bookItem.getId(), null);
							ActivityUtils.viewBookReader(getActivity(), bookItem.getId() + "@test", bookItem.getKey());
						}
					}
				});
			} else {
				btnPreviewBook.setText("下载试读");
				btnPreviewBook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isQuickClick()) {
							StatisticAgent.addAction("btn_download_taste_clicked");
							downloadLib(bookItem, true);
							btnPreviewBook.setVisibility(View.GONE);
							testDownloadingArea.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * The handler is chosen only from the button's current text, set earlier by updateButton or
	 * updateAdapterItem. A label with no branch here keeps whatever listener the view already had.
	 * Labels ending in "元" also get the coin icon.
	 */
	private void addClickListenerForButton(RelativeLayout view) {
		final TextView textView = (TextView) view.findViewById(R.id.btn_download);
		String text = textView.getText().toString();
		if (text.endsWith("元")) {
			Drawable coinIcon = getResources().getDrawable(R.drawable.coin_icon);
			textView.setCompoundDrawablesWithIntrinsicBounds(coinIcon, null, null, null);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		if (text.equals("阅读") || text.equals("播放") || text.equals("打开") || text.equals("学习")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			// Type 34 items launch the installed app instead of the reader.
			if (bookType == 34) {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isQuickClick()) {
							openApp();
						}
					}
				});
			} else {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isQuickClick()) {
							StatisticAgent.addAction("btn_read_clicked");
							// For serials the reader opens the first downloaded entry in list
							// order; with none downloaded, the user is sent to the list.
							if (bookItem.getLibInfo().getMeta().getIsSerial()) {
								List<BookItem> items = bookItem.getSeries();
								String id = null;
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).getDownload().getDownloadStatus() == DownStatus.SUCCEED) {
										id = items.get(i).getId();
										break;
									}
								}
								if (id == null) {
									showDownloadSubBookDialog();
									return;
								}
								StatisticAgent.addAction("toReadBook", id, null);
								viewSubLib(id);
							} else {
								StatisticAgent.addAction("toReadBook", bookItem.getId(), null);
								ActivityUtils.viewBookReader(getActivity(), bookItem.getId(), bookItem.getKey());
							}
						}
					}
				});
			}
		} else if (text.equals("下载")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						// Serial items open another online detail page instead of downloading;
						// type 34 downloads also log which page they were opened from.
						if (!bookItem.getLibInfo().getMeta().getIsSerial()) {
							downloadLib(bookItem, false);
							if (bookType == 34) {
								if (pageSource != null && pageSource.equals("source_main")) {
									StatisticAgent.addAction("download_in_faxian", "", null);
								} else {
									StatisticAgent.addAction("download_in_xiangqingye ", "", null);
								}
							}
						} else {
							ActivityUtils.viewOnlineDetail(getActivity(), bookItem.getId());
						}
					}
				}
			});
		} else if (text.endsWith("元")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			textView.setTextColor(getResources().getColor(R.color.text_shallow_blue));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						StatisticAgent.addAction("btn_buy_clicked");
						StatisticAgent.addAction("applyToBuyBook", bookItem.getId(), null);
						getPayUrl();
					}
				}
			});
		} else if (text.equals("试读")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						if (bookItem.getTrialVersionDownload().getDownloadStatus() == DownStatus.SUCCEED) {
							StatisticAgent.addAction("readTrialBook", bookItem.getId(), null);
							ActivityUtils.viewBookReader(getActivity(), bookItem.getId() + "@test", bookItem.getKey());
						} else {
							downloadLib(bookItem, true);
						}
					}
				}
			});
		} else if (text.equals("订阅")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						StatisticAgent.addAction("btn_subscribe_clicked");
						tryToFavorAndSaveLib();
						bookItem.getDownload().doSubcribe();
						bookIsSubscribed.setVisibility(View.VISIBLE);
						updateButton();
					}
				}
			});
		} else if (text.equals("取消订阅")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						bookItem.getDownload().doNotSubscribe();
						bookIsSubscribed.setVisibility(View.GONE);
						updateButton();
					}
				}
			});
		} else if (text.equals("安装")) {
			view.setBackgroundResource(R.drawable.bisheng_tast_read);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						ApkDownloadUtil.installBundledApps(ReaderManager.getNativeAppBookPath(ReaderManager
								.getBookPath(bookItem.getId())));
					}
				}
			});
		} else if (text.equals("已购")) {
			view.setBackgroundResource(R.drawable.bisheng_price);
			textView.setTextColor(getResources().getColor(R.color.line_gray));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isQuickClick()) {
						ActivityUtils.viewMessageCenter(OnlineDetailActivity.this);
					}
				}
			});
		}
	}

	@Override
	protected void scrollToTop() {
		// Scrolls the list and info pages back to the top; the comment page is left as it is.
		if (listPage != null) {
			ListView list = (ListView) listPage.findViewById(R.id.sub_book_list);
			if (list != null) {
				list.setSelection(0);
			}
		}

		if (infoPage != null) {
			ScrollView scroll = (ScrollView) infoPage.findViewById(R.id.info_scroll);
			scroll.scrollTo(0, 0);
		}
	}

	/**
	 * Updates the stored book's trial download record and the trial area. LOADING shows progress;
	 * PAUSED, INTERRUPTED and ERROR bring the trial button back; FINISH shows the unpacking label.
	 * SUCCEED relabels the button "试读", drops the pay-check entry and rebinds the handler.
	 */
	private void updateTestItem(String id, DownStatus status, long position) {
		if (isDownloadTest.get(id) != null) {
			final String pureId = BookItem.getPureId(id);
			BookItem item = DataProvider.getBook(pureId);
			if (item != null) {
				DownloadInfo download = item.getTrialVersionDownload();
				download.setDownloadPosition(position);
				download.setDownloadStatus(status);
				switch (status) {
				case LOADING:
					if ((position * 100) / download.getSize() > 100.0) {
					}
					testDownloadingArea.setVisibility(View.VISIBLE);
					btnPreviewBook.setVisibility(View.GONE);
					btnTestProgress.setText("下载中");
					// The size is stored for calcProgress before the bar is updated.
					max = download.getSize();
					updateTestProgress(position, MAX_DOWNLOAD_PROGRESS_PERCENT);
					break;
				case PAUSED:
				case INTERRUPTED:
				case ERROR:
					testDownloadingArea.setVisibility(View.GONE);
					btnPreviewBook.setVisibility(View.VISIBLE);
					break;
				case FINISH:
					btnTestProgress.setText("解压中");
					break;
				case SUCCEED:
					btnPreviewBook.setText("试读");
					final BookItem itemForCheckUpdate = bookItemTempForPayCheck.get(pureId);
					if (itemForCheckUpdate != null && itemForCheckUpdate.getLibInfo() != null && itemForCheckUpdate.getLibInfo().getMeta() != null) {
						String orgPriceStr = itemForCheckUpdate.getLibInfo().getMeta().getOriginAmount();
						if (orgPriceStr != null && orgPriceStr.length() > 0) {
							try {
								Double.parseDouble(orgPriceStr);
							} catch (Exception ex) {
							}
						}
					}
					bookItemTempForPayCheck.remove(pureId);
					addClickForTastRead();

					testDownloadingArea.setVisibility(View.GONE);
					btnPreviewBook.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Routes every download or unzip event: trial ids go to updateTestItem, series entries to the
	 * list adapter, and anything else to the main button. Any exception, for example when
	 * DataProvider.getBook returns null, ends the update silently.
	 */
	private void updateAdapterItem(String id, DownStatus status, long position) {
		try {
			if (Boolean.TRUE.equals(isDownloadTest.get(id))) {
				updateTestItem(id, status, position);
			} else if (bookItem.hasSeries()) {
				BookItem item = adapter.getItemById(id);
				if (item != null) {
					DownloadInfo download = item.getDownload();
					download.setDownloadPosition(position);
					download.setDownloadStatus(status);
					adapter.notifyDataSetChanged();
				}
			} else {
				// The event id is mapped back to a book id with BookItem.getPureId before the
				// stored book is loaded.
				final String pureId = BookItem.getPureId(id);
				BookItem item = DataProvider.getBook(pureId);

				DownloadInfo download = item.getDownload();
				final TextView view = btnDownload;
				final RelativeLayout relativeLayout = btnDownloadGroup;
				download.setDownloadPosition(position);
				download.setDownloadStatus(status);
				switch (status) {
				case LOADING:
					if ((position * 100) / download.getSize() > 100.0) {
					}
					downloadingArea.setVisibility(View.VISIBLE);
					btnDownload.setVisibility(View.GONE);
					btnDownloadGroup.setVisibility(View.GONE);
					btnProgress.setText("下载中");
					max = download.getSize();
					updateProgress(position, MAX_DOWNLOAD_PROGRESS_PERCENT);
					break;
				case PAUSED:
					downloadingArea.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownloadGroup.setVisibility(View.VISIBLE);
					break;
				// Interrupted and failed downloads relabel the button "下载"; a pause keeps its
				// label.
				case INTERRUPTED:
					downloadingArea.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownloadGroup.setVisibility(View.VISIBLE);
					view.setText("下载");
					break;
				case ERROR:
					downloadingArea.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownloadGroup.setVisibility(View.VISIBLE);
					view.setText("下载");
					if (bookType == 34) {
						StatisticAgent.addAction("undownload_in_faxian", "", null);
					}
					break;
				case FINISH:
					btnProgress.setText("解压中");
					break;
				case SUCCEED:
					// Type 34 goes back through updateButton to choose between install and open
					// labels; other items are relabelled "阅读" and their handler is rebound.
					if (bookType == 34) {
						downloadingArea.setVisibility(View.GONE);
						btnDownload.setVisibility(View.VISIBLE);
						btnDownloadGroup.setVisibility(View.VISIBLE);
						updateButton();
					} else {
						view.setText("阅读");
						final BookItem itemForCheckUpdate = bookItemTempForPayCheck.get(pureId);
						if (itemForCheckUpdate != null && itemForCheckUpdate.getLibInfo() != null && itemForCheckUpdate.getLibInfo().getMeta() != null) {
							String orgPriceStr = itemForCheckUpdate.getLibInfo().getMeta().getOriginAmount();
							if (orgPriceStr != null && orgPriceStr.length() > 0) {
								try {
									Double.parseDouble(orgPriceStr);
								} catch (Exception ex) {
								}
							}
						}
						bookItemTempForPayCheck.remove(pureId);

						addClickListenerForButton(relativeLayout);
						downloadingArea.setVisibility(View.GONE);
						btnDownloadGroup.setVisibility(View.VISIBLE);
						btnDownload.setVisibility(View.VISIBLE);
					}
					break;

				}
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Scales calcProgress by maxPercent: 500 of 2000 bytes gives 25, then (int)(25*0.95) = 23.
	 */
	public void updateProgress(long position, float maxPercent) {
		int realProgress = calcProgress(max, position);
		realProgress = (int) (realProgress * maxPercent);
		downloadingBar.setProgress(realProgress);
	}

	public void updateTestProgress(long position, float maxPercent) {
		int realProgress = calcProgress(max, position);
		realProgress = (int) (realProgress * maxPercent);
		testDownloadingBar.setProgress(realProgress);
	}

	/**
	 * Rounds position/total to the nearest whole percent and caps it at 100. For example, 999 of
	 * 1000 gives 99.9 + 0.5, truncated to 100.
	 */
	private int calcProgress(long total, long position) {
		int progress = (int) (((float) position / total) * 100 + 0.5);
		if (progress > 100) {
			progress = 100;
		}
		return progress;
	}

	/**
	 * Entry point for purchases, which requires a network. A logged-out user goes to the login
	 * screen with backFromPay set, so onResume reloads afterwards. A logged-in user's balance is
	 * fetched, which opens the buy or recharge dialog.
	 */
	private void getPayUrl() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			StatisticAgent.addAction("noNetBuyError", bookItem.getId(), null);
			Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
		} else {
			User user = User.getInstance();
			if (!user.isLogin()) {
				// Login starts only from IDEAL or PAY_BUT_NOT_LOGIN.
				if (payStatus == PayStatus.IDEAL || payStatus == PayStatus.PAY_BUT_NOT_LOGIN) {
					payStatus = PayStatus.PAY_BUT_NOT_LOGIN;
					backFromPay = true;
					Intent intent = new Intent();
					intent.putExtra("com.youdao.bisheng.from_page", "pay_book");
					intent.setClass(getActivity(), LoginActivity.class);
					StatisticAgent.addPageview("login_bisheng");
					startActivityForResult(intent, ACTIVITY_ID);
				}
			} else {
				fetchBalanceData();
			}
		}
	}

	/**
	 * Same network and login checks as getPayUrl, but a logged-in user triggers no request.
	 */
	private void payWithCoin() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			StatisticAgent.addAction("noNetBuyError", bookItem.getId(), null);
			Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
		} else {
			User user = User.getInstance();
			if (!user.isLogin()) {
				if (payStatus == PayStatus.IDEAL || payStatus == PayStatus.PAY_BUT_NOT_LOGIN) {
					payStatus = PayStatus.PAY_BUT_NOT_LOGIN;
					backFromPay = true;
					Intent intent = new Intent();
					intent.putExtra("com.youdao.bisheng.from_page", "pay_book");
					intent.setClass(getActivity(), LoginActivity.class);
					StatisticAgent.addPageview("login_bisheng");
					startActivityForResult(intent, ACTIVITY_ID);
				}
			}
		}
	}

	private enum PayStatus {
		IDEAL, PAY_BUT_NOT_LOGIN, NOT_PAY_RETURN, TO_PAY, LOGING_SUCC
	}

	/**
	 * Only IDEAL and PAY_BUT_NOT_LOGIN are read here; getPayUrl and payWithCoin move the state to
	 * PAY_BUT_NOT_LOGIN.
	 */
	private PayStatus payStatus = PayStatus.IDEAL;

	/**
	 * Stores a non-empty key from the relation reply on bookItem and saves the item, so the reader
	 * later receives it through getKey.
	 */
	private WebApiCallback UserBookRelationCallback = new WebApiDefaultCallback(this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
			super.onSuccess(webRequest, apiResult);
			MsgUserItem relation = (MsgUserItem) apiResult.getResponseData();
			if (relation != null) {
				String key = relation.getKey();
				if (key != null && key.length() > 0) {
					bookItem.setKey(key);
					DataProvider.saveBook(bookItem);
				}
			}
		}
	};

	/**
	 * Requests the user's relation to the book with the "password" field; the reply goes to
	 * UserBookRelationCallback.
	 */
	private void fetchBookKey(OnRequestExecuteOption apiOption, String bookId) {
		WebRequest webRequest = new WebRequest(null);
		webRequest.addWebApi(UserBookRelationCallback, "userItem", bookId, "password");
		getWebRequestManager().invokeWebRequest(OnRequestExecuteOption.REFRESH, webRequest);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			StatisticAgent.addAction("detail_back");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the comment box when it is showing.
		if (bookCommentView.getVisibility() == View.VISIBLE) {
			bookCommentView.hideCommentDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Serves the views already added to the pager as children instead of creating pages. The count
	 * is the child count and instantiateItem returns the child at that index, so
	 * updateViewWithBookItem adds pages before notifying.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewPager.getChildCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return viewPager.getChildAt(position);
		}
	}

	/**
	 * Launches the app for bookParam when the package has a launch intent, passing the user's
	 * persistent cookie as the "cookie" extra; otherwise nothing happens.
	 */
	private void openApp() {
		if (bookParam != null) {
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(bookParam);
			if (intent != null) {
				User user = User.getInstance();
				intent.putExtra("cookie", user.getPersistCookie());
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Buy dialog showing price and balance, with the phone field visible only for study-card
	 * items. A course purchase needs a number matching phoneNumP; otherwise the hint changes and
	 * the field is cleared. Other purchases go through at once with the field's text.
	 */
	private void showCoinPaymentDialog(final int bookId){
		rechargeDialog = new RechargeInformationDialog(mContext, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				getWindow().getDecorView());
		rechargeDialog.setMessage(getResources().getString(R.string.confirm_payment_with_balance));
		rechargeDialog.setCoins(bookPriceDouble, coin);
		rechargeDialog.setEditVisible(true);
		isCourse = (bookType == BOOK_STUDY_CARD_TYPE);
		rechargeDialog.setEditVisible(isCourse);
		rechargeDialog.setPositiveButton(getResources().getString(R.string.buy_it), new OnClickListener() {
			@Override
			public void onClick(View view) {
				Stats.makeLog().logAction("dialog_buy_book_confirm").commit();
				String phoneNum = rechargeDialog.getPhoneNum();
				if (isCourse && phoneNum.length() == 0) {
					rechargeDialog.setPhoneNumHint("请输入手机号");
				} else {
					Matcher m = phoneNumP.matcher(phoneNum);
					if (isCourse && !m.find()) {
						rechargeDialog.setPhoneNumHint("输入正确手机号");
						rechargeDialog.clearPhoneNum();
					} else {
						fetchPayWithCoinData(rechargeDialog.getPhoneNum());
						rechargeDialog.dismiss();
					}
				}

			}
		});

		rechargeDialog.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View view) {
				Stats.makeLog().logAction("dialog_buy_book_cancel").commit();
				rechargeDialog.dismiss();
			}
		});

		rechargeDialog.show();
	}

	/**
	 * Recharge dialog. Confirming opens RechargeActivity with the book id under ACTIVITY_ID, and
	 * onActivityResult handles its success result.
	 */
	private void showRechargeDialog(final int bookId) {
		rechargeDialog = new RechargeInformationDialog(mContext, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				getWindow().getDecorView());
		rechargeDialog.setMessage(getString(R.string.confirm_recharge_coin));
		rechargeDialog.setCoins(bookPriceDouble, coin);
		rechargeDialog.setEditVisible(false);
		rechargeDialog.setPositiveButton(getString(R.string.recharge), new OnClickListener() {
			@Override
			public void onClick(View view) {
				Stats.makeLog().logAction("dialog_recharge_confirm").commit();
				String id;
				if (libInfo == null) {
					id = bookIdentity;
				} else {
					id = libInfo.getId();
				}
				Intent rechargeIntent = new Intent();
				rechargeIntent.putExtra("com.youdao.bisheng.from_page", "pay_book");
				rechargeIntent.putExtra("com.youdao.bisheng.book_id", id);
				rechargeIntent.setClass(getActivity(), RechargeActivity.class);
				startActivityForResult(rechargeIntent, ACTIVITY_ID);
				rechargeDialog.dismiss();
			}
		});

		rechargeDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View view) {
				Stats.makeLog().logAction("dialog_recharge_cancel").commit();
				rechargeDialog.dismiss();
			}
		});

		rechargeDialog.show();
	}

	/**
	 * Maps result codes 0, 7, 8 and 9 to their messages and any other code to the unknown-error
	 * text; every non-zero code is also logged.
	 */
	private void showPaymentMessage(int returnVal) {
		String codeMessage;

		switch (returnVal) {
		case 0:
			codeMessage = getString(R.string.payment_success);
			Stats.makeLog().logShow("payment_success").commit();
			break;
		case 7:
			codeMessage = getString(R.string.data_store_error);
			break;
		case 8:
			codeMessage = getString(R.string.not_enough_minerals);
			break;
		case 9:
			codeMessage = getString(R.string.item_sold_out);
			break;
		default:
			codeMessage = getString(R.string.bisheng_web_exception_unknown_error);
			break;
		}

		if (returnVal != 0) {
			Stats.makeLog().logAction("getPayUrlError").commit();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(codeMessage);
		builder.setPositiveButton(getResources().getString(R.string.confirm), null);
		builder.show();
	}

	/**
	 * The server reports the balance in cents, so 1250 becomes 12.5; a bad reply leaves coin
	 * unchanged.
	 */
	private void parseUserBalance(String result) {
		if (result != null) {
			try {
				JSONObject balanceObject = new JSONObject(result);
				int cents = balanceObject.getInt("coin");
				coin = cents / 100.0;
			} catch (JSONException e) {
				YLog.e(this, "parseUserBalance() error and exception: " + e.getMessage());
			}
		}
		YLog.d(this, "result : " + result);
	}

	/**
	 * Reads message and then code; when parsing fails before code is read, code keeps its previous
	 * value and showPaymentMessage shows that.
	 */
	private void parsePaymentMessage(String result) {
		if (result != null) {
			try {
				JSONObject paymentMessageInfo = new JSONObject(result);
				paymentMessage = paymentMessageInfo.getString("message");
				code = paymentMessageInfo.getInt("code");
			} catch (JSONException e) {
				YLog.e(this, "parseMessage() error and exception: " + e.getMessage());
			}
		}
		YLog.d(this, "result : " + result);
	}

	@Override
	public String getControllerId() {
		return "OnlineDetailActivity";
	}
}
