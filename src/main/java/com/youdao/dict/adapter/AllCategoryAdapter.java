/*
 * Backs a list in which each row shows one entrance category's name above a non-scrolling grid of
 * its catalogs. setData replaces the rows. getView reuses rows through a ViewHolder, and bindView
 * fills in the title and gives the grid a fresh AllCategoryChildAdapter built from that category.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the rows; setData copies into it rather than keeping the caller's
     * list.
     */
    private ArrayList<EntranceEntity> data = new ArrayList<EntranceEntity>();
    private LayoutInflater inflater;
    private Context context;

    public AllCategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The argument must not be null, because addAll would throw; an empty list clears all rows.
     */
    public void setData(List<EntranceEntity> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EntranceEntity getItem(int position) {
        // Out-of-range positions yield null instead of throwing, and bindView skips a null
        // category.
        return isLegal(position) ? data.get(position) : null;
    }

    private boolean isLegal(int pos) {
        return pos >= 0 && pos < data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_all_category, parent,
                    false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_category_title);
            holder.gv_child = (NoScrollGridView) convertView.findViewById(R.id.gridview_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's category is stored on the holder so that bindView can work from the holder
        // alone.
        holder.catagoryModel = getItem(position);
        bindView(holder);
        return convertView;
    }

    private void bindView(ViewHolder holder) {
        if (holder == null) {
            return;
        }

        EntranceEntity catagory = holder.catagoryModel;
        if (catagory != null) {
            holder.tv_title.setText(catagory.getName());
            bindChildCategoryView(holder.gv_child, catagory);
        }
    }

    private void bindChildCategoryView(NoScrollGridView gridView,
                                       EntranceEntity entity) {
        // A new child adapter is made on every bind, including for recycled rows, so the grid is
        // rebuilt for the category now bound.
        AllCategoryChildAdapter childAdapter;
        if (entity != null) {
            childAdapter = new AllCategoryChildAdapter(context);
            gridView.setAdapter(childAdapter);
            childAdapter.setData(entity);
        }
    }

    private static class ViewHolder {
        TextView tv_title;
        NoScrollGridView gv_child;
        EntranceEntity catagoryModel;
    }

}
