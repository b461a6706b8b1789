/*
 * Renders dictionary results into one HTML string by passing them, one dictionary at a time,
 * through a page loaded into an off-screen WebView and collecting the markup the page hands back
 * through a JavaScript bridge. extractDictHtml resets the state and calls fetchBody, which runs a
 * script for the next dictionary; the script calls the bridge's print, which appends the markup
 * and posts fetchBody again. The chain ends in handleHtmlBody, which gives the buffer to the
 * callback when the list runs out or the size cap is hit. A ten-second timer restarts the run if a
 * step gets no reply.
 */
package com.youdao.note.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.dict.DictApplication;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.DictResult;
import com.youdao.dict.updator.UpdatableAssetsManager;

import java.util.HashMap;
import java.util.List;

/**
 * 字典渲染器
 *
 */
public class DictRender {
    /**
     * Cap in chars, since it is compared with StringBuilder lengths: 150 * 1024 = 153600.
     */
    private static final int MAX_CONTENT_LENGTH = 150 * 1024; // 150k

    private static DictRender DR = new DictRender(DictApplication.getInstance(), null);

    private StringBuilder mHtmlBuffer;
    private WebView mWebView;
    private List<DictInfo> mDictList;
    private HashMap<String, DictResult> mDictResultMap;
    /**
     * Index of the next entry in mDictList; it is advanced before each step, so null or empty
     * entries are passed over.
     */
    private int dictIndex = 0;
    /**
     * Restarts the whole run from the first dictionary; it is posted with a 10 s delay after each
     * render step and removed when a run ends or is cancelled.
     */
    private Runnable restartShare = new Runnable() {
        @Override
        public void run() {
            extractDictHtml(mDictList, mDictResultMap);
        }
    };
    private boolean mIsCaneled = false;
    private Handler mHandler;
    private IDictRenderCallBack callback;


    public static interface IDictRenderCallBack {
        public void onRender(String html);
    }

    /**
     * The shared instance is created at class load with a null callback; each call replaces the
     * callback, so only the latest caller gets results.
     */
    public static DictRender getInstance(Context context, IDictRenderCallBack callback) {
        if (DR == null) {
            DR = new DictRender(DictApplication.getInstance(), callback);
        }

        DR.callback = callback;
        return DR;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private DictRender(Context context, IDictRenderCallBack callback) {
        // Bridge methods run on the WebView's JavaScript thread, so print posts its follow-up work
        // to this handler on the constructing thread.
        mHandler = new Handler();
        this.callback = callback;
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log("render", "override url : " + url);
                // Returning true keeps the page from navigating away, so later scripts still find
                // the loaded renderer.
                return true;
            }
        });
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void print(String dictName, String html) {
                // Example: with 150000 chars buffered and a 5000-char result, 155000 > 153600, so
                // the run stops and the buffer so far is delivered without this result.
                if(html != null
                        && mHtmlBuffer.length() + html.length() > MAX_CONTENT_LENGTH) {
                    //first element largest than MAX_LENGTH
                    if(mHtmlBuffer.length() < 10) {
                        mHtmlBuffer.append(html);
                        mHtmlBuffer.delete(MAX_CONTENT_LENGTH, mHtmlBuffer.length());
                    }
                    final String body = String.valueOf(mHtmlBuffer);
                    // fetchBody is not posted on this branch, so the chain ends with this
                    // delivery.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleHtmlBody(body);
                        }
                    });
                } else {
                    // Each dictionary's markup is preceded by a title block with its name when the
                    // name is non-empty.
                    if (!TextUtils.isEmpty(dictName)) {
                        mHtmlBuffer.append(String.format("<div class=\"title grey\">%s</div>", dictName));
                    }
                    log("print", dictName);
                    mHtmlBuffer.append(html);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchBody();
                        }
                    });
                }
            }
        }, "Printer");
        UpdatableAssetsManager manager = UpdatableAssetsManager.getInstance();
        String text = "webfront";
        String baseURL = manager.getBaseURL(text, "index.html");
        String htmlBody = manager.getString(text, "index.html");
        // The page is loaded once per instance; renderResult and the "result" element used by
        // fetchBody come from it.
        mWebView.loadDataWithBaseURL(baseURL, htmlBody, "text/html", "utf-8", "null");
    }

    private void handleHtmlBody(String body) {
        // The timer is removed first so a finished run is not restarted.
        mHandler.removeCallbacks(restartShare);
        callback.onRender(body);
        mHtmlBuffer = null;
    }

    /**
     * Starts a new run from the first dictionary; if either input is null, the callback gets null
     * instead.
     */
    public void extractDictHtml(List<DictInfo> refDictList, HashMap<String, DictResult> resultMap) {
        dictIndex = 0;
        mIsCaneled = false;
        if ((refDictList != null) && (resultMap != null)) {
            mDictResultMap = resultMap;
            mDictList = refDictList;
            mHtmlBuffer = new StringBuilder();
            fetchBody();
        } else if (callback != null) {
            callback.onRender(null);
        }
    }

    public void cancel() {
        mIsCaneled = true;
        mHandler.removeCallbacks(restartShare);
    }

    private void fetchBody() {
        if (mIsCaneled) {
            return;
        }

        if (dictIndex < mDictList.size()) {
            DictInfo di = mDictList.get(dictIndex);
            ++dictIndex;

            if (di == null) {
                fetchBody();
            } else {
                DictResult dr = mDictResultMap.get(di.dictId);
                if (dr != null && dr.getDefinition() != null) {
                    String jsonStr = dr.getDefinition().toString();
                    log("Render", di.dictName);
                    // The script calls renderResult with the dictionary id and the definition
                    // JSON, which is inserted as a JavaScript literal. It then passes the
                    // dictionary name and the result element's inner HTML back through
                    // Printer.print.
                    mWebView.loadUrl(String.format("javascript:window.renderResult(\"%s\",%s,true);" + "Printer.print(\"%s\",document.getElementById(\"result\").innerHTML);",
                            dr.getDictId(), jsonStr, di.dictName));
                    // Removing before posting keeps at most one pending restart.
                    mHandler.removeCallbacks(restartShare);
                    mHandler.postDelayed(restartShare, 10 * 1000);
                } else {
                    fetchBody();
                }
            }
        } else {
            // End of the list: the whole buffer is handed to the callback.
            handleHtmlBody(String.valueOf(mHtmlBuffer));
            return;
        }
    }

    private void log(String tag, String info) {
    }
}
