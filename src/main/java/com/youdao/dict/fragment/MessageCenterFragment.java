/*
 * Shows a message-center web page in a WebView. It exposes three JS bridge calls to the page: show
 * the reply editor, hide it, and mark messages read. Each call forwards to a ReplyEditorAction
 * supplied by the host. The page URL comes from saved state or the fragment arguments under
 * PARAMS_URL and is saved again, so a recreated fragment reopens the same start page. Links
 * clicked inside the page get message-center column parameters and are routed through the full
 * interceptor, and page views of matching pages are recorded. Page start, page finish and
 * visibility changes are passed on to the base class's visibility helper and bridge manager.
 */
package com.youdao.dict.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.DictBaseWebViewClient;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;

import java.lang.ref.WeakReference;

public class MessageCenterFragment extends BaseWebAppFragment {

    /**
     * Bridge target returned by getTarget; each annotated method returns a handler that answers
     * the page's message with an ok or error JSON object.
     */
    private static class JSExtraApi {

        /**
         * Held weakly so the bridge does not keep the host's action alive; once it is collected,
         * the handlers behave as if none had been set.
         */
        private WeakReference<ReplyEditorAction> mReplyEditorAction;

        public void setReplyEditorAction(ReplyEditorAction replyEditorAction) {
            mReplyEditorAction = new WeakReference<ReplyEditorAction>(replyEditorAction);
        }

        // 展现回复弹窗
        @JsBridgeInterface
        public BaseJsHandler showReplyEditor() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    ReplyEditorAction replyEditorAction = getReplyEditorAction();
                    // With no action set, this handler sends no response at all, unlike the hide
                    // and read handlers, which answer with an error.
                    if(replyEditorAction != null) {
                        // Both fields are optional and default to null, and null values are passed
                        // on to the action unchanged.
                        String url = YDKMsgUtils.optString(message, "url", null);
                        String user = YDKMsgUtils.optString(message, "user", null);
                        if(replyEditorAction.showReplyEditor(url, user)) {
                            mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                        } else {
                            mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                        }
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler hideReplyEditor() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    ReplyEditorAction replyEditorAction = getReplyEditorAction();
                    // An error is returned both when no action exists and when the action reports
                    // that hiding failed.
                    if(replyEditorAction != null && replyEditorAction.hideReplyEditor()) {
                        mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                    } else {
                        mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                    }
                }
            };
        }

        // 去掉红点
        @JsBridgeInterface
        public BaseJsHandler messageRead() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    ReplyEditorAction replyEditorAction = getReplyEditorAction();
                    if(replyEditorAction != null) {
                        // The boolean from messageRead is not checked; ok is sent whenever an
                        // action exists.
                        replyEditorAction.messageRead();
                        mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                    } else {
                        mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                    }
                }
            };
        }

        private ReplyEditorAction getReplyEditorAction() {
            // Null when no action was ever set or the referent has been collected.
            return mReplyEditorAction == null ? null : mReplyEditorAction.get();
        }
    }

    public static final String PARAMS_URL = "params_url";
    private JSExtraApi mJSExtraApi = new JSExtraApi();

    @Override
    protected WebView getWebView() {
        return mWebview;
    }

    @Override
    protected Object getTarget() {
        return mJSExtraApi;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_center;
    }

    private WebView mWebview;
    @Override
    protected void initViews(View v) {
        mWebview = (WebView) v.findViewById(R.id.webview);
        mWebview.setWebViewClient(new MWebViewClient());
    }

    private String mUrl;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // A fresh instance reads the URL from its arguments; a recreated one uses the value stored
        // by onSaveInstanceState.
        if(savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        mUrl = savedInstanceState.getString(PARAMS_URL);
        getWebView().loadUrl(mUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the initial URL, not the page the user later navigated to, so recreation restarts
        // at the start page.
        outState.putString(PARAMS_URL, mUrl);
    }

    public void setReplyEditorAction(ReplyEditorAction replyEditorAction) {
        mJSExtraApi.setReplyEditorAction(replyEditorAction);
    }

    public static interface ReplyEditorAction {
        boolean showReplyEditor(String url, String user);
        boolean hideReplyEditor();
        boolean messageRead();
    }

    private class MWebViewClient extends DictBaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // interceptor: Full Mode
                url = UrlUtils.appendParamForColumn(url, "message_center", "message_center");
                Interceptor interceptor = DictIntercepters.get(DictIntercepters.TYPE.FULL);
                // True stops the WebView's own load only when the interceptor handled the link; on
                // UNHANDLED the WebView loads the URL it was originally given, without the added
                // parameters.
                return interceptor.intercept(view, url, "from_message_center") != Interceptor.Type.UNHANDLED;
            } finally {
                // page view statistics
                if (UrlUtils.isSeeTheWorld(url)) {
                    Stats.doSwPageViewStatistics(url, "message_center", null, null, null, 0L);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Passes the fragment's current user-visible hint, so the helper knows whether the
            // finished page is on screen.
            mVisibilityChangeUtil.onPageFinished(getUserVisibleHint());
        }

    }

    /**
     * Forwards visibility to the bridge manager, which relays it to the page.
     */
    public void onPageVisibilityChange(boolean isVisibleToUser){
        mYdkManager.onPageVisibilityChange(isVisibleToUser);
    }

}
