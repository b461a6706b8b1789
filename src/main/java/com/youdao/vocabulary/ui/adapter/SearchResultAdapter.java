/*
 * Shows vocabulary search results, one row per Vocabulary with its title, word count, creator
 * nickname, collector count and view count. The adapter keeps its own list: setData replaces that
 * list's contents and redraws, and getView fills recycled rows through a ResultHolder. Titles of
 * entries with mark 1 get a leading icon from addImageSpannableString, and other titles are parsed
 * as HTML.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.widget.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Vocabulary> mData;

    public SearchResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<Vocabulary>();
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * are not shown until setData is called again.
     */
    public void setData(List<Vocabulary> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Vocabulary getItem(int position) {
        return position < 0 || position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Vocabulary data = getItem(position);
        ResultHolder holder;
        // A recycled view whose tag is not a ResultHolder is treated like no view at all and
        // replaced by a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof ResultHolder)) {
            convertView = mInflater.inflate(R.layout.view_vocabulary_search_list_item, parent, false);
            holder = new ResultHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.count = (TextView) convertView.findViewById(R.id.word_num);
            holder.creator = (TextView) convertView.findViewById(R.id.creator);
            holder.collectors = (TextView) convertView.findViewById(R.id.collect_num);
            holder.readCount = (TextView) convertView.findViewById(R.id.view_num);
            convertView.setTag(holder);
        } else {
            holder = (ResultHolder) convertView.getTag();
        }
        if (data != null && data.getMark() == 1){
            // Marked titles are set as plain text with the icon, so any HTML markup in them is not
            // interpreted.
            addImageSpannableString(holder.title, data.getTitle());
        }else {
            holder.title.setText(Html.fromHtml(data.getTitle()));
        }
        holder.count.setText(VocabListAdapter.formatNum(data.getNum()));
        holder.collectors.setText(VocabListAdapter.formatNum(data.getCollect()));
        // A missing user yields an empty creator field instead of leaving the recycled row's
        // previous nickname.
        holder.creator.setText(data.getUser() == null ? "" : data.getUser().getNickname());
        holder.readCount.setText(VocabListAdapter.formatNum(data.getViewer()));
        return convertView;
    }

    private static class ResultHolder {
        TextView title;
        TextView count;
        TextView creator;
        TextView collectors;
        TextView readCount;
    }

    private void addImageSpannableString(TextView textView, String source){
        // Two spaces are prepended, and the image span covers only the first one, so the icon
        // takes its place and the second space separates the icon from the title. For "Words" the
        // text becomes two spaces plus "Words", with the icon at index 0.
        SpannableString spannableString = new SpannableString("  " + source);
        CenteredImageSpan imageSpan = new CenteredImageSpan(textView.getContext(), com.youdao.dict.R.drawable.ic_offical_dict_mark_cycle);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
