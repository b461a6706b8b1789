/*
 * A compound download widget made of a label, a progress bar, a pause/start icon and a cancel
 * icon. Taps on the icons are forwarded to a DownloadControl callback. The caller sets the total
 * with setMax before calling updateProgress, which turns the byte count into a rounded percentage.
 * setIsLoading swaps the pause icon and decides whether a tap on it means pause or start.
 */
package com.youdao.bisheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

public class DownloadView extends LinearLayout {

    @ViewId(R.id.text_view_label)
    private TextView label;
    @ViewId(R.id.progress_bar)
    private ProgressBar progress;
    @ViewId(R.id.image_view_pause)
    private ImageView pause;
    @ViewId(R.id.image_view_cancel)
    private ImageView cancel;

    /**
     * Denominator for calcProgress. At 0, a positive progress gives Infinity, which is clamped to
     * 100, while 0/0 gives NaN, which casts to 0.
     */
    private long max;
    private DownloadControl control;
    /**
     * Changed only through setIsLoading; it selects between pause and start when the pause icon is
     * tapped.
     */
    private boolean isLoading = false;

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_download_widget, this, true);
        // Has to run after inflate so the annotated fields find their views; the listener setup
        // below dereferences them.
        Injector.inject(this, this);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnIconClickListener is called, taps are ignored.
                if (control == null)
                    return;
                if (v.getId() == R.id.image_view_pause) {
                    if (isLoading) {
                        control.pause(DownloadView.this);
                    } else {
                        control.start(DownloadView.this);
                    }
                } else if (v.getId() == R.id.image_view_cancel) {
                    control.cancel(DownloadView.this);
                }
            }
        };
        pause.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
    }

    /**
     * The percent (0–100) is multiplied by maxProgress, and the compound assignment truncates the
     * result back to int. Example: max 200, progressNumber 50 gives 25, and maxProgress 0.5 then
     * gives 12.
     */
    public void updateProgress(long progressNumber, float maxProgress) {
        int realProgress = calcProgress(max, progressNumber);
        realProgress *= maxProgress;
        progress.setProgress(realProgress);
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    public void setMax(long max) {
        this.max = max;
    }

    private int calcProgress(long total, long progress) {
        // Adding 0.5 before truncation rounds half up, so 49.5 becomes 50. Values above 100 are
        // clamped, but negative values are not.
        int percent = (int) (((float) progress / total) * 100 + 0.5);
        if (percent > 100)
            percent = 100;
        return percent;
    }

    public void setOnIconClickListener(DownloadControl control) {
        this.control = control;
    }

    public interface DownloadControl {

        void pause(View view);

        void start(View view);

        void cancel(View view);
    }

    public void setIsLoading(boolean isLoading) {
        // The icon is touched only on a real state change, so repeated calls with the same value
        // do nothing.
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            if (isLoading) {
                pause.setImageResource(R.drawable.selector_bs_icon_download_pause);
            } else {
                pause.setImageResource(R.drawable.selector_bs_icon_download_start);
            }
        }
    }
}
