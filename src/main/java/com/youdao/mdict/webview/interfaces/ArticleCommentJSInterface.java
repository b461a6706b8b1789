/*
 * Exposes comment operations to a page in a WebView. The page first names the current item, then
 * queries, posts or likes comments for it through a CommentRequestImpl that sends the shared
 * product name; results go to the request listener passed to the constructor. Edit requests, login
 * prompts and the comment count are passed to an OnCommentListener set on this object. Each of
 * those calls does nothing, or returns 0, while no listener is set.
 */
package com.youdao.mdict.webview.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.youdao.mdict.implement.CommentRequestImpl;

public class ArticleCommentJSInterface extends CommentServerInterface {
    private OnCommentListener mCommentListener = null;

    @JavascriptInterface
    public void setOnCommentListener(OnCommentListener listener) {
        mCommentListener = listener;
    }

    private final CommentRequestImpl mCommentImpl;
    /**
     * Stays null until updateItem runs, and every request method sends it as it is, so the page
     * should call updateItem before querying or posting.
     */
    private String mItemName = null;

    public ArticleCommentJSInterface(Context context, JsPerformer performer,
            DataProvider provider, CommentRequestImpl.OnCommentRequestListener listener) {
        super(context, performer, provider);

        mCommentImpl = new CommentRequestImpl(context);
        mCommentImpl.setListener(listener);
    }

    @JavascriptInterface
    public void commitComment(String content, int floor) {
        mCommentImpl.commitComment(PRODUCT_NAME, mItemName, content, floor);
    }

    @JavascriptInterface
    public void updateItem(String item) {
        mItemName = item;
    }

    @JavascriptInterface
    public void queryTopComments() {
        mCommentImpl.queryTopComments(PRODUCT_NAME, mItemName);
    }

    @JavascriptInterface
    public void queryComments(int start, int limit) {
        mCommentImpl.queryComments(PRODUCT_NAME, mItemName, start, limit, true);
    }

    @JavascriptInterface
    public void editComment(int floor, String userId) {
        if (mCommentListener != null) {
            mCommentListener.editComment(floor, userId);
        }
    }

    @JavascriptInterface
    public void actComment(int floor, String act) {
        // Liking needs a logged-in user; otherwise no request is sent and the listener is asked to
        // prompt for login instead.
        if (isLogin()) {
            if (mCommentImpl != null) {
                mCommentImpl.likeComment(PRODUCT_NAME, mItemName, floor, act);
            }
        } else {
            if (mCommentListener != null) {
                mCommentListener.needLoginBeforeComment();
            }
        }
    }

    @JavascriptInterface
    public int getCommentsNum() {
        return mCommentListener != null ?
                mCommentListener.getCommentsNum() : 0;
    }

    /** 评论界面的一些回调 */
    public interface OnCommentListener {
        void editComment(int floor, String userId);
        void needLoginBeforeComment();
        int getCommentsNum();
    }
}
