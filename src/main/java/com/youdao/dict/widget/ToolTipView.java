/*
 * Shows a tip message in a lazily inflated data-bound layout and hides itself when there is no
 * message. A null message tears down the inflated content and drops the binding, so the next
 * non-null message inflates the layout again.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.databinding.ToolTipDataBinding;

public class ToolTipView extends FrameLayout{

    private ToolTipDataBinding binding;
    private WindowManager windowManager;

    public ToolTipView(Context context) {
        super(context);
    }

    public ToolTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns whether a tip is now shown: false with the view gone for null, true with it visible
     * otherwise.
     */
    public boolean setMessage(LongmanUtils.TipMessage message) {
        if (message == null) {
            removeAllViews();
            binding = null;
            setVisibility(GONE);
            return false;
        }
        if (binding == null) {
            // Inflated on the first non-null message, or the first one after a null message, and
            // attached to this view; later calls
            // just rebind the message.
            binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                    R.layout.view_tooltip, this, true);
        }
        binding.setTipMessage(message);
        // Lets links in the tip text respond to taps; without a movement method, spans stay inert.
        binding.tipMessage.setMovementMethod(LinkMovementMethod.getInstance());
        setVisibility(VISIBLE);
        return true;
    }
}
