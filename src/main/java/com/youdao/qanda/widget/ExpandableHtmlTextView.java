/*
 * Shows one HTML text in two forms, a collapsed one and an expanded one, each inside its own
 * parent container. Tapping the expand button hides the collapsed parent and shows the expanded
 * one. setReply renders the same HTML into both text views, so the content matches whichever
 * parent is visible. The class supplies its layout id to the Bindable base, which provides the
 * binding.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding;
import com.youdao.qanda.widget.htmltextview.HtmlHttpImageGetter;

public class ExpandableHtmlTextView extends BindableFrameLayout<ViewExpandableHtmlTextBinding> {

    public ExpandableHtmlTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableHtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Needs binding already filled by the superclass constructor, and each public constructor
     * calls it once, right after super.
     */
    private void init() {
        binding.expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpandContent();
            }
        });
    }

    private void showCollapseContent() {
        binding.expandParent.setVisibility(View.GONE);
        binding.collapseParent.setVisibility(View.VISIBLE);
    }

    /**
     * The two states exclude each other: one parent becomes VISIBLE and the other GONE, so both
     * never show at once.
     */
    private void showExpandContent() {
        binding.expandParent.setVisibility(View.VISIBLE);
        binding.collapseParent.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_expandable_html_text;
    }

    public void setReply(String questionDesc) {
        // Each text view gets its own HtmlHttpImageGetter built on that view, so images load into
        // the view that displays them. The same string goes to both.
        binding.collapseText.setHtml(questionDesc, new HtmlHttpImageGetter(binding.collapseText, null, true));
        binding.expandText.setHtml(questionDesc, new HtmlHttpImageGetter(binding.expandText, null, true));
    }

}
