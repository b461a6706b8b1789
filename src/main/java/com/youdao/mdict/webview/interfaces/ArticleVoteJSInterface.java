/*
 * Forwards votes from a page to VoteRequestImpl, rate-limited to one accepted call per second, and
 * asks the vote listener to prompt for login when no user is logged in.
 */
package com.youdao.mdict.webview.interfaces;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.youdao.mdict.implement.VoteRequestImpl;

public class ArticleVoteJSInterface extends CommentServerInterface {
    private final VoteRequestImpl mVoteImpl;
    /**
     * Set on each accepted vote and cleared one second later by a posted Runnable, so any second
     * vote in that window is ignored, even one for a different id.
     */
    private boolean mIsVoted = false;

    public ArticleVoteJSInterface(Context context, JsPerformer performer,
            DataProvider provider, VoteRequestImpl.OnVoteResponseListener listener) {
        super(context, performer, provider);

        mVoteImpl = new VoteRequestImpl(context, listener);
    }

    @JavascriptInterface
    public void vote(String id, boolean like) {
        if (!mIsVoted) {
            mIsVoted = true;
            // The flag is raised before the login check, so a call made while logged out also
            // blocks further votes for one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsVoted = false;
                }
            }, 1000);
        } else {
            return;
        }

        if (isLogin()) {
            mVoteImpl.vote(PRODUCT_NAME, id, like);
        } else {
            if (mVoteImpl.getListener() != null) {
                mVoteImpl.getListener().onNeedLogin();
            }
        }
    }
}
