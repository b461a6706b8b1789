/*
 * Extracts the HTML of the page shown in a WebView. createInstance enables JavaScript and
 * registers a bridge object under the name "WebViewContentFetcher". fetchWebViewContent then shows
 * a progress dialog, puts a wrapping callback on the bridge and injects a script that calls the
 * bridge back with the markup. The wrapper forwards the body to the caller and hides the dialog.
 * The bridge holds one callback at a time, so starting a second fetch replaces the first one's
 * callback, and cancelling the dialog detaches it so that a late result is dropped.
 */
package com.youdao.note.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youdao.dict.R;

public class WebViewContentFetcher {
    public interface IOnContentFetchedCallBack {
        public void onContentFetched(String body);
    }

    /**
     * Bridge object exposed to page scripts; both methods carry the annotation, so JavaScript can
     * call either of them.
     */
    private static class Interface {
        private IOnContentFetchedCallBack mCallback;

        public Interface(IOnContentFetchedCallBack callback) {
            setCallback(callback);
        }
        
        @JavascriptInterface
        public void fetchWebViewContent(String body) {
            if (mCallback != null) {
                mCallback.onContentFetched(body);
            }
        }

        @JavascriptInterface
        public void setCallback(IOnContentFetchedCallBack callback) {
            mCallback = callback;
        }
    }

    private WebView mWebview;
    private Interface mInterface;
    private ProgressDialog sharingDialog;
    
    /**
     * A null webview still yields an instance, but its fetch calls return at once.
     */
    public static WebViewContentFetcher createInstance(WebView webview) {
        WebViewContentFetcher o= new WebViewContentFetcher();
        o.mWebview = webview;
        o.mInterface = new Interface(null);
        if (webview != null) {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.addJavascriptInterface(o.mInterface, "WebViewContentFetcher");
        }
        return o;
    }

    private WebViewContentFetcher() {}

    public void fetchWebViewContent(final IOnContentFetchedCallBack callback) {
        if (mWebview == null || mInterface == null) {
            return;
        }

        showSharingDialog();
        // Wraps the caller's callback so the dialog is hidden once the body arrives; a null caller
        // callback still hides the dialog.
        mInterface.setCallback(new IOnContentFetchedCallBack() {
            @Override
            public void onContentFetched(String body) {
                if (callback != null) {
                    callback.onContentFetched(body);
                }
                hideSharingDialog();
            }
        });

        // Reading href or src in the DOM returns the resolved absolute URL, so writing it back
        // makes every link absolute in the extracted markup. The element with id "article" is
        // preferred, with the whole body as the fallback.
        String js = "javascript:"
                + "arr=document.querySelectorAll('*[href]');"
                + "for(var a in arr){"
                + "arr[a].href=arr[a].href;};"
                + "arr=document.querySelectorAll('*[src]');"
                + "for(var img in arr){"
                + "arr[img].src=arr[img].src;};"
                + "var article = document.getElementById('article'); "
                + "if(article==null){"
                + "WebViewContentFetcher.fetchWebViewContent(document.body.innerHTML);}"
                + " else {WebViewContentFetcher.fetchWebViewContent(article.innerHTML);}";
        mWebview.loadUrl(js);
    }

    private void showSharingDialog() {
        // A dialog needs an Activity context; without one the fetch still runs, and hiding does
        // nothing.
        if (mWebview == null || !(mWebview.getContext() instanceof Activity)) {
            return;
        }
        if (sharingDialog == null) {
            sharingDialog = new ProgressDialog(mWebview.getContext());
            sharingDialog.setCanceledOnTouchOutside(false);
            sharingDialog.setMessage(mWebview.getContext().getString(R.string.saving_to_ynote));
            // Cancelling detaches the callback but keeps this dialog, so the next fetch reuses it.
            sharingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mInterface != null) {
                        mInterface.setCallback(null);
                    }
                }
            });
        }
        sharingDialog.show();
    }

    private void hideSharingDialog() {
        if (sharingDialog != null) {
            sharingDialog.dismiss();
            // Clearing the field makes the next fetch build a new dialog.
            sharingDialog = null;
        }
    }

}
