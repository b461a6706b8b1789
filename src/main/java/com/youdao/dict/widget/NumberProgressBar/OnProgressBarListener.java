/*
 * Callback contract that reports a current progress value together with its maximum.
 */
package com.youdao.dict.widget.NumberProgressBar;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
