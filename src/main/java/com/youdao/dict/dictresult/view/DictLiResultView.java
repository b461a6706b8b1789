/*
 * Wraps one text view from the process_dict_li_result layout, inflated once at construction, and
 * fills it with HTML built from an li-style list.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.ProcessDictLiResultBinding;
import com.youdao.dict.dictresult.utils.DictResultUtils;

import java.util.List;

public class DictLiResultView extends FrameLayout {

    /**
     * Set in init; both setters write through its tvLiResult.
     */
    ProcessDictLiResultBinding binding;

    public DictLiResultView(Context context) {
        super(context);
        init();
    }

    public DictLiResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DictLiResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.process_dict_li_result, this, true);
    }

    /**
     * An empty list leaves the earlier text in place; otherwise the string from
     * DictResultUtils.extractFromLi is parsed by Html.fromHtml so its markup shows as styled text.
     */
    public void setResultList(List<Object> resultList) {
        if (!Utils.isEmptyList(resultList)) {
            binding.tvLiResult.setText(Html.fromHtml(DictResultUtils.extractFromLi(resultList)));
            invalidate();
        }
    }

    /**
     * Changes only the color; the current text stays.
     */
    public void setTextColor(int color) {
        binding.tvLiResult.setTextColor(color);
        invalidate();
    }

}
