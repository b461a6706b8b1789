package com.youdao.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	
	/**
	 * SHOW_FORCED keeps the keyboard up even if the user did not ask for it; context and view must
	 * be non-null.
	 */
	public static void requestFocusAndShowKeyboard(Context mContext, View view) {
		view.requestFocus();
	    InputMethodManager imm = 
	    		(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static void hideSystemKeyBoard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}

    /**
     * Like hideSystemKeyBoard, but returns quietly on null arguments, as a fragment not yet
     * attached passes them.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        hideSystemKeyBoard(context, view);
    }

    public static void showSoftKeyBoard(Context context, View view) {
        // Unlike requestFocusAndShowKeyboard and hideSystemKeyBoard, this one returns quietly on null
        // arguments.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Shows the keyboard when it is hidden and hides it when it is shown.
     */
    public static void toggleSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
