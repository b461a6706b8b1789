/*
 * Wraps the handwriting keyboard in a bottom-anchored, full-width dialog window that does not take
 * focus and lets touches outside it reach the window behind. The window is configured once in the
 * constructor with a 265 dp default height; show() then applies the height stored under
 * PREF_KEY_HEIGHT, falling back to that default, and each showing resets the keyboard through its
 * OnShowListener. The remaining methods forward to the dialog or the keyboard.
 */
package com.youdao.dict.widget.handwriting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;

public class HandwritingKeyboardDialog {
    public static final String PREF_KEY_HEIGHT = "pref_key_height";
    private Dialog mWritingDialog;
    private HandwritingKeyboard mWritingView;
    private int mDefaultKeyboardHeight;

    public HandwritingKeyboardDialog(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        mDefaultKeyboardHeight = defaultKeyboardHeight(context);
        mWritingView = new HandwritingKeyboard(context);
        mWritingDialog = new AlertDialog.Builder(context, R.style.Dialog_NoTitleAndTransparent_Sheet_NotFloating)
                .setView(mWritingView)
                .create();
        mWritingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog appears, strokes and suggestions left from an earlier
                // showing are removed.
                mWritingView.clearHandwritingAndReset();
            }
        });

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = mWritingDialog.getWindow();
        if (window != null) {
            // Not focusable keeps input focus in the window behind, not touch-modal passes outside
            // touches to it, and clearing the dim flag leaves the screen behind undimmed.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Existing attributes are copied first so only gravity, soft input mode, width and
            // height are overridden.
            lp.copyFrom(window.getAttributes());
        }
        lp.gravity = Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = mDefaultKeyboardHeight;
        mWritingDialog.getWindow().setAttributes(lp);
    }

    public void setWritingListener(HandwritingKeyboard.HandwritingListener writingListener) {
        mWritingView.setWritingListener(writingListener);
    }

    public boolean isShowing() {
        return mWritingDialog.isShowing();
    }

    public void show() {
        // Read fresh on every show, so a stored height takes precedence over the default each
        // time.
        int heightKeyboard = PreferenceUtil.getInt(PREF_KEY_HEIGHT, mDefaultKeyboardHeight);
        if (mWritingDialog.getWindow() != null && mWritingDialog.getWindow().getAttributes() != null) {
            WindowManager.LayoutParams lp = mWritingDialog.getWindow().getAttributes();
            lp.height = heightKeyboard;
            mWritingDialog.getWindow().setAttributes(lp);
        }
        mWritingDialog.show();
    }

    public void dismiss() {
        mWritingDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mWritingDialog.setOnDismissListener(onDismissListener);
    }

    public void clear() {
        mWritingView.clearHandwritingAndReset();
    }

    public void setSearchViewEnabled(boolean enabled) {
        mWritingView.setSearchViewEnabled(enabled);
    }

    public static int dp2px(@NonNull Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int defaultKeyboardHeight(@NonNull Context context) {
        return dp2px(context, 265);
    }
}
