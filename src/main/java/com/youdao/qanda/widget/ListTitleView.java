/*
 * Title row for a reply list showing a title and a count. Its constructors chain to the
 * three-argument one, which calls init once.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewReplyListTitleBinding;

public class ListTitleView extends BindableLinearLayout<ViewReplyListTitleBinding> {
    @Override
    protected int getLayoutId() {
        return R.layout.view_reply_list_title;
    }

    public ListTitleView(Context context) {
        this(context, null);
    }

    public ListTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setTitle(String title) {
        binding.title.setText(title);
    }

    public void setCount(int count) {
        // Concatenating with an empty string produces a String. Passing the int straight to
        // setText would treat it as a string resource id. For example, 12 shows as "12".
        binding.count.setText(count + "");
    }
}
