/*
 * Binds purchased column items to a RecyclerView on top of LoadMoreAdapter, which supplies the
 * header and the item lookups used here. Every non-header row is inflated from
 * view_purchased_column as a PurchasedColumnView and filled through ColumnViewHolder.render, whose
 * click handler opens the column screen for that item and logs a statistics event. getLastItemTime
 * reports the time of the last real item, or -1 when there are none.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.model.MyPurchasedItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.PurchasedColumnView;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;

public class MyPurchasedAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, View, MyPurchasedItem> {

    private LayoutInflater mInflater;
    /**
     * Single view type shared by all item rows, so every row uses the same layout.
     */
    private final int VIEW_TYPE_CORLUMN = 0;

    public MyPurchasedAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected ColumnViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.view_purchased_column, viewGroup, false);
        return new ColumnViewHolder((PurchasedColumnView) view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only column holders are bound here; a header holder built in onCreateHeaderViewHolder
        // fails this check and is left as is.
        if (viewHolder instanceof ColumnViewHolder) {
            MyPurchasedItem data = getItem(position);
            ((ColumnViewHolder) viewHolder).render(data, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Base types below -1 pass through unchanged, while any other value, -1 included, becomes
        // VIEW_TYPE_CORLUMN.
        int type = super.getItemViewType(position);
        if (type >= -1) {
            type = VIEW_TYPE_CORLUMN;
        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getHeader();
        if (view != null) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header view; with
            // no header set, null is returned.
            return new RecyclerView.ViewHolder(view) {};
        }
        return null;
    }

    public long getLastItemTime() {
        // Reads through getRealSize and getRealItem rather than getItem; with 3 real items
        // lastPosition is 2, and with none it is -1, so the -1 default is kept.
        int lastPosition = getRealSize() - 1;
        long time = -1;
        if (lastPosition >= 0) {
            MyPurchasedItem columnProduct = getRealItem(lastPosition);
            time = columnProduct.getTime();
        }
        return time;
    }

    static class ColumnViewHolder extends RecyclerView.ViewHolder {

        public ColumnViewHolder(PurchasedColumnView itemView) {
            super(itemView);
        }

        public void render(MyPurchasedItem data, int position) {
            ((PurchasedColumnView)itemView).setData(data);
            // The listener is set again on every render so a recycled holder acts on the item it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastClick drops repeated taps, so one burst opens the screen and logs the
                    // event once.
                    if (!Utils.isFastClick()) {
                        // The id comes from the view's current data at click time, not from the
                        // data passed to render.
                        String columnStyle = ((PurchasedColumnView) itemView).getData().getItemId();
                        ColumnActivity.open(v.getContext(), columnStyle, "my_paid", "my_paid");
                        Stats.doStatistics(new Stats.Builder().put("action", "go_column")
                                .put("style", columnStyle)
                                .put("from", "my_paid_column")
                                .put("beginfrom", "my_paid")
                                .build());
                    }
                }
            });
        }
    }
}
