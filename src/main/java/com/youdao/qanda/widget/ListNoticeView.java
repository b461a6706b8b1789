/*
 * Notice bar for a list that shows a message and lets the owner handle taps on the card and on the
 * close area separately. The one- and two-argument constructors chain to the three-argument one,
 * so init runs once whichever constructor is used.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewListNoticeBinding;

public class ListNoticeView extends BindableLinearLayout<ViewListNoticeBinding> {
    @Override
    protected int getLayoutId() {
        return R.layout.view_list_notice;
    }

    public ListNoticeView(Context context) {
        this(context, null);
    }

    public ListNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setMessage(String msg) {
        binding.msg.setText(msg);
    }

    public void setOnNoticeClick(OnClickListener l) {
        // Handles taps on cardViewChild, while setOnCloseClick handles closeNoticeParent, so the
        // two targets keep separate listeners.
        binding.cardViewChild.setOnClickListener(l);
    }

    public void setOnCloseClick(OnClickListener l) {
        binding.closeNoticeParent.setOnClickListener(l);
    }
}
