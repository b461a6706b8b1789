/*
 * Hosts a WebView that loads one of two fixed web pages, chosen by a type integer passed through
 * the fragment arguments, and swaps it for a no-network widget when loading fails. The host
 * activity must implement WebViewEventListener, and page start and finish are passed on to it and
 * to the inherited visibility helper. A load error sets a flag that keeps the WebView hidden when
 * the page later finishes. The widget's reload button clears that flag and loads the same page
 * again, but only if the network is available. Links tapped inside the page are handled by the app
 * instead of the WebView.
 */
package com.youdao.vocabulary.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.vocabulary.ui.VocabularyListActivity;

public class VocabCreateIntroFragment extends BaseWebAppFragment implements NoNetworkWidget.OnNoNetworkWidgetCallback {

    private WebView mWebView;
    private NoNetworkWidget mNoNetworkWidget;

    private WebViewEventListener mListener;

    /**
     * Page selector read from the arguments in onCreate. It stays 0, the intro page, when no
     * arguments were set, and any value other than the two constants loads a blank page.
     */
    private int mWebType;

    /**
     * 根据不同网页加载业务，下面字段用来做区分，如果扩展可以接着增加，要保持按顺序递增
     */
    public static final int WEB_TYPE_CREATE_INTRO = 0;
    public static final int WEB_TYPE_CONTRIBUTE = 1;

    /**
     * Set by onReceivedError and cleared only by a reload request made while online. While it is
     * true, onPageFinished leaves the WebView hidden and the no-network widget shown.
     */
    private boolean mReceivedError = false;
    private static final String WEB_TYPE = "web_type";

    /**
     * 外部通过此方法创建fragment
     */
    public static VocabCreateIntroFragment newInstance(int type) {
        // The type is stored in the arguments bundle under WEB_TYPE and read back in onCreate, so
        // it survives when the fragment is recreated.
        VocabCreateIntroFragment fragment = new VocabCreateIntroFragment();
        Bundle args = new Bundle();
        args.putInt(WEB_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws a RuntimeException when the host activity does not implement
        // WebViewEventListener, so the page callbacks always have a listener while the fragment is
        // attached.
        super.onAttach(activity);
        if (activity instanceof WebViewEventListener) {
            mListener = (WebViewEventListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement WebViewEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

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
        return R.layout.fragment_vocab_create_intro;
    }

    @Override
    protected void initViews(View rootView) {
        // The custom client is installed here, before setupWebView issues a load from
        // onViewCreated.
        mWebView = (WebView) rootView.findViewById(R.id.web_vocab);
        mWebView.setWebViewClient(new MyWebViewClient());

        mNoNetworkWidget = (NoNetworkWidget) rootView.findViewById(R.id.no_network_view);
        mNoNetworkWidget.setCallback(this);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWebType = getArguments().getInt(WEB_TYPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewUtil.destroy(getActivity(), mWebView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView();
    }

    @Override
    public void onReloadBtnClick() {
        // Offline, only a toast is shown and the error state is kept. Online, the error flag is
        // reset before reloading, so the finished page can become visible again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DictToast.show(getActivity(), getResources().getString(R.string.vocab_network_request));
        } else {
            mReceivedError = false;
            setupWebView();
        }
    }

    private void setupWebView() {
        // Example: type 1 loads the notice page, while type 5 falls to the default branch and
        // loads about:blank.
        switch (mWebType) {
            case WEB_TYPE_CREATE_INTRO:
                mWebView.loadUrl("https://c.vendor.example/market/word_list/page_intro.html");
                break;
            case WEB_TYPE_CONTRIBUTE:
                mWebView.loadUrl("https://c.vendor.example/market/word_list/page_notice.html");
                break;
            default:
                mWebView.loadUrl("about:blank");
        }
    }

    private class MyWebViewClient extends DictBaseWebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mReceivedError = true;
            mWebView.setVisibility(View.GONE);
            mNoNetworkWidget.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = getActivity();
            if (activity != null) {
                if (UrlUtils.isVocabShareLink(url)) {
                    Uri uri = Uri.parse(url);
                    String dictId = uri.getQueryParameter("dictname");
                    VocabularyListActivity.startVocabularyListActivityById(activity,
                            dictId, "from_recommend");
                } else {
                    DictIntercepters.get(DictIntercepters.TYPE.FULL)
                            .intercept(view, url, "from_infoline");
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mListener != null) {
                mListener.onPageStarted();
            }
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can also fire after a failed load. The error check keeps the widget
            // on screen in that case instead of showing the broken page.
            super.onPageFinished(view, url);
            if (!mReceivedError) {
                mWebView.setVisibility(View.VISIBLE);
                mNoNetworkWidget.hide();
            }
            if (mListener != null) {
                mListener.onPageFinished();
            }
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        }
    }

    public interface WebViewEventListener {
        void onPageFinished();

        void onPageStarted();
    }
}
