// Stand-in for the maker's material dialog library (com.youdao.ydmaterial), which no registry serves.
// Replaces com.youdao.ydmaterial.YDLoadingDialog: a spinner with a line of text, on android.app.ProgressDialog.
package com.youdao.ydmaterial;

import android.app.ProgressDialog;
import android.content.Context;

public class YDLoadingDialog extends ProgressDialog {

    public YDLoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }
}
