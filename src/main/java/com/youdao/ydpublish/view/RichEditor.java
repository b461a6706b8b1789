package com.youdao.ydpublish.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field a reply or an answer is written in.
 */
public class RichEditor extends EditText {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text with its styles as HTML, the form the reply is posted in. */
    public String getHtml() {
        return Html.toHtml(getText());
    }
}
