/*
 * Splits a shared line budget between two TextViews: the first is capped at its own maximum, and
 * just before the next draw, once its real line count is known, the second gets the lines left
 * over. The pre-draw listener is kept as a tag on the first view, so a later call on the same view
 * can remove a still-pending listener before adding its own.
 */
package com.youdao.dict.controller;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 观察 TextView 行数
 * 指定内容的行数后，观察另一个 TextView 行数
 * 并帮助其自动设置最大行数
 */
public class TextLineCountObserver {
    /**
     * @param first                观察者
     * @param second               受控者
     * @param mixLineCount         两者的最大行数之和
     * @param firstViewMaxLineCount 观察者最大行数
     */
    public static void observer(final TextView first, final TextView second, final int mixLineCount, int firstViewMaxLineCount){

        // Drops a listener left by an earlier call on the same view, such as a reused row, so two
        // listeners do not both set the second view.
        ViewTreeObserver.OnPreDrawListener oldListener = (ViewTreeObserver.OnPreDrawListener) first.getTag(R.id.item_text);
        if (oldListener != null) {
            first.getViewTreeObserver().removeOnPreDrawListener(oldListener);
        }
        first.setMaxLines(firstViewMaxLineCount);
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int lineCount = first.getLineCount();
                // Example: mixLineCount 5 and the first view wraps to 2 lines, so the second view
                // gets at most 3 lines.
                int browserLineCount = mixLineCount - lineCount;

                second.setMaxLines(browserLineCount);

                // The listener removes itself through the tag, so it runs on one pre-draw pass per
                // call.
                ViewTreeObserver.OnPreDrawListener removeListener = (ViewTreeObserver.OnPreDrawListener) first.getTag(R.id.item_text);
                if (removeListener != null) {
                    first.getViewTreeObserver().removeOnPreDrawListener(removeListener);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        };
        first.setTag(R.id.item_text, listener);
        first.getViewTreeObserver().addOnPreDrawListener(listener);
    }
}
