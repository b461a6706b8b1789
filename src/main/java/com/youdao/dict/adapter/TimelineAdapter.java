/*
 * Feeds timeline content entries to a RecyclerView through LoadMoreAdapter. Choosing the view type
 * and creating holders is handed to TimelineDataController, and binding to TimelineViewController,
 * which also receives the statsType set through setStatsType. The header view comes from the base
 * class's getHeader.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.controller.TimelineDataController;
import com.youdao.dict.controller.TimelineViewController;
import com.youdao.dict.model.timeline.TimelineShellData;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;

public class TimelineAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, View, TimelineShellData.DataEntity.ContentDataEntity> {

    private LayoutInflater inflater;
    private String statsType;

    public TimelineAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected TimelineViewController.TimelineBaseHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        return TimelineDataController.getViewHolder(inflater, viewGroup, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TimelineShellData.DataEntity.ContentDataEntity data = getItem(position);
        // The cast relies on every item holder having come from
        // TimelineDataController.getViewHolder. statsType stays null until setStatsType is called.
        TimelineViewController.onBindViewHolder((TimelineViewController.TimelineBaseHolder) viewHolder, data, statsType);
    }

    @Override
    public int getItemViewType(int position) {
        // Base types below -1 pass through; any other is replaced by the type derived from the
        // item, which onCreateItemViewHolder then receives to pick the holder.
        int type = super.getItemViewType(position);
        if (type >= -1) {
            type = TimelineDataController.getItemViewType(getItem(position));
        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getHeader();
        if (view != null) {
            // ViewHolder is abstract, so an empty subclass wraps the header; null is returned when
            // no header is set.
            return new RecyclerView.ViewHolder(view) {};
        }
        return null;
    }

    public void setStatsType(String statsType) {
        this.statsType = statsType;
    }
}
