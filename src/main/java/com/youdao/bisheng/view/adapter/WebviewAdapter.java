/*
 * Single-page adapter whose only view holds a video controller and a WebView. The view is built on
 * the first getView call and returned from the cache on every later call. When a url is given, the
 * WebView is configured, gets Chrome and page clients plus two JavaScript bridges, has its cookies
 * reset, and loads the url. With no url, the controller goes straight to full screen. Most of the
 * public forwarding methods use the cached views without null checks, so they need getView to have
 * run first.
 */
package com.youdao.bisheng.view.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.youdao.bisheng.activity.OnlineVideoActivity;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.VideoControllerView;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.QueryWordsTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;

/**
 * webview的适配器
 */
public class WebviewAdapter extends BaseAdapter {
	private OnlineVideoActivity mContext = null;
	private String url = null;
	private String path = null;
	/**
	 * Built once in getView and returned for every position.
	 */
	private View contentView = null;// 每一页的主界面

	private WebView webView = null;
	private VideoControllerView videoControllerView = null;// 视频控件

	public WebviewAdapter(OnlineVideoActivity context, String url, String path) {
		super();
		this.mContext = context;
		this.url = url;
		this.path = path;
	}

	@Override
	public int getCount() {
		// Always exactly one page, so position is ignored elsewhere.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_online_video_item, null);
			videoControllerView = (VideoControllerView) contentView.findViewById(R.id.video_controller);
			// The controller gets its play path before the WebView is set up, whether or not a url
			// exists.
			videoControllerView.initPlayParams(path);
			webView = (WebView) contentView.findViewById(R.id.webview);
			if (!TextUtils.isEmpty(url)) {
				WebSettings settings = webView.getSettings();
				setupWebSettings(settings);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

				WebChromeClient wcc = new MyWebChromeClient();
				if (wcc != null) {
					webView.setWebChromeClient(wcc);
				}
				WebViewClient wvc = new MyWebViewClient();
				if (wvc != null) {
					webView.setWebViewClient(wvc);
				}
				webView.setDownloadListener(mContext);
				// Pages reach the two bridges under the JavaScript names YoudaoDictAndroid and
				// dict.
				webView.addJavascriptInterface(new CommonJavascriptInterface(), "YoudaoDictAndroid");
				webView.addJavascriptInterface(new JsObject(), "dict");
				DictCookieManager.getInstance().resetCookie(webView);

				webView.loadUrl(url);
			} else {
				videoControllerView.switchFullScreen();
			}
		}

		return contentView;
	}

	/**
	 * Cookies are reset before every load, as in the first load. Does nothing before getView has
	 * built the WebView.
	 */
	public void loadResetUrl(String url) {
		if (webView != null) {
			DictCookieManager.getInstance().resetCookie(webView);
			webView.loadUrl(url);
		}
	}

	/**
	 * Requires getView to have run, since webView is dereferenced directly. The same holds for the
	 * controller methods below, except doPlayerStart.
	 */
	public void hideWebview() {
		webView.setVisibility(View.GONE);
	}

	public void showWebview() {
		webView.setVisibility(View.VISIBLE);
	}

	public void removeMessage() {
		videoControllerView.removeMessage();
	}

	public void setVideoHeight(boolean flag) {
		videoControllerView.setVideoHeight(flag);
	}

	public void switchFullScreen() {
		videoControllerView.switchFullScreen();
	}

	public void doPlayerStop() {
		videoControllerView.doPlayerStop();
	}

	public void doPlayerStart() {
		if (videoControllerView != null) {
			videoControllerView.doPlayerStart();
		}
	}

	/**
	 * Disables caching, zoom and saved form data. Enabling a wide viewport together with overview
	 * mode makes pages fit the screen width.
	 */
	protected void setupWebSettings(WebSettings settings) {
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setUserAgentString(Configs.DEFAULT_USER_AGENT);
	}

	public class MyWebChromeClient extends WebChromeClient {

		/**
		 * Returning true marks the alert as handled. The page stays blocked until OK calls
		 * result.confirm, and the dialog cannot be cancelled otherwise.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {

			new AlertDialog.Builder(mContext).setTitle(R.string.notice).setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							result.confirm();

						}
					}).setCancelable(false).create().show();

			return true;
		};

	}

	public class MyWebViewClient extends WebViewClient {
		private long startMillis = 0;

		private long errorMillis = 0;
		String trickyUrl;
		boolean isError = false;

		public MyWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			boolean result = true;
			if (url.startsWith("about")) {
				result = false;
			} else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
				if (!url.startsWith("http://maps.google.com/") && !url.startsWith("http://www.youtube.com/")
						&& !url.startsWith("http://market.android.com/")) {
					if (url.contains("&tag=external") || url.contains("?tag=external")) {
						Util.openExternalUrl(mContext, url);
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					Util.openExternalUrl(mContext, url);
				}
			} else {
				Util.openExternalUrl(mContext, url);
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isError = false;
			super.onPageStarted(view, url, favicon);
			// trickyUrl holds the last started url until a successful finish clears it, so
			// starting the same url again before that is reported as an error.
			if (url.equals(trickyUrl)) {
				showError();
			} else if (!isError) {
				mContext.showRefreshingView();
			}
			trickyUrl = url;
			startMillis = SystemClock.uptimeMillis();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A page that finishes within 200 ms of an error is taken as the error page and
			// skipped. For example, an error at 1000 and a finish at 1150 give 150. The initial
			// errorMillis of 0 makes ds large, so the first load proceeds.
			long ds = SystemClock.uptimeMillis() - errorMillis;
			if (ds > 0 && ds < 200 || isError) {

			} else {
				trickyUrl = null;
				mContext.hideRefreshingView();
				view.setVisibility(View.VISIBLE);
				Utils.loadBrowserJS(view);
				long duration = SystemClock.uptimeMillis() - startMillis;
				// Duration is measured from the matching onPageStarted.
				Stats.doWebStatistics(url, duration);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Records the time of the error for the 200 ms window in onPageFinished.
			errorMillis = SystemClock.uptimeMillis();
			mContext.hideRefreshingView();
			showError();
		}

		protected void showError() {
			Toaster.toast(mContext, R.string.web_error);
		}
	}

	class CommonJavascriptInterface {

		@JavascriptInterface
		public void login(String redirectUrl) {
			// The redirect url is stored on the activity before login starts with request code 0.
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.setRedirectUrl(redirectUrl);
			mContext.startActivityForResult(intent, 0);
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
			new QueryWordsTask(webView).execute(str);
		}

		@JavascriptInterface
		public String queryWordNative(String key, float x, float y) {
			YLog.d(this, "query word " + key);

			if (StringUtils.isEmpty(key)) {
				// An empty key returns an empty string. A shown popup returns null instead.
				return "";
			}

			// x and y arrive as fractions of the screen. For example, 0.5 on a width of 1080 gives
			// 540.
			float convertedX = x * Env.agent().screenWidth();
			float convertedY = y * Env.agent().screenHeight();

			QuickQueryService.show(mContext, key, (int) convertedX, (int) convertedY,
					QuickQueryService.QuickQueryType.UNKNOWN_REQ_POPUP);
			return null;
		}

		@JavascriptInterface
		public String closeNativeQueryWord() {
			YLog.d("TAG", "closeNativeQueryWord()");
			QuickQueryService.close(mContext);
			return null;
		}

		@JavascriptInterface
		public void share(String type, String imageUrl, String shareLink, String desc, String title) {
			Util.share(mContext, type, imageUrl, shareLink, desc, title);
		}
	}
}
