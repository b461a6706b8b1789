/*
 * Shows the professional translation web page in a WebView, with its own download, offline and
 * back-navigation handling. When the page starts a download whose URL carries the
 * downloadFileOrder method, the listener rewrites the app cookies and attaches the site cookie
 * only if the URL host matches the expected site. It then queues the file with the system download
 * manager, and the static receiver shows the saved file name when the download completes. While
 * offline, each request the client intercepts gets a bundled error page instead. Back and home
 * presses check the page URL for backnote markers and may show an order warning instead of
 * leaving.
 */
package com.youdao.mdict.webapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.common.Utils;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.mdict.ydk.DictHandlerCallback;
import com.youdao.mdict.ydk.ajax.AjaxRequest;
import com.youdao.ysdk.network.FetchImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 专业翻译
 */
public class ProTranslateActivity extends WebAppBaseActivity {

    private static final String TAG = "ProTranslateActivity";
    private View mNetworkTips;
    private WebView mWebView;

    /**
     * Translation directions, each carrying the string that typeName() returns.
     */
    public enum TranslateType {
        AUTO("auto"),               // 自动转换
        ZH_EN("zh_en"),             // 中译英
        EN_ZH("en_zh");             // 英译中

        String typeName;

        TranslateType(String typeName) {
            this.typeName = typeName;
        }

        public String typeName() {
            return typeName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_professional_translate);
        mNetworkTips = findViewById(R.id.message_layout);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Rewrites the app's session cookies into the WebView cookie store before the
                // cookie is read below.
                WebAppCookieManager.resetCookiesInWebView(mWebView);
                String cookie = CookieManager.getInstance().getCookie(DictSetting.PRO_TRANSLATE);

