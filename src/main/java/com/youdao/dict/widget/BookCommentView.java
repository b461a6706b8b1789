/*
 * Shows an inflated panel for writing a comment or a reply with an optional star rating, and
 * submits it to the server. For a logged-out user, showCommentDialog opens LoginActivity.
 * Otherwise it stores the item and reply target and fades the panel in, and when the fade ends it
 * focuses the text field and opens the keyboard. Tapping commit checks the network and the text,
 * builds a CommentItem, hides the panel and passes the item as a message to handler, whose
 * handleMessage sends the request on Daemon's looper. The outcome is posted back to
 * CommentCallback, so onSuccess and onFail run on the view's UI thread.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.youdao.bisheng.activity.PublicAccountActivity;
import com.youdao.bisheng.database.CommentItem;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.DictHttpClient;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BookCommentView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {
    private EditText commentEditText = null;
    private ImageView commentCloseView = null;
    private ImageView commentCommitView = null;
    private LinearLayout ratingBarLayout = null;
    private RatingBar ratingBar = null;
    /**
     * Reply target set by showCommentDialog. An empty toId marks a top-level comment, and that
     * also changes which statistic action is logged.
     */
    private String toId = "";
    private String toName = "";
    private String itemId = null;
    private CommentCallback commentCallback;

    public BookCommentView(Context context) {
        super(context);
    }

    public BookCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The inflated layout must contain these ids. Listeners are attached only after the views
        // have been found.
        commentEditText = (EditText) findViewById(R.id.edit_comment);
        commentCloseView = (ImageView) findViewById(R.id.im_comment_close);
        commentCommitView = (ImageView) findViewById(R.id.im_comment_commit);
        ratingBarLayout = (LinearLayout) findViewById(R.id.lv_ratingbar);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        setListeners();
        super.onFinishInflate();
    }

    private void setListeners() {
        commentCloseView.setOnClickListener(this);
        commentCommitView.setOnClickListener(this);
    }

    public void showCommentDialog(String itemId, String toId, String toName) {
        // The rating is reset to 0 even for a logged-out user, so an unrated comment sends no
        // score.
        ratingBar.setRating(0);
        User user = User.getInstance();
        boolean isLogin = user.isLogin();
        // A logged-out user is sent to the login screen and the panel is left as it was, so the
        // caller has to call showCommentDialog again after login.
        if (!isLogin) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
        } else {
            setVisibility(VISIBLE);
            this.toId = toId;
            this.toName = toName;
            this.itemId = itemId;
            // This view is the animation listener, so onAnimationEnd focuses the text field and
            // shows the keyboard once the fade-in finishes.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_alpha);
            animation.setAnimationListener(this);
            startAnimation(animation);
            if (StringUtils.isEmpty(toId)) {
                StatisticAgent.addAction("comment", "", null);
            } else {
                StatisticAgent.addAction("reply_comment", "", null);
            }
        }
    }

    public void hideCommentDialog() {
        setVisibility(GONE);
        // Clears the draft and hides the keyboard, so reopening the panel starts with an empty
        // field.
        commentEditText.setText("");
        KeyboardUtils.hideSoftKeyboard(getContext(), commentEditText);
    }

    public void setRatingBarVisible(int visibility) {
        ratingBarLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_comment_close:
                hideCommentDialog();
                break;
            case R.id.im_comment_commit:
                // When offline or when the input is blank, it only shows a toast and leaves the
                // panel open with its text.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toaster.toast(getContext(), R.string.bisheng_web_exception_connection_failed);
                    return;
                }
                String content = commentEditText.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    Toaster.toast(getContext(), R.string.input_comment_tip);
                    return;
                }
                // commentCallback is used here without a null check, so setCommentCallback must be
                // called before commit is tapped.
                commentCallback.onShowRefresh();
                CommentItem commentItem = new CommentItem(String.valueOf(System.currentTimeMillis()),
                        itemId, System.currentTimeMillis(), content, User.getInstance()
                                .getUserid(), User.getInstance().getParsedNickname());
                // The float rating is truncated, so 3.5 becomes 3. A score of 0 is left out of the
                // request URL.
                commentItem.setScore((int) ratingBar.getRating());
                commentItem.setToId(toId);
                commentItem.setToName(toName);
                // Sends the item to handler as message 0. The panel is hidden at once, without
                // waiting for the server.
                handler.obtainMessage(0, commentItem).sendToTarget();
                hideCommentDialog();
                break;
        }

    }

    public void setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    /**
     * Runs on the looper from Daemon.looper(). handleMessage ignores msg.what and treats msg.obj
     * as the CommentItem.
     */
    private Handler handler = new Handler(Daemon.looper()) {

        private CommentItem comment = null;

        @Override
        public void handleMessage(Message msg) {
            final CommentItem comment = (CommentItem) msg.obj;
            boolean result = false;
            try {
                // Fills ADD_COMMENT_URL with the URL-encoded sender name and content, then the
                // item id, the toId, and the encoded toName or null when there is no toName.
                String url = String.format(PublicAccountActivity.ADD_COMMENT_URL,
                        URLEncoder.encode(comment.getFromName(), "UTF-8"), URLEncoder.encode(comment.getContent(), "UTF-8"),
                 comment.getItemId(), comment.getToId(), comment.getToName() == null ? null : URLEncoder.encode(comment.getToName(), "UTF-8"));
                // For example, a score of 4 appends "&score=4", while a score of 0 adds nothing.
                if (comment.getScore() > 0){
                    url = url + "&score="+comment.getScore();
                }
                String jsonStr= DictHttpClient.getString(url, User.getInstance().getCookieHeader(), null);
                // Success means the JSON reply has code 0. Any other code, a parse failure or an
                // I/O error leaves result false, which leads to onFail.
                JSONObject json = new JSONObject(jsonStr);
                int code=json.getInt("code");
                if (code==0){
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no callback the outcome is dropped. Otherwise it is posted, so the callback
            // runs on the view's thread.
            if (commentCallback != null) {
                if (result) {
                    BookCommentView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            commentCallback.onSuccess(comment);
                        }
                    });
                } else {
                    BookCommentView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            commentCallback.onFail();
                        }
                    });
                }
            }
        }
    };

    public interface CommentCallback {
        public void onSuccess(CommentItem comment);

        public void onFail();

        public void onShowRefresh();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        commentEditText.requestFocus();
        KeyboardUtils.showSoftKeyBoard(getContext(), commentEditText);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
