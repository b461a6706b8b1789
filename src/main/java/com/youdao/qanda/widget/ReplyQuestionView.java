/*
 * Compound view that forwards taps on two buttons of its bound layout to one listener: the share
 * view calls onShare and the replyShare view calls onReply. Each constructor runs init after super
 * returns, so the binding is already usable when the handlers are attached.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ReplyQuestionViewBinding;

public class ReplyQuestionView extends BindableLinearLayout<ReplyQuestionViewBinding> {

    private OnReplyShareListener mOnReplyShareListener;

    public ReplyQuestionView(Context context) {
        super(context);
        init();
    }

    public ReplyQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReplyQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Handlers read mOnReplyShareListener on each click rather than capturing it, so a listener
     * set after construction still receives events.
     */
    private void init () {
        binding.share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing.
                if (mOnReplyShareListener != null)
                    mOnReplyShareListener.onShare(v);
            }
        });
        binding.replyShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReplyShareListener != null)
                    mOnReplyShareListener.onReply(v);
            }
        });
    }

    public void setOnReplyShareListener(OnReplyShareListener l) {
        // Passing null detaches the listener.
        mOnReplyShareListener = l;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reply_question_view;
    }

    public static interface OnReplyShareListener {
        void onReply(View v);
        void onShare(View v);
    }
}