                // In debug mode the test site's cookie replaces the production one.
                if (DictSetting.debugMode) {
                    cookie = CookieManager.getInstance().getCookie(DictSetting.PRO_TRANSLATE_TEST);
                }
                // The cookie is dropped unless the download URL's host equals the current mode's
                // site host, ignoring case. A null URL or a URL without a host also gets a null
                // cookie.
                String host = url == null ? null : Uri.parse(url).getHost();
                String expectedHost = Uri.parse(DictSetting.debugMode
                        ? DictSetting.PRO_TRANSLATE_TEST : DictSetting.PRO_TRANSLATE).getHost();
                if (host == null || !host.equalsIgnoreCase(expectedHost)) {
                    cookie = null;
                }
                // Only order-file downloads are handled; any other download the page starts is
                // ignored.
                if (url != null && url.contains("method=downloadFileOrder")) {
                    downloadFile(url, userAgent, contentDisposition, mimetype, cookie);
                }
            }
        });
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    /**
     * Returning null means the base class creates no JS SDK manager for this page.
     */
    @Override
    protected HandlerCallback getCallback() {
        return null;
    }

    @Override
    protected void initWebView() {
        // The base class calls this last, so this client replaces any translation-injection client
        // set before it.
        mWebView.setWebViewClient(new ProTranslateWebViewClient());
    }

    /**
     * Returning false makes the base class apply its default settings, including JavaScript and
     * the user-agent suffix from the options.
     */
    @Override
    protected boolean initWebSettings() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void configActionbar() {

    }

    /**
     * Passes its image fetcher and ajax request straight to the parent and adds no behaviour.
     */
    class ProDictHandlerCallback extends DictHandlerCallback {
        public ProDictHandlerCallback(FetchImage fetchImage, AjaxRequest ajaxRequest) {
            super(fetchImage, ajaxRequest);
        }
    }

    class ProTranslateWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // With no network, every intercepted resource is answered with the bundled error page.
            // If that asset cannot be opened, resp stays null and the WebView loads the request
            // itself.
            WebResourceResponse resp = null;
            // 无网络时显示本地错误页
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && !NetworkUtils.isNetworkAvailable(ProTranslateActivity.this)) {
                try {
                    InputStream weberror = getAssets().open("android-weberror.html");
                    resp = new WebResourceResponse("text/html", "UTF-8", weberror);
                } catch (IOException e) {
                }
            } else {
                resp = super.shouldInterceptRequest(view, url);
            }
            return resp;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to the dial helper and are consumed. Every other URL returns false, so
            // the WebView loads it normally.
            if (isTelUrl(url)) {
                Utils.call(ProTranslateActivity.this, url);
                return true;
            }
            return false;
        }
    }

    private boolean isTelUrl(String url) {
        return url != null && url.startsWith("tel:");
    }

    @Override
    public void onBackPressed() {
        // The native word lookup is closed first and the field cleared, so a later press does not
        // close it again.
        if (mTransInterface != null) {
            mTransInterface.closeNativeQueryWord();
            mTransInterface = null;
        }
        // With history, a URL carrying #backnote=1 asks for confirmation before going back; other
        // URLs go back at once. Without history, #backnote=1 shows the tip and keeps the activity
        // open.
        if (mWebOptions.shouldOverrideGoBack) {
            String url = mWebView.getUrl();
            if (getWebView().canGoBack()) {
                if (url != null && url.contains("#backnote=1")) {
                    Utils.showTipsDialog(this, getString(R.string.warm_prompt),
                            getString(R.string.order_tips),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getWebView().goBack();
                                }
                            });
                } else {
                    getWebView().goBack();
                }
                return;
            } else {
                if (url != null && url.contains("#backnote=1")) {
                    Utils.showTipsDialog(this, getString(R.string.warm_prompt),
                            getString(R.string.order_tips), true);
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // Home shows the order tip for #backnote=1 or #backnote=2. Otherwise it finishes directly,
        // skipping the web-history stepping done by back, and always reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            String url = mWebView.getUrl();
            if ((url != null && url.contains("#backnote=1")) || (url != null && url.contains("#backnote=2"))){
                Utils.showTipsDialog(this, getString(R.string.warm_prompt),
                        getString(R.string.order_tips), true);
            } else {
                finish();
            }
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Queues the file into DictApp/ProTranslate in public external storage, named from
     * Content-Disposition, and forwards the cookie, user agent and content headers. A notification
     * is shown while downloading and after completion. Without a DownloadManager, the URL is
     * handed to another app through ACTION_VIEW.
     */
    public void downloadFile(String url, String userAgent, String contentDisposition,
                             String mimetype, String cookie) {

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && dm != null) {
            String result = getAttachmentFileName(contentDisposition);
            Uri uri = Uri.parse(url);
            DownloadManager.Request req = new DownloadManager.Request(uri);
            req.setMimeType(mimetype);
            String filePath = "DictApp/ProTranslate";
            req.setDestinationInExternalPublicDir(filePath, result);
            req.setVisibleInDownloadsUi(true);
            req.addRequestHeader("Cookie", cookie);
            req.addRequestHeader("User-Agent", userAgent);
            req.addRequestHeader("Content-Type", mimetype);
            req.addRequestHeader("Content-Disposition", contentDisposition);
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setDescription("Attachment");
            req.setTitle(result);
            req.allowScanningByMediaScanner();
            dm.enqueue(req);
            Toast.makeText(this, getString(R.string.download_file_tips, result), Toast.LENGTH_SHORT).show();
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Takes the text after the first '=' in the second ';' segment and strips spaces and quotes.
     * For example, attachment; filename="report.pdf" gives report.pdf. The result falls back to
     * unknown-file when there is no ';' or that segment has no '='.
     */
    private String getAttachmentFileName(String contentDisposition) {
        String fileName = "unknown-file";
        if (contentDisposition != null && contentDisposition.contains(";") && contentDisposition.split(";")[1].contains("=")) {
            fileName = contentDisposition.split(";")[1].split("=")[1].trim().replace("\"", "");
        }
        return fileName;
    }

    /**
     * Handles download-complete broadcasts by looking up the finished download by id and showing a
     * toast with its local file name.
     */
    public static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // A missing id extra becomes 0, which then simply matches no row.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    query.setFilterById(downloadId);
                    Cursor c = dm.query(query);
                    if (c != null && c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        String filename = c.getString(columnIndex);
                        // An empty local path shows no toast.
                        if (!TextUtils.isEmpty(filename)) {
                            File file = new File(filename);
                            Toast.makeText(context,
                                    context.getString(R.string.download_file_success_tips, file.getName()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }
}
