package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinning circle shown while a picture is being recognized; it has no progress value. */
public class MaterialCircularProgressBar extends ProgressBar {

    public MaterialCircularProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MaterialCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
