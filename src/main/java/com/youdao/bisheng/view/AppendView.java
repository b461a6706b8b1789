/*
 * A load-more style control that inflates a layout holding a button and a progress view into
 * itself. startAppend shows the progress view and a loading message. prepareAppend and endAppend
 * hide the progress view and restore the text last given to setText, or the idle hint if none was
 * given. The progress view's visibility also serves as the appending state that isAppending
 * reports.
 */
package com.youdao.bisheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.R;

public class AppendView extends LinearLayout {
    private int appendIdleTip = R.string.bisheng_appendable_hint;
    private int appendLoadingTip = R.string.bisheng_appendable_tip;
    private Context context;
    /**
     * Last text given to either setText overload. It is null until then, so the idle hint is used
     * in its place.
     */
    private String tip;
    private Button appendView;
    private View progressView;

    public AppendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_appendable, this, true);

        progressView = findViewById(R.id.progress_bar_append_progress);
        appendView = (Button) findViewById(R.id.button_append);
    }

    /**
     * Clicks go to the inner button rather than to this layout, so the layout itself never gets
     * this listener.
     */
    public void setOnClickListener(OnClickListener l) {
        appendView.setOnClickListener(l);
    }

    public void prepareAppend() {
        progressView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(tip)) {
            appendView.setText(tip);
        } else {
            appendView.setText(context.getString(appendIdleTip));
        }
    }

    public void startAppend() {
        progressView.setVisibility(View.VISIBLE);
        // tip is left unchanged here, so a later endAppend can put the caller's text back.
        appendView.setText(context.getString(appendLoadingTip));
    }

    /**
     * Restores the text last given to setText, or the idle hint when no tip has been set.
     */
    public void endAppend() {
        progressView.setVisibility(View.GONE);
        appendView.setText(StringUtils.isEmpty(tip) ? context.getString(appendIdleTip) : tip);
    }

    public void setText(int resId) {
        tip = context.getString(resId);
        appendView.setText(tip);
    }

    public void setText(String text) {
        tip = text;
        appendView.setText(tip);
    }

    public boolean isAppending() {
        // Reports true after startAppend until prepareAppend or endAppend hides the progress view.
        return progressView.getVisibility() == View.VISIBLE;
    }
}
