/*
 * Shows a list of wordbooks, one row each with a readable tag name from WordbookHelper and the
 * book's word count. setData replaces the list and redraws it; getView reuses rows through a
 * tagged ViewHolder.
 */
package com.youdao.wordbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.wordbook.model.Wordbook;

import java.util.List;

public class WordbookTitleAdapter extends BaseAdapter {

    private List<Wordbook> mData;
    private LayoutInflater mInflater;

    public WordbookTitleAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Wordbook> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public List<Wordbook> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Wordbook getItem(int position) {
        // Returns null past the end instead of throwing.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Every row uses the same layout, so any recycled convertView already carries a ViewHolder
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_word_list_title_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.wb_group_name);
            holder.count = (TextView) convertView.findViewById(R.id.wb_group_word_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Wordbook item = getItem(position);
        holder.name.setText(WordbookHelper.getHumanReadableTagName(item.tag));
        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id.
        holder.count.setText(String.valueOf(item.count));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView count;
    }
}
