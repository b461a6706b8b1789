/*
 * Fragment counterpart of the web app activity, splitting setup across the fragment lifecycle.
 * onCreate only reads the options. The final onCreateView inflates getLayoutId, lets the subclass
 * find its views, wires the YDK manager and handler, runs the subclass hook and loads the URL. The
 * default handler serves async GET requests from the preload cache. Visibility combines
 * setUserVisibleHint with resume and pause, and the fields created in onCreateView are
 * null-checked in the callbacks that can run before it. Back handling returns a flag instead of
 * finishing anything.
 */
package com.youdao.mdict.webapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;

public abstract class BaseWebAppFragment extends Fragment {

    protected DictYDKManager mYdkManager;

    protected DictYDKHandler mDictYdkHandler;

    protected WebFactory.Options mWebOptions;

    protected TransJsInterface mTransInterface = null;

    protected VisibilityChangeUtil mVisibilityChangeUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebOptions();
    }

    private void setWebOptions() {
        mWebOptions = WebAppAgent.getOptionFromFragment(this);
        if (mWebOptions == null) {
            mWebOptions = new WebFactory.Options(null);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned root to the
        // container.
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root);
        initWeb();
        onViewCreated(savedInstanceState);
        loadOptionUrl();
        return root;
    }

    protected abstract void initViews(View root);

    protected abstract int getLayoutId();

    protected abstract WebView getWebView();

    protected abstract Object getTarget();

    protected abstract void onViewCreated(Bundle savedInstanceState);

    private void initWeb() {
        // getActivity() is expected to be non-null here, since onCreateView runs while the
        // fragment is attached.
        mYdkManager = new DictYDKManager(getActivity().getApplicationContext(),
                getTarget(), getWebView());
        mDictYdkHandler = getHandlerCallback();
        mYdkManager.setHandlerCallback(mDictYdkHandler);

        setWebSettings(getWebView());

        if (mWebOptions.resetCookies) {
            DictCookieManager.getInstance().resetCookie(getWebView());
        }
        if(mWebOptions.hasInjectTransJS){
            getWebView().setWebViewClient(new TransJSWebViewClient());
            addWebViewTransJSInterface();
        }
        mVisibilityChangeUtil = new VisibilityChangeUtil(mYdkManager, getWebView());
    }

    protected DictYDKHandler getHandlerCallback() {
        // The cached handler answers async GET ajax calls from the preload cache before falling
        // back to the network path.
        return new DictYDKHandlerWithCache(this, mYdkManager);
    }

    /**
     * Both fields stay null if onCreateView never ran, since initWeb creates them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDictYdkHandler != null) {
            mDictYdkHandler.onDestroy();
        }
        if (mYdkManager != null) {
            mYdkManager.onDestroy();
        }
    }

    protected void loadOptionUrl() {
        if (mWebOptions.url != null) {
            getWebView().loadUrl(mWebOptions.url);
        }
    }

    protected void setWebSettings(@Nullable WebView wv) {
        if (wv != null) {
            WebSettings webSettings = wv.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    /**
     * Returns true only when it navigated back in the web history; false leaves the back press for
     * the caller to handle.
     */
    public boolean onBackPressed() {
        boolean overrideWebGoBack = false;
        if (mWebOptions.shouldOverrideGoBack && getWebView().canGoBack()) {
            getWebView().goBack();
            overrideWebGoBack = true;
        }
        return overrideWebGoBack;
    }

    protected void addWebViewTransJSInterface(){
        final WebView webView = getWebView();
        if(webView != null) {
            mTransInterface = new TransJsInterface(webView);
            // Uses the hosting activity as the context, not the fragment.
            mTransInterface.setContext(getActivity());
            webView.addJavascriptInterface(mTransInterface, "dict");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDictYdkHandler != null) {
            mDictYdkHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView creates the util, for example by a pager, so the
        // early call is dropped.
        if (mVisibilityChangeUtil != null) {
            mVisibilityChangeUtil.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVisibilityChangeUtil != null) {
            // Reports the stored hint rather than true, so a resumed fragment that a pager keeps
            // hidden is still reported as hidden.
            mVisibilityChangeUtil.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVisibilityChangeUtil != null) {
            // Pausing always reports hidden, whatever the hint is.
            mVisibilityChangeUtil.setUserVisibleHint(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any quick-query popup when the fragment stops.
        QuickQueryService.close(getContext());
    }
}
