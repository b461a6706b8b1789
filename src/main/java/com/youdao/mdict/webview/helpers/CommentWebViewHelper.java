/*
 * Comment-page WebView helper that registers an ArticleCommentJSInterface as "YDNATIVE". It
 * forwards comment request results back to the page as YDWEB calls, and turns send, edit and login
 * events into Messages for the owner's Handler. Strings sent to the page go inside single-quoted
 * JS literals, so they are escaped first.
 */
package com.youdao.mdict.webview.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.youdao.mdict.implement.CommentRequestImpl;
import com.youdao.mdict.webview.interfaces.ArticleCommentJSInterface;

public class CommentWebViewHelper extends BaseWebViewHelper implements ArticleCommentJSInterface.OnCommentListener{
	private int mCommentsNum = 0;
	public CommentWebViewHelper(WebView wv, String modelUrl,
			boolean injectTransJs, Handler uiHandler, Context context) {
		super(wv, modelUrl, injectTransJs, uiHandler, context);
	}
	
	@Override
	protected void init(boolean injectTransJs) {
		super.init(injectTransJs);
    	injectJSInterface();
	}
	
    private String escapeJSString(String str) {
    	// Backslashes are doubled first, so the backslashes added by later replacements are not
    	// doubled again. For example, it's becomes it\'s and a newline becomes \n. U+2028 and
    	// U+2029 are escaped because they end a line inside a JS string literal.
    	return str == null ? null : str.replace("\\", "\\\\").replace("'", "\\'")
    			.replace("\n", "\\n").replace("\r", "\\r")
    			.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
    
    private CommentRequestImpl.OnCommentRequestListener newOnCommentRequestListener() {
    	return new CommentRequestImpl.OnCommentRequestListener(){

			@Override
			public void onCommentsRecieved(String content) {
				if(content != null) {
					performJs("YDWEB.onCommentsRecieved('" + escapeJSString(content) + "')");
				}
			}

			@Override
			public void onTopCommentsRecieved(String content) {
				if(content != null) {
					performJs("YDWEB.onTopCommentsRecieved('" + escapeJSString(content) + "')");
				}
			}

			@Override
			public void onCommentsQueryFailed() {
				performJs("YDWEB.onCommentsQueryFailed()");
			}

			@Override
			public void onTopCommentsQueryFailed() {
				performJs("YDWEB.onTopCommentsQueryFailed()");
			}

			@Override
			public void onSendCommentDone(String content) {
				// Sends a toast (code 101), then codes 102, 103, 107, 104 and 108, all with zero
				// delay; the Handler receives them in exactly this order.
				showToast("评论成功");
				Message message = obtainMessage();
				message.what = 102;
				sendUIMessage(message, 0);
				message = obtainMessage();
				message.what = 103;
				sendUIMessage(message, 0);
				message = obtainMessage();
				message.what = 107;
				sendUIMessage(message, 0);
                message = obtainMessage();
				message.what = 104;
				sendUIMessage(message, 0);
				message = obtainMessage();
				message.what = 108;
				sendUIMessage(message, 0);
			}

			@Override
			public void onSendCommentFailed() {
				// On failure only code 107 and a toast are sent, without the follow-up codes sent
				// on success.
				Message message = obtainMessage();
				message.what = 107;
				sendUIMessage(message, 0);
				showToast("评论失败，请检查网络");
			}

			@Override
			public void onActCommentDone(boolean isLike) {
				performJs("YDWEB.onActCommentDone(" + (isLike ? "true" : "false") + ")");
			}

			@Override
			public void onActCommentFailed(String msg) {
				showToast("点赞失败，请检查网络");
				if(msg != null) {
					performJs("YDWEB.onActCommentFailed('" + escapeJSString(msg) + "')");
				}
			}

			@Override
			public void onNeedLogin() {
				needLoginBeforeComment();
			}};
    }
    
    /**
     * Left without an initializer because injectJSInterface sets it while the super constructor
     * runs. An initializer would run afterwards and reset it to null.
     */
    private ArticleCommentJSInterface mInterface;
    private void injectJSInterface() {
        if(getWebView() != null) {
        	mInterface = new ArticleCommentJSInterface(getContext(), this, getDataProvider(), newOnCommentRequestListener());
        	mInterface.setOnCommentListener(this);
        	getWebView().addJavascriptInterface(mInterface, "YDNATIVE");
        }
    }
    
    public void loadComments(long ts) {
    	if(mInterface != null) {
			// The timestamp is passed as a decimal string, e.g. 1700 becomes "1700", before the
			// page is asked to load comments.
			mInterface.updateItem("" + ts);
			performJs("YDWEB.loadComments()");
		}
	}
    
    public void commitComment(String content, int top) {
    	if(mInterface != null) {
			Message message = obtainMessage();
			// Code 106 is posted before the request starts, so the Handler sees it ahead of any
			// result messages.
			message.what = 106;
			sendUIMessage(message, 0);
			mInterface.commitComment(content, top);
		}
	}
    
    public void updateCommentsNum(int num) {
    	mCommentsNum = num;
    }
    
	/**
	 * Same sequence as a successful send through the request listener, but without codes 107 and
	 * 108.
	 */
	public void onCommentDone() {
		showToast("评论成功");
		Message message = obtainMessage();
		message.what = 102;
		sendUIMessage(message, 0);
		message = obtainMessage();
		message.what = 103;
		sendUIMessage(message, 0);
        message = obtainMessage();
		message.what = 104;
		sendUIMessage(message, 0);
	}

	@Override
	public void editComment(int top, String name) {
		Message message = obtainMessage();
		message.what = 100;
		message.obj = name;
		message.arg1 = top;
		sendUIMessage(message, 0);
	}

	@Override
	public int getCommentsNum() {
		return mCommentsNum;
	}

	@Override
	public void needLoginBeforeComment() {
		Message msg = obtainMessage();
		msg.what = 105;
		sendUIMessage(msg, 0);
	}

}
