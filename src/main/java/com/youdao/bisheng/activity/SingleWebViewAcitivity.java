/*
 * Shows a single web page in an embedded WebView, chosen by intent extras: type "url" loads a URL,
 * and type "link" wraps HTML content in a minimal page. A chrome client handles JS alerts and
 * fullscreen custom views. A web client swaps loading and error overlays in the mask, routes link
 * clicks, and reports load time. Two JavaScript bridges let the page start login, look up words
 * and share. Login is a round trip: the page stores a redirect URL, the login screen returns a
 * result, and onActivityResult reloads cookies and that URL. Back presses leave a custom view
 * first, then the page history, then optionally relaunch with goBackUrl.
 */
package com.youdao.bisheng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.bisheng.utils.StringUtils;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.QueryWordsTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;
import com.youdao.mdict.ydk.DictYDKWebViewClient;

public class SingleWebViewAcitivity extends BaseWebAppActivity implements
		DownloadListener {

	/**
	 * Set either by a silent share from the page script or by requestShare; share() falls back to
	 * the WebView's URL and title when this is null.
	 */
	private ShareInfo mShareInfo;
	protected FrameLayout mask;
	private View mCustomView;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	private WebView webView;
	private WebChromeClient webChromeClient = null;
	private String url;
	private String content;
	private String title;
	private String type;
	/** 如果页面无法后退则跳转goBackUrl页面 **/
	public String goBackUrl;
	public String redirectUrl;
	private boolean noBottomAd = false;

	private MenuItem mShareMenu;
	/**
	 * Any message makes the share menu item visible; a silent share posts one after storing
	 * mShareInfo.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (mShareMenu != null) {
				mShareMenu.setVisible(true);
			}
		}
	};

	@Override
	protected boolean showBottomAd() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The same flag later decides whether onPause, onResume and onDestroy touch the injected
		// bottom ad, so all four stay consistent.
		noBottomAd = getIntent().getBooleanExtra("no_bottom_ad", false);
		if (noBottomAd) {
			super.setContentView(layoutResID);
		} else {
			InjectBottomAd.setContentView(layoutResID, this);
		}
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	protected Object getTarget() {
		return null;
	}

	@Override
	protected void initViews() {
		// mask hosts the loading and error layouts swapped in by MyWebViewClient, and
		// view_container hosts fullscreen custom views.
		mask = (FrameLayout) findViewById(R.id.mask);
		customViewContainer = (FrameLayout) findViewById(R.id.view_container);
		webView = (WebView) findViewById(R.id.bs_webview);
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Only "url" and "link" types load anything; any other or missing type leaves the WebView
		// empty.
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		type = intent.getStringExtra("type");
		content = intent.getStringExtra("content");
		goBackUrl = intent.getStringExtra("goBackUrl");

		setTitle(title);
		webView.setInitialScale(1);

		webChromeClient = new MyWebChromeClient();
		if (webChromeClient != null)
			webView.setWebChromeClient(webChromeClient);
		
		DictCookieManager.getInstance().resetCookie(webView);
		
		webView.addJavascriptInterface(new CommonJavascriptInterface(),
				"YoudaoDictAndroid");
		webView.addJavascriptInterface(new JsObject(), "dict");
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		webView.setDownloadListener(this);

		// A silent share only stores the data and reveals the menu for the user to tap later; any
		// other share opens the share screen at once.
		DictYDKHandler callback = new DictYDKHandler(this, mYdkManager) {
			@Override
			public void share(com.youdao.jssdk.jsbridge.entity.Message msg, ShareInfo shareInfo) {
				if (shareInfo.isSilence()) {
					SingleWebViewAcitivity.this.mShareInfo = shareInfo;
					mHandler.sendEmptyMessage(1);
				} else {
					SingleWebViewAcitivity.this.share(shareInfo);
				}
			}
		};

		mYdkManager = new DictYDKManager(getApplicationContext(), this, webView);
		mYdkManager.setHandlerCallback(callback);

		if ("url".equals(type)) {
			webView.loadUrl(Util.checkMainHost(this, url));
		} else if ("link".equals(type)) {
			// The content extra fills the %s of this template, e.g. "abc" becomes the body "abc";
			// the viewport tag fixes the width and word-break wraps long unbroken strings.
			String content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">" +
					"<style>p {word-break:break-all;}</style></head><body>%s</body>";
			this.content = String.format(content, this.content);
			webView.loadDataWithBaseURL(null, this.content, "text/html",
					"UTF-8", null);
		}
	}

	@Override
	protected void setWebSettings(WebView webView) {
		WebSettings settings = webView.getSettings();
		// Every load bypasses the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);// 隐藏缩放控制
		settings.setSaveFormData(false);// 不保存表单
		settings.setSavePassword(false);// 不显示保存密码提示
		settings.setJavaScriptEnabled(true);// 开启JAVASCRIPT
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setDomStorageEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		// The share item is shown as soon as the menu exists, not only after the page supplies
		// share data.
		mShareMenu = menu.findItem(R.id.share);
		mShareMenu.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The WebView is blanked before the base class handles the Home button.
			WebViewUtil.loadBlank(webView);
			break;
		case R.id.share:
			requestShare();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void requestShare() {
		// Current share data from the handler replaces anything stored by a silent share; a null
		// result falls back to the page URL and title in share().
		mShareInfo = mDictYdkHandler.getShareData();
		share(mShareInfo);
	}

	private void share(ShareInfo shareInfo) {
		if (shareInfo != null) {
			ShareActivity.startActivity(this, shareInfo.getLink(),
					shareInfo.getTitle(), shareInfo.getDesc(),
					shareInfo.getImgUrl(), shareInfo.getType());
		} else {
			ShareActivity.startActivity(this, webView.getUrl(),
					webView.getTitle(), null, null, "");
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		private View mVideoProgressView;

		/**
		 * Shows the alert as a native dialog that cannot be cancelled, so the only way out is OK,
		 * which confirms the result; returning true tells the WebView the alert was handled.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			new AlertDialog.Builder(SingleWebViewAcitivity.this)
					.setTitle(R.string.notice).setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();

			return true;
		};

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			webView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			customViewCallback = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once on first request and reused afterwards.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(SingleWebViewAcitivity.this);
				mVideoProgressView = inflater.inflate(
						R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}
		
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Does nothing when no custom view is showing; otherwise restores the WebView,
			// notifies the stored callback and clears mCustomView so inCustomView() turns false.
			if (mCustomView == null)
				return;

			webView.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);

			mCustomView.setVisibility(View.GONE);
			customViewContainer.removeView(mCustomView);
			customViewCallback.onCustomViewHidden();

			mCustomView = null;
		};
	}

	public class MyWebViewClient extends DictYDKWebViewClient {
		/**
		 * Before the first finish, URL loads are checked only for app schemes; afterwards they go
		 * through the interceptor.
		 */
		private boolean mOnPageFinished;
		private long startMillis = 0;
		private long errorMillis = 0;
		/**
		 * Holds the last started URL until a successful finish or a retry clears it, so a restart
		 * of the same failing URL shows the error again.
		 */
		String trickyUrl;
		boolean isError = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mOnPageFinished = false;
			isError = false;
			super.onPageStarted(view, url, favicon);
			// Example: URL A fails, onReceivedError shows the error, and the finish is skipped or
			// errored so trickyUrl stays A; when A starts again the error overlay appears instead
			// of the spinner.
			if (url.equals(trickyUrl)) {
				showError();
			} else if (!isError) {
				showProgress(-1);
			}
			trickyUrl = url;
			startMillis = SystemClock.uptimeMillis();
			mVisibilityChangeUtil.onPageStarted();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mOnPageFinished = true;
			super.onPageFinished(view, url);
			// Example: an error at uptime 1000 ms and a finish at 1150 give ds = 150, so this
			// finish is ignored and the error overlay stays. With no earlier error, errorMillis is
			// 0 and ds is the whole uptime, far above 200.
			long ds = SystemClock.uptimeMillis() - errorMillis;
			if (ds > 0 && ds < 200) {
				return;// 刚出错后200ms内结束的加载不处理
			}
			// Successful load: clears trickyUrl, removes overlays, injects the browser script and
			// reports the time since onPageStarted.
			if (!isError) {
				trickyUrl = null;
				hideProgress();
				hideError();
				webView.setVisibility(View.VISIBLE);
				Utils.loadBrowserJS(webView);

				long duration = SystemClock.uptimeMillis() - startMillis;
				Stats.doWebStatistics(url, duration);
				mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Timestamp read by the 200 ms window in onPageFinished.
			errorMillis = SystemClock.uptimeMillis();
			hideProgress();
			showError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isHandled;
			// During the initial load and its redirects, app-scheme URLs are opened outside the
			// page. After the first finish, clicks go through the SIMPLE interceptor tagged
			// "from_infoline", and only UNHANDLED URLs fall back to the base client.
			if (!mOnPageFinished) {
				if (UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
					isHandled = true;
				} else {
					// continue load uri
					isHandled = super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				Interceptor interceptor = DictIntercepters
						.get(DictIntercepters.TYPE.SIMPLE);
				Interceptor.Type handleType = interceptor.intercept(view, url,
						"from_infoline");
				if (handleType == Interceptor.Type.UNHANDLED) {
					// continue load uri
					isHandled = super.shouldOverrideUrlLoading(view, url);
				} else {
					// intercepted, do nothing.
					isHandled = true;
				}
			}
			return isHandled;
		}

		protected void showProgress(int progress) {
			// Replaces whatever the mask holds with the loading layout and starts the left
			// compound drawable when it is an animation.
			mask.removeAllViews();
			final LayoutInflater inflater = getLayoutInflater();
			View mv = inflater.inflate(R.layout.loading_item, mask, true);
			TextView tv = (TextView) mv.findViewById(R.id.progress);
			Drawable drawable = tv.getCompoundDrawables()[0];
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
			mask.setVisibility(View.VISIBLE);
		}

		protected void hideProgress() {
			if (mask != null) {
				mask.setVisibility(View.INVISIBLE);
				mask.removeAllViews();
			}
		}

		protected void showError() {
			// Sets isError so onPageFinished skips its success path, and hides the WebView behind
			// the error layout.
			isError = true;
			webView.setVisibility(View.INVISIBLE);
			mask.removeAllViews();
			final LayoutInflater inflater = getLayoutInflater();
			inflater.inflate(R.layout.error_item, mask, true);
			mask.findViewById(R.id.btn_retry).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Retry clears the error state and trickyUrl before the reload starts,
							// so the restart shows the spinner rather than the error.
							mask.setVisibility(View.GONE);
							isError = false;
							webView.reload();
							trickyUrl = null;
						}
					});
			mask.setVisibility(View.VISIBLE);
		}

		protected void hideError() {
			isError = false;
			if (mask != null) {
				mask.setVisibility(View.INVISIBLE);
				mask.removeAllViews();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves a custom view first, then steps back through page history, and only then
		// leaves the screen.
		if (inCustomView()) {
			hideCustomView();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// The same intent is relaunched with the URL swapped and goBackUrl removed, so the
				// new screen does not redirect again. The type extra is kept, so goBackUrl loads
				// only if type was "url".
				if (!TextUtils.isEmpty(goBackUrl)) {
					Intent in = getIntent();
					in.setClass(this, SingleWebViewAcitivity.class);
					in.putExtra("url", goBackUrl);
					in.removeExtra("goBackUrl");
					startActivity(in);
				}
				WebViewUtil.loadBlank(webView);
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// WebView pause and resume follow the activity lifecycle.
		WebViewUtil.onPause(webView);
		if (!noBottomAd) {
			InjectBottomAd.cacheAD(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebViewUtil.onResume(webView);
		if (!noBottomAd) {
			InjectBottomAd.refreshBottomAD(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WebViewUtil.destroy(this, getWebView());
		if (!noBottomAd) {
			InjectBottomAd.destroy(this);
		}
	}

	public static final int LOGIN_REQUEST = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login started by the page's login() with a non-empty redirect URL
		// reloads; cookies are reset first so the new session applies.
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK && !TextUtils.isEmpty(redirectUrl)) {
			DictCookieManager.getInstance().resetCookie(webView);
			webView.loadUrl(redirectUrl);
		}
	}

	/**
	 * Javascript 与上下文交互需要 使用此类
	 */
	class CommonJavascriptInterface {

		@JavascriptInterface
		public void login(String redirectUrl) {
			Context context = SingleWebViewAcitivity.this
					.getApplicationContext();
			Intent intent = new Intent(context, LoginActivity.class);
			SingleWebViewAcitivity.this.redirectUrl = redirectUrl;
			SingleWebViewAcitivity.this.startActivityForResult(intent,
					LOGIN_REQUEST);
		}

		@JavascriptInterface
		public String getVersionName() {
			return Env.agent().version();
		}
	}

	private class JsObject {
		@JavascriptInterface
		public void queryWordsWithPosition(String str) {
			YLog.d("TAG", "queryWordsWithPosition()");
			QueryWordsTask task = new QueryWordsTask(webView);
			task.execute(str);
		}
		
		@JavascriptInterface
		public String queryWordNative(String word, float x, float y) {
			YLog.d(this, "query word " + word);
			if (StringUtils.isEmpty(word)) {
				return "";
			}
			float fx = x * (Env.agent().screenWidth());
			float fy = y * (Env.agent().screenHeight());
			QuickQueryService.QuickQueryType type = QuickQueryService.QuickQueryType.CLICK_REQ_POPUP;
			QuickQueryService.show(SingleWebViewAcitivity.this, word, (int) fx, (int) fy,
					type);
			return null;
		}

		@JavascriptInterface
		public String closeNativeQueryWord() {
			YLog.d("TAG", "closeNativeQueryWord()");
			QuickQueryService.close(SingleWebViewAcitivity.this);
			return null;
		}

		// 分享
		@JavascriptInterface
		public void share(String type, String imgUrl, String link,
				String content, String title) {
			// Arguments go straight to Util.share in the page's order.
			Util.share(SingleWebViewAcitivity.this, type, imgUrl, link,
					content, title);
		}
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		// Delegates to the chrome client, which restores the WebView and clears mCustomView.
		webChromeClient.onHideCustomView();
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Downloads are handed to another app through ACTION_VIEW. If no app can open the URL, a
		// short toast shows the link error text followed by the URL.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.link_error) + url,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getControllerId() {
		return "SingleWebViewAcitivity";
	}
}
