package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * A text (child R.id.expandable_text) cut to a few lines, with a view (child R.id.expand_collapse)
 * that shows the whole text and cuts it again. The collapse view is shown only when the text is
 * longer than the cut. Lists keep each row's state in a SparseBooleanArray (true: collapsed).
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_COLLAPSED_LINES = 4;

    public interface OnExpandStateChangeListener {
        void onExpandStart(TextView textView, boolean isExpanded);

        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private TextView mTv;
    private View mCollapseView;
    private boolean mCollapsed = true;
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;
    private OnExpandStateChangeListener mListener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv = (TextView) findViewById(R.id.expandable_text);
        mCollapseView = findViewById(R.id.expand_collapse);
        if (mCollapseView != null) {
            mCollapseView.setOnClickListener(this);
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    public TextView getTextView() {
        return mTv;
    }

    public void setText(CharSequence text) {
        mTv.setText(text);
        applyState();
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        mCollapsed = collapsedStatus.get(position, true);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        if (mCollapseView == null || mCollapseView.getVisibility() != VISIBLE) {
            return;
        }
        if (mListener != null) {
            mListener.onExpandStart(mTv, mCollapsed);
        }
        mCollapsed = !mCollapsed;
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }
        mTv.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        if (mListener != null) {
            mListener.onExpandStateChanged(mTv, !mCollapsed);
        }
    }

    /** Shows the whole text first to count its lines, then cuts it when it is collapsed. */
    private void applyState() {
        mTv.setMaxLines(Integer.MAX_VALUE);
        mTv.post(new Runnable() {
            @Override
            public void run() {
                boolean longText = mTv.getLineCount() > MAX_COLLAPSED_LINES;
                if (mCollapseView != null) {
                    mCollapseView.setVisibility(longText ? VISIBLE : GONE);
                }
                if (longText && mCollapsed) {
                    mTv.setMaxLines(MAX_COLLAPSED_LINES);
                }
            }
        });
    }
}
