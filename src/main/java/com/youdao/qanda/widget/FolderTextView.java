package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text folded to a few lines, its end cut with an ellipsis, as the cards show a question or an
 * answer.
 */
public class FolderTextView extends TextView {
    private static final int FOLDED_LINES = 3;

    public FolderTextView(Context context) {
        super(context);
        init();
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FolderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(FOLDED_LINES);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
    }
}
