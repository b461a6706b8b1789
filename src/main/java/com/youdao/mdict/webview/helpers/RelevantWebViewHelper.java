/*
 * Related-articles WebView helper that registers an ArticleVoteJSInterface as "YDNATIVE",
 * remembers whether this instance has voted, and renders by sending JSON to YDWEB.bootstrap. Vote
 * state lives only in this object's fields.
 */
package com.youdao.mdict.webview.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.youdao.mdict.implement.VoteRequestImpl;
import com.youdao.mdict.webview.interfaces.ArticleVoteJSInterface;

public class RelevantWebViewHelper extends BaseWebViewHelper{
	
	public RelevantWebViewHelper(WebView wv, String modelUrl,
			boolean injectTransJs, Handler uiHandler, Context context) {
		super(wv, modelUrl, injectTransJs, uiHandler, context);
	}
	
	@Override
	protected void init(boolean injectTransJs) {
		super.init(injectTransJs);
		injectJSInterface();
	}
    
    private void checkLogin() {
        Message msg = obtainMessage();
        msg.what = 105;
        sendUIMessage(msg, 0);
    }
    
    /**
     * These initializers run after the super constructor. They are read only by listener callbacks
     * that run later.
     */
    private boolean mIsVoted = false;
    private boolean mPositive = false;
    private void injectJSInterface() {
        if(getWebView() != null) {
        	getWebView().addJavascriptInterface(new ArticleVoteJSInterface(getContext(), this, getDataProvider(), new VoteRequestImpl.OnVoteResponseListener() {

				@Override
				public void onFinish(String responseMethod) {
					mIsVoted = true;
					// Only the exact string "true" counts as positive. responseMethod is also
					// inserted unquoted into the JS call, e.g. "false" gives YDWEB.onVoted(false).
					mPositive = "true".equals(responseMethod);
					performJs("YDWEB.onVoted(" + responseMethod +")");
				}

				@Override
				public void onFailed(String message) {
					showToast(message);
					// Same escaping as CommentWebViewHelper.escapeJSString. A null message is
					// concatenated as the text null inside the quotes.
					String escaped = message == null ? null : message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
					performJs("YDWEB.onVoteFailed('" + escaped +"')");
				}

				@Override
				public void onNeedLogin() {
					checkLogin();
				}

				@Override
				public boolean onCheckVoted() {
					// Returning true lets the vote proceed. After a successful vote it returns
					// false and shows a toast naming which kind of vote was cast.
					boolean rst = true;
					if(mIsVoted) {
						String msg = mPositive ? "您已点赞" : "您已点踩";
						showToast(msg);
						rst = false;
					}
					return rst;
				}
        	}), "YDNATIVE");
        }
    }
    
    public void renderRelevant(String jsonStr) {
    	performJs("YDWEB.bootstrap(" + jsonStr+ ")");
    }

}
