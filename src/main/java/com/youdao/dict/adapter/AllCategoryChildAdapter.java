/*
 * Fills a grid with the catalogs of one entrance category and routes taps on them. setData keeps
 * the parent category and copies its catalog list. Each bound cell gets a click listener that
 * opens a column screen for type STYLE, otherwise the catalog's URL if it has one, otherwise a
 * sub-info screen given both the parent and the catalog. Every tap, whichever screen opens, also
 * logs a sw_rk_click event tagged with the parent's id.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.FlowDailySubInfoLineActivity;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.model.EntranceCatalog;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryChildAdapter extends BaseAdapter {

    private List<EntranceCatalog> data = new ArrayList<EntranceCatalog>();
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The parent category, needed on click for the sub-info screen and for the parent id in the
     * click statistics.
     */
    private EntranceEntity entity;

    public AllCategoryChildAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * entity must be non-null; a null catalog list gives an empty grid.
     */
    public void setData(EntranceEntity entity) {
        this.entity = entity;
        this.data.clear();
        if (entity.getCatalogs() != null) {
            this.data.addAll(entity.getCatalogs());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here: a position outside data throws IndexOutOfBoundsException from the
        // list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_all_category_child,
                    parent, false);
            holder = new ViewHolder();
            holder.tv_child_title = (TextView) convertView
                    .findViewById(R.id.tv_category_child_title);
            holder.layout_parent = (LinearLayout) convertView
                    .findViewById(R.id.layout_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.categoryItemEntity = data.get(position);
        bindView(holder);
        return convertView;
    }

    private void bindView(ViewHolder holder) {
        // Declared final so the listener captures this cell's catalog. The listener is replaced on
        // every bind, so a recycled cell acts on its current catalog.
        final EntranceCatalog category = holder.categoryItemEntity;
        holder.tv_child_title.setText(category.getName());

        holder.layout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type STYLE opens a column with the catalog value and logs go_column with source
                // rkall. Otherwise a non-empty URL is opened, and only when both checks fail does
                // the sub-info screen open.
                if (isAColumn(category.getType())) {
                    Stats.doStatistics(
                            new Stats.Builder()
                                    .put("action", "go_column")
                                    .put("style", category.getType())
                                    .put("from", "rkall")
                                    .build());
                    ColumnActivity.open(v.getContext(), category.getValue(), "rkall", "rkall");
                } else if (!TextUtils.isEmpty(category.getUrl())) {
                    UrlUtils.openUrl(context, category.getUrl(),
                            "from_HomeEntrance");
                } else {
                    FlowDailySubInfoLineActivity.goToFlowSubInfoActivity(
                            context, entity, category);
                }

                // Runs after whichever of the three branches was taken, so every tap is counted
                // here once.
                Stats.doSwCategoryStatistics("sw_rk_click",
                        category.getName(),
                        null,
                        "rkall",
                        category.getType(),
                        category.getValue(),
                        String.valueOf(entity.getId()));
            }
        });
    }

    private boolean isAColumn(String style) {
        // An exact, case-sensitive match; null or any other type is not a column.
        return "STYLE".equals(style);
    }

    private static class ViewHolder {
        TextView tv_child_title;
        LinearLayout layout_parent;
        EntranceCatalog categoryItemEntity;
    }
}
