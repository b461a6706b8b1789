/*
 * Backs a single-choice list of wordbooks, where each row shows the tag name, the word count and a
 * radio button. The checked row is kept as an index in mCheckedPosition, not in the views. A row
 * click stores its index and calls notifyDataSetChanged, so every visible row rebinds and only the
 * matching radio stays checked. Callers read the choice through getCheckPos.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.wordbook.model.Wordbook;

import java.util.List;

public class ImportWordCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Wordbook> mData;
    /**
     * -1 means no row is chosen yet, and getCheckPos returns -1 until the first click.
     */
    private int mCheckedPosition = -1;

    public ImportWordCategoryAdapter(Context context, List<Wordbook> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position < 0 || position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Wordbook data = (Wordbook) getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.import_category_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.category = (TextView) convertView.findViewById(R.id.vocabulary_category);
            holder.count = (TextView) convertView.findViewById(R.id.vocabulary_count);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.vocabulary_radio_button);
            holder.parent = (RelativeLayout) convertView.findViewById(R.id.item_import_category_parent);
            convertView.setTag(holder);
        }
        // The holder is refreshed on every bind because a recycled view keeps its old holder. A
        // view first used for row 0 and reused for row 7 gets position 7 here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.item = data;
        holder.position = position;
        bindView(holder);
        return convertView;
    }

    private void bindView(final ViewHolder holder) {
        Wordbook item = holder.item;
        holder.category.setText(WordbookHelper.getHumanReadableTagName(item.tag));
        holder.count.setText(String.valueOf(item.count));
        boolean isChecked = holder.position == mCheckedPosition;
        holder.radioButton.setChecked(isChecked);
        // The listener reads holder.position at click time, so it stores the row the view shows at
        // that moment rather than the row it was first created for.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckedPosition = holder.position;
                notifyDataSetChanged();
            }
        });
    }

    public int getCheckPos() {
        return this.mCheckedPosition;
    }

    private static class ViewHolder {
        TextView category;
        TextView count;
        RadioButton radioButton;
        RelativeLayout parent;
        Wordbook item;
        int position;
    }
}
