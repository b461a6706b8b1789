/*
 * Binds search results for answers and questions into one card layout, choosing which counts and
 * labels to show by the item's type string. Every card sends clicks to the single listener set by
 * setCardListerner and carries its SearchBrowseItem as the view's tag, so one listener can tell
 * the cards apart.
 */
package com.youdao.qanda.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewSearchBrowserCardBinding;
import com.youdao.qanda.entity.SearchBrowseItem;

public class SearchBrowserAdapter<V extends ViewDataBinding, T extends SearchBrowseItem> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T> {


    private View.OnClickListener mCardListerner;

    @Override
    protected DataBoundViewHolder<V> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        V binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()), getViewId(viewType), parent, false);
        return new DataBoundViewHolder(binding);
    }

    /**
     * viewType is ignored, so every item uses view_search_browser_card.
     */
    private int getViewId(int viewType) {
        return R.layout.view_search_browser_card;
    }

    public void setCardListerner(View.OnClickListener cardListerner) {
        this.mCardListerner = cardListerner;
    }

    @Override
    protected void onBindItemViewHolder(DataBoundViewHolder<V> holder, int position) {
        SearchBrowseItem item = getItem(position);
        ViewSearchBrowserCardBinding binding = (ViewSearchBrowserCardBinding) holder.binding;
        binding.cardViewChild.setOnClickListener(mCardListerner);
        binding.cardViewChild.setTag(item);
        // ANSWER shows agree count with "赞同" (agree), reply count with "评论" (comment) and the
        // description; QUESTION shows focus count with "关注" (follow), reply count with "回答"
        // (answers) and hides the description. Any other type leaves the text as a recycled card
        // last had it. Titles are parsed as HTML markup.
        if ("ANSWER".equals(item.getType())) {
            binding.question.setText(Html.fromHtml(item.getTitle()));
            binding.agree.setText(item.getAgreeCount() + "赞同");
            binding.likeCount.setText(item.getReplyCount() + "评论");
            binding.questionDesc.setText(item.getContent());
            binding.questionDesc.setVisibility(View.VISIBLE);
        } else if ("QUESTION".equals(item.getType())) {
            binding.question.setText(Html.fromHtml(item.getTitle()));
            binding.agree.setText(item.getFocusCount() + "关注");
            binding.likeCount.setText(item.getReplyCount() + "回答");
            binding.questionDesc.setText(item.getContent());
            binding.questionDesc.setVisibility(View.GONE);
        }
    }
}
