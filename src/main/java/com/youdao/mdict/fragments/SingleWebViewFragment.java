/*
 * Fragment that shows one InfolineElement's URL in a WebView. It also handles full-screen custom
 * views such as video: while one is showing, the WebView is hidden. The WebView and its clients
 * are set up in onInitControls, and the page is loaded in onInit. The inner chrome client and the
 * fragment share the custom-view fields, so inCustomView, back handling and onStop can close the
 * overlay. Visibility changes are reported to analytics, and a finished page load hides the host's
 * loading view only while the fragment is visible.
 */
package com.youdao.mdict.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.youdao.dict.R;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.base.InfolineFragment;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.webview.clients.BaseWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleWebViewFragment extends InfolineFragment implements BaseWebViewClient.OnWebLoadListener {

    @ViewId(R.id.webview)
    public WebView mWebView = null;

    private InfolineElement mData;

    private FrameLayout mCustomViewContainer;
    private WebChromeClient mWcc;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * The element is kept only in a field, not in the fragment arguments.
     */
    public static SingleWebViewFragment newInstance(InfolineElement data) {
        SingleWebViewFragment fragment = new SingleWebViewFragment();
        fragment.setData(data);
        return fragment;
    }

    public void setData(InfolineElement data) {
        mData = data;
    }

    public InfolineElement getData() {
        return mData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
    }

    /**
     * Caching is off, so every load goes to the network. JavaScript and DOM storage are on, and
     * zoom is off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private final void setupWebView(WebView webView) {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setBuiltInZoomControls(false);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);

            BaseWebViewClient client = new BaseWebViewClient();
            client.setOnWebLoadListener(this);
            webView.setWebViewClient(client);

            // Kept in mWcc so hideCustomView can call onHideCustomView outside WebView callbacks.
            mWcc = new MyWebChromeClient();

            webView.setWebChromeClient(mWcc);
        }
    }

    /**
     * Shows full-screen custom views (e.g. video) over the activity content.
     */
    public class MyWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        /**
         * Both dimensions are -1, which is MATCH_PARENT, so the container and the custom view fill
         * the activity content.
         */
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(-1, -1);

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is refused at once through its
            // callback, and the current view stays.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mWebView.setVisibility(View.GONE);

            mCustomViewContainer = new FrameLayout(getActivity());
            mCustomViewContainer.setLayoutParams(LayoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(LayoutParameters);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            // The container is added straight to the activity content, on top of the fragment's
            // own layout.
            getActivity().addContentView(mCustomViewContainer, LayoutParameters);
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once and reused on later calls.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Guards against a hide with no view shown, for example one that super or the WebView
            // triggers more than once.
            if (mCustomView == null)
                return;

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            ViewGroup containerParent = (ViewGroup) mCustomViewContainer.getParent();
            if (containerParent != null) {
                containerParent.removeView(mCustomViewContainer);
            }
            // Tells the WebView that its custom view is gone, after the container has been
            // detached.
            mCustomViewCallback.onCustomViewHidden();

            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWcc.onHideCustomView();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inCustomView()) {
            hideCustomView();
        }
    }

    /**
     * Returns true only when it closed a custom view, so a false result leaves back handling to
     * the caller.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (inCustomView()) {
            hideCustomView();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only a fragment that the user can see hides the shared loading view, so an off-screen
        // page finishing does not hide it for the visible one.
        if (this.getUserVisibleHint()) {
            this.hideLoadingView();
        }
    }

    @Override
    protected void onInitControls() {
        setupWebView(mWebView);
    }

    @Override
    protected void onInit() {
        // Loads nothing, leaving the WebView blank, when there is no data, no injected WebView or
        // an empty URL.
        if (mData != null && mWebView != null && !TextUtils.isEmpty(mData.url)) {
            mWebView.loadUrl(mData.url);
        }
    }

    @Override
    public void saveToYNote() {

    }

    @Override
    public void shareSelf() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            DictAnalytics.onResume(this);
        } else {
            // A pause is reported only when data exists. A JSONException is swallowed, so the
            // report carries whatever fields were put before the failure.
            if (mData != null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("style", mData.style);
                    jo.put("infoId", mData.id);
                    jo.put("title", mData.title);
                } catch (JSONException e) {
                }
                DictAnalytics.onPause(this, jo);
            }
        }
    }
}
