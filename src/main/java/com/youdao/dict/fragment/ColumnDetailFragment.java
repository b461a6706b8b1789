/*
 * Shows a page in a WebView inside a web-app fragment and reports page start and finish to an
 * optional listener. newInstance and setNewUrl both pass the URL through convertLocalUrl, which
 * swaps a column detail URL for its native form and then rebuilds it via YDUrl.Builder. The
 * WebView exists only after initViews runs, which is also where MyWebViewClient is attached. That
 * client sends page events back to the fragment, which updates mVisibilityChangeUtil before
 * calling the listener.
 */
package com.youdao.dict.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;

import java.lang.ref.WeakReference;

public class ColumnDetailFragment extends BaseWebAppFragment {

    public interface WebActionListener {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    private WebView mWebView;

    private WebActionListener mWebActionListener;

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_column_detail;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(View v) {
        mWebView = (WebView) v.findViewById(R.id.webview);
        mWebView.setWebViewClient(new MyWebViewClient(this));
    }

    /**
     * The URL is converted before it is stored in the options, so later setNewUrl calls compare
     * like with like.
     */
    public static ColumnDetailFragment newInstance(String url) {
        WebFactory.Options webOptions = new WebFactory.Options(convertLocalUrl(url));
        ColumnDetailFragment fragment = new ColumnDetailFragment();
        WebAppAgent.setOptionToFragment(fragment, webOptions);
        return fragment;
    }

    /**
     * Both callers depend on this one conversion, so setNewUrl can compare its input with
     * mWebOptions.url in the same form.
     */
    private static String convertLocalUrl(String url) {
        String localUrl;
        if(UrlUtils.isColumnDetailUrl(url)) {
            localUrl = UrlUtils.getColumnDetailNative(url);
        } else {
            localUrl = url;
        }
        YDUrl.Builder ydUrlBuilder = new YDUrl.Builder(localUrl);
        String yDUrl = ydUrlBuilder.build().toUrlString(true);
        return yDUrl;
    }

    // 设置新的加载地址， 如果需要新的跳转，则跳转之后返回true
    public boolean setNewUrl(String newUrl) {
        newUrl = convertLocalUrl(newUrl);
        // Returns false without loading when the converted URL equals the current one or when the
        // WebView is not created yet. Clearing history first stops back navigation from returning
        // to the previous page.
        if (!newUrl.equals(mWebOptions.url)) {
            WebView webView = getWebView();
            if (webView != null) {
                webView.clearHistory();
                // Storing the URL before loading makes a repeat call with the same URL a no-op.
                mWebOptions.url = newUrl;
                webView.loadUrl(newUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the fragment weakly so the WebView's client does not keep a destroyed fragment alive;
     * events that arrive after the fragment is collected are dropped.
     */
    private static class MyWebViewClient extends DictBaseWebViewClient {
        private WeakReference<ColumnDetailFragment> mRef;

        public MyWebViewClient(ColumnDetailFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ColumnDetailFragment fragment = mRef.get();
            if (fragment != null) {
                fragment.notifyOnPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ColumnDetailFragment fragment = mRef.get();
            if (fragment != null) {
                fragment.notifyOnPageFinished(view, url);
            }
        }
    }

    private void notifyOnPageStarted(WebView view, String url) {
        mVisibilityChangeUtil.onPageStarted();
        // Reads the field once so the null check and the call use the same listener even if
        // setWebActionListener runs meanwhile.
        WebActionListener l = mWebActionListener;
        if (l != null) {
            l.onPageStarted(view, url);
        }
    }

    private void notifyOnPageFinished(WebView view, String url) {
        mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        WebActionListener l = mWebActionListener;
        if (l != null) {
            l.onPageFinished(view, url);
        }
    }

    public void setWebActionListener(WebActionListener l) {
        mWebActionListener = l;
    }
}
