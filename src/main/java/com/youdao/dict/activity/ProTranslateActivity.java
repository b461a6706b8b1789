/*
 * Hosts the professional-translation web app in a WebView and handles what the page cannot do
 * itself: file downloads, phone links and leaving the page. initViews wires a download listener
 * that sends order-file URLs to downloadFile, which queues them with the system DownloadManager.
 * The static DownloadReceiver later shows a toast naming the saved file when a download completes.
 * onViewCreated installs ProTranslateWebViewClient, whose mOnPageFinished flag, set by the page
 * start and finish callbacks, decides how link clicks are routed. Back and the toolbar home button
 * look for a #backnote marker in the page URL and show an order warning dialog instead of leaving
 * when it is present.
 */
package com.youdao.dict.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKWebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProTranslateActivity extends BaseWebAppActivity{
    private static final String TAG = ProTranslateActivity.class.getSimpleName();
    /**
     * Null until initViews runs; initWebView, getWebView and the download listener all depend on
     * it being set there.
     */
    private WebView mWebView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_professional_translate;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        initWebView();
    }

    @Override
    protected void initViews() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Cookies are refreshed before they are read so the download request carries the
                // current cookie for the translation site; in debug mode the test site's cookie is
                // read instead.
                DictCookieManager.getInstance().resetCookie(mWebView);
                String cookie = CookieManager.getInstance().getCookie
                        (DictSetting.PRO_TRANSLATE);
                if(DictSetting.debugMode){
                    cookie = CookieManager.getInstance().getCookie
                            (DictSetting.PRO_TRANSLATE_TEST);
                }
                // The cookie is passed on only when the download URL's host equals the configured
                // site's host, ignoring case; a URL on another host, or a null or hostless URL,
                // gets a null cookie.
                String host = url == null ? null : Uri.parse(url).getHost();
                String expectedHost = Uri.parse(DictSetting.debugMode
                        ? DictSetting.PRO_TRANSLATE_TEST : DictSetting.PRO_TRANSLATE).getHost();
                if(host == null || !host.equalsIgnoreCase(expectedHost)) {
                    cookie = null;
                }
                // Only order-file downloads are handled; any other download the page starts is
                // dropped.
                if(url != null && url.contains("method=downloadFileOrder")) {
                    downloadFile(url, userAgent, contentDisposition, mimetype,
                            cookie);
                }
            }
        });
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        return this;
    }

    protected void initWebView() {
        mWebView.setWebViewClient(new ProTranslateWebViewClient());
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtil.destroy(this, getWebView());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isTelUrl(String url) {
        return url != null && url.startsWith("tel:");
    }

    @Override
    public void onBackPressed() {
        // A native word lookup opened by the page is closed first and the reference cleared, so it
        // is closed only once.
        if (mTransInterface != null) {
            mTransInterface.closeNativeQueryWord();
            mTransInterface = null;
        }

        // When the web options let the page take over back navigation: with history, back steps
        // the WebView back, but a URL carrying #backnote=1 first shows the order warning and goes
        // back only from the dialog's click listener; with no history, the same marker shows the
        // warning and the activity stays open. In every other case the base class handles back.
        if (mWebOptions.shouldOverrideGoBack) {
            String url = mWebView.getUrl();
            if ( getWebView().canGoBack()) {
                if ( url != null && url.contains("#backnote=1") ) {
                    Utils.showTipsDialog(ProTranslateActivity.this, getString(R.string.warm_prompt), getString(R.string.order_tips), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getWebView().goBack();
                        }
                    });
                } else {
                    getWebView().goBack();
                }
                return;
            } else {
                if(url != null && url.contains("#backnote=1")) {
                    Utils.showTipsDialog(ProTranslateActivity.this, getString(R.string.warm_prompt), getString(R.string.order_tips), true);
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            String url = mWebView.getUrl();
            // && binds tighter than ||, so this holds when the URL is non-null and carries
            // #backnote=1 or #backnote=2; unlike back press, marker 2 also counts here. The home
            // click is reported as handled either way.
            if(url != null && url.contains("#backnote=1") || url != null && url.contains("#backnote=2")) {
                Utils.showTipsDialog(ProTranslateActivity.this, getString(R.string.warm_prompt), getString(R.string.order_tips), true);
            } else {
                finish();
            }
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * mOnPageFinished is false from onPageStarted until onPageFinished, which lets
     * shouldOverrideUrlLoading tell navigations made during a load from links followed on a loaded
     * page.
     */
    class ProTranslateWebViewClient extends DictYDKWebViewClient {
        private boolean mOnPageFinished;
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mOnPageFinished = false;
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mOnPageFinished = true;
            mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
            // Cookies are refreshed after every page load as well as before each download.
            DictCookieManager.getInstance().resetCookie(mWebView);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse resourceResponse;
            // While the device has no network, every request reaching this method is answered with
            // the bundled android-weberror.html asset, so the page shows an error screen; if the
            // asset cannot be opened, null is returned and the WebView loads the request itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (!NetworkUtils.isNetworkAvailable(ProTranslateActivity.this)) {
                    resourceResponse = null;
                    try {
                        InputStream connectionIS = ProTranslateActivity.this.getAssets().open("android-weberror.html");
                        resourceResponse = new WebResourceResponse("text/html", "UTF-8", connectionIS);
                    } catch (IOException e) {
                      //ignore
                    }
                    return resourceResponse;
                }
            }
            resourceResponse = super.shouldInterceptRequest(view, url);
            return resourceResponse;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override;
            // Before the current page has finished loading, only app-scheme URLs that UrlUtils can
            // open are taken over; afterwards, tel: links go to Utils.call and other URLs go to
            // the SIMPLE interceptor tagged from_infoline, falling back to the base client only
            // when it reports UNHANDLED.
            if (mOnPageFinished) {
                if (isTelUrl(url)) {
                    Utils.call(ProTranslateActivity.this, url);
                    override = true;
                } else {
                    Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE
                            .SIMPLE).intercept(view, url, "from_infoline");
                    override = (type == Interceptor.Type.UNHANDLED) ?
                            super.shouldOverrideUrlLoading(view, url) : true;
                }
            } else {
                if ( UrlUtils.openAppSchemaUrl(view.getContext(), url) ) {
                    override = true;
                } else {
                    override = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return  override;
        }
    }

    /**
     * Needs API 11 and a DownloadManager service. With both, the file is queued under
     * Youdao/ProTranslate in public external storage, named from Content-Disposition, with the
     * page's cookie, user agent and headers forwarded, a completion notification and a toast
     * naming the file. Without them, the URL is handed to whatever app handles ACTION_VIEW for it.
     */
    public void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, String cookie) {
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && null != dm) {
            String fileName = getAttachmentFileName(contentDisposition);
            Uri source = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(source);
            request.setMimeType(mimetype);
            request.setDestinationInExternalPublicDir("Youdao/ProTranslate", fileName);
            request.setVisibleInDownloadsUi(true);
            request.addRequestHeader("Cookie", cookie);
            request.addRequestHeader("User-Agent", userAgent);
            request.addRequestHeader("Content-Type", mimetype);
            request.addRequestHeader("Content-Disposition", contentDisposition);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDescription("Attachment");
            request.setTitle(fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
            }
            dm.enqueue(request);
            Toast.makeText(this, getString(R.string.download_file_tips, fileName), Toast.LENGTH_SHORT).show();
        } else {
            final Uri source = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, source);
            startActivity(i);
        }
    }

    /**
     *content Disposition demo : attachment; filename=request-18050523612719970559.zip
     */
    private String getAttachmentFileName(String contentDisposition) {
        // Takes the text after the first ';', then the text after its first '='. For "attachment;
        // filename=a/b.zip" that gives "a/b.zip", which File.getName reduces to "b.zip". Empty
        // names, "." and ".." are rejected, and so is a null header or one with no ';'; each of
        // these keeps the default unknown-file.
        String fileName = "unknown-file";
        if(contentDisposition != null){
            if(contentDisposition.contains(";")){
                if(contentDisposition.split(";")[1].contains("=")) {
                    String name = new File(contentDisposition.split(";")[1].split("=")[1]).getName();
                    if (!TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)) {
                        fileName = name;
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * typeName is the lower-case string form of each constant; for example, ZH_EN gives "zh_en".
     */
    public enum TranslateType{
        AUTO("auto"),ZH_EN("zh_en"),EN_ZH("en_zh");
        String typeName;
        TranslateType(String typeName){
            this.typeName = typeName;
        }
        public String typeName(){
            return typeName;
        }
    }

    /**
     * Static, with a public no-argument constructor, so Android can create it on its own without
     * an activity instance.
     */
    public static class DownloadReceiver extends BroadcastReceiver {

        public DownloadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //获取下载完成的文件
                final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The completed download is looked up by the id carried in the broadcast, or 0
                    // if the id is absent. When a row exists and its local file name is non-empty,
                    // that name is shown in a toast.
                    long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    query.setFilterById(reference);
                    Cursor c = dm.query(query);
                    if (c != null && c.moveToFirst()) {
                        String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        if(!TextUtils.isEmpty(filename)) {
                            File file = new File(filename);
                            Toast.makeText(context, context.getString(R.string.download_file_success_tips, file.getName()), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The cursor is closed even when it had no row.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }
}
