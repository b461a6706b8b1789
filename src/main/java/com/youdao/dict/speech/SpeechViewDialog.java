package com.youdao.dict.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.widget.handwriting.HandwritingKeyboardDialog;

/**
 * Shows a SpeechView in a full-width dialog at the bottom of the screen, in the place and at the
 * height of the handwriting keyboard, so that the two input panels can take turns.
 */
public class SpeechViewDialog {
    private Dialog mSpeechDialog;
    private SpeechView mSpeechView;
    private int mDefaultKeyboardHeight;

    public SpeechViewDialog(Context context) {
        mDefaultKeyboardHeight = HandwritingKeyboardDialog.defaultKeyboardHeight(context);
        mSpeechView = new SpeechView(context);
        mSpeechDialog = new AlertDialog.Builder(context, R.style.Dialog_NoTitleAndTransparent_Sheet_NotFloating)
                .setView(mSpeechView)
                .create();

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = mSpeechDialog.getWindow();
        if (window != null) {
            // As with the handwriting keyboard, the screen behind stays usable.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.copyFrom(window.getAttributes());
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = mDefaultKeyboardHeight;
            window.setAttributes(lp);
        }
    }

    public void setSpeechListener(SpeechView.SpeechListener speechListener) {
        mSpeechView.setSpeechListener(speechListener);
    }

    public void setLanguage(@NonNull String language) {
        mSpeechView.setLanguage(language);
    }

    public void startRecognize() {
        mSpeechView.startRecognize();
    }

    /** Stops a running recognition; the dialog stays as it is. */
    public void cancel() {
        mSpeechView.cancel();
    }

    public boolean isShowing() {
        return mSpeechDialog.isShowing();
    }

    public void show() {
        // the height stored for the handwriting keyboard applies here too
        int height = PreferenceUtil.getInt(HandwritingKeyboardDialog.PREF_KEY_HEIGHT, mDefaultKeyboardHeight);
        Window window = mSpeechDialog.getWindow();
        if (window != null && window.getAttributes() != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = height;
            window.setAttributes(lp);
        }
        mSpeechDialog.show();
    }

    public void dismiss() {
        mSpeechDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mSpeechDialog.setOnDismissListener(onDismissListener);
    }
}
