package com.youdao.community.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.ydk.CommunityExtraApi;
import com.youdao.community.ydk.CommunityHandlerCallback;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.community.ydk.ICommunityHandler;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;

/**
 * A community page: a WebView that loads the "url" argument and talks to the page through the JS
 * bridge; what the page asks of the host goes to CommunityContext (the app's community adapter).
 */
public class CommunityFragment extends Fragment implements ICommunityHandler {
    private static final int REQUEST_CODE_LOGIN = 1;

    private WebView mWebView;
    private CommunityYDKManager mYdkManager;
    private CommunityHandlerCallback mHandlerCallback;
    private Message mShareMessage;
    private Message mLoginMessage;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CommunityContext.getInstance().configWebView(mWebView);
        mYdkManager = new CommunityYDKManager(inflater.getContext(), new CommunityExtraApi(this), mWebView);
        mHandlerCallback = new CommunityHandlerCallback(this, mYdkManager, this);
        mYdkManager.setHandlerCallback(mHandlerCallback);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CommunityContext.getInstance().shouldOverrideUrlLoading(view, url, Uri.parse(url).getScheme());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CommunityContext.getInstance().onPageFinished(view, url, null);
            }
        });
        String url = getArguments() == null ? null : getArguments().getString(CommunityContext.Params.URL);
        if (!TextUtils.isEmpty(url)) {
            CommunityContext.getInstance().synCookies(mWebView, url);
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mYdkManager != null) {
            mYdkManager.onPageVisibilityChange(hidden);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommunityContext.REQUEST_CODE_SHARE && mShareMessage != null) {
            CommunityContext.getInstance().onShareResult(data, mYdkManager, mShareMessage, null, null, null);
            mShareMessage = null;
        } else if (requestCode == REQUEST_CODE_LOGIN && mLoginMessage != null) {
            mYdkManager.responseLogin(mLoginMessage, mHandlerCallback.getUserInfo());
            mLoginMessage = null;
        } else {
            CommunityContext.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (mYdkManager != null) {
            mYdkManager.onDestroy();
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    private void answerError(Message message) {
        if (mYdkManager != null) {
            mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
        }
    }

    @Override
    public void share(Message respMsg, ShareInfo shareInfo) {
        if (getActivity() == null) {
            answerError(respMsg);
            return;
        }
        mShareMessage = respMsg;
        CommunityContext.getInstance().share(getActivity(), CommunityContext.REQUEST_CODE_SHARE, shareInfo);
    }

    @Override
    public void chooseImage(Message respMsg) {
        // Picking images is not offered on this page.
        answerError(respMsg);
    }

    @Override
    public boolean startRecord() {
        return false;
    }

    @Override
    public boolean stopRecord() {
        return false;
    }

    @Override
    public boolean playVoice(String url, float currentTime, String poster, String link, JsonObject options) {
        return getActivity() != null && CommunityContext.getInstance()
                .startVoice(getActivity(), link, currentTime, url, poster, options);
    }

    @Override
    public boolean pauseVoice(String localId) {
        return getActivity() != null && CommunityContext.getInstance().pauseVoice(getActivity(), localId);
    }

    @Override
    public boolean stopVoice(String localId) {
        return getActivity() != null && CommunityContext.getInstance().stopVoice(getActivity(), localId);
    }

    @Override
    public boolean uploadImage(Message respMsg, String localPath) {
        answerError(respMsg);
        return false;
    }

    @Override
    public void login(Message respMsg) {
        if (getActivity() == null) {
            answerError(respMsg);
            return;
        }
        mLoginMessage = respMsg;
        CommunityContext.getInstance().login(getActivity(), REQUEST_CODE_LOGIN, null);
    }

    @Override
    public void postEditor(Message message, String url, String channel) {
        if (getActivity() == null) {
            answerError(message);
            return;
        }
        CommunityContext.getInstance().startPost(getActivity(), CommunityContext.getInstance().getSource(),
                url, channel, 0, null, null);
        mYdkManager.response(message, JsonUtils.makeOkJsonObject());
    }

    @Override
    public void showReplyInfo(int replyCount) {
    }

    @Override
    public void showUC() {
    }

    @Override
    public void showReplyEditor(boolean silence, String topicId, String replyTo, String topicUrl, String title) {
    }

    @Override
    public void showPostDelete(String topicId) {
    }

    @Override
    public void setTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void showChannel() {
    }

    @Override
    public void close(String msg) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
    }

    @Override
    public void setLoadingMore(boolean loading) {
    }
}
