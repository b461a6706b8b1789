/*
 * Home-page row of entrance items, backed by EntranceEntity data, with an extra all-categories
 * tile at the end. requireData asks FlowEntranceDataStore to refresh and passes the result to
 * setData. setData hands the list to the base class and then appends the tile. getView extends the
 * base item view: it loads the item's icon with Glide and attaches a click listener that opens the
 * item and logs a statistics event using mTag as the source.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.AllCategoryActivity;
import com.youdao.dict.activity.FlowDailySubInfoLineActivity;
import com.youdao.dict.db.FlowEntranceDataStore;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;

import java.util.ArrayList;

public class FlowEntranceView extends BaseEntranceView<EntranceEntity> {
    /**
     * Source label sent with click statistics; null is reported as "index".
     */
    private String mTag = null;

    public FlowEntranceView(Context context) {
        super(context);
    }

    public FlowEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void gotoAllCategories() {
        Intent intent = new Intent(mContext, AllCategoryActivity.class);
        mContext.startActivity(intent);
    }

    public void requireData(final boolean show, boolean isJustCache) {

        FlowEntranceDataStore.getInstance().refreshData(new FlowEntranceDataStore.RefreshDataListener() {
            @Override
            public void onFinished(ArrayList<EntranceEntity> data) {
                setData(show, data);
            }
        }, isJustCache);
    }

    /**
     * This overloads rather than overrides View.setTag(Object), because it takes a String. A
     * String argument picks this method, and the view tag itself is left unchanged.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public void setData(boolean show, final ArrayList<EntranceEntity> entities) {
        // A null or empty list skips both the base update and the extra tile.
        if (entities == null || entities.size() == 0) {
            return;
        }
        super.setData(show, entities);

        // Inflated against mLinearLayout without attaching, so it gets that parent's layout
        // params; it is then added after the base items.
        View allColumnsView = LayoutInflater.from(mContext).inflate(R.layout.flow_entrance_item_inside, mLinearLayout, false);
        ImageView imageView = (ImageView) allColumnsView.findViewById(R.id.flow_entrance_item_img);
        try {
            Glide.with(getContext()).load(R.drawable.quanbulanmu).into(imageView);
        } catch (Throwable e) {
            YLog.d(this, "Glide load error", e);
        }
        allColumnsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAllCategories();
                // The reported position is one past the item count, matching the 1-based positions
                // items report: with 5 items this tile is logged as 6.
                Stats.doSwCategoryStatistics("sw_rk_click", "更多", String.valueOf(entities.size() + 1), mTag == null ? "index" : mTag, null, null, null);
            }
        });
        mLinearLayout.addView(allColumnsView);

    }

    @Override
    protected View getView(LayoutInflater mInflater, EntranceEntity itemEntity, int position) {
        View view = super.getView(mInflater, itemEntity, position);

        ImageView imageView = (ImageView) view.findViewById(R.id.flow_entrance_item_img);
        String path = itemEntity.getIconUrl();
        // A null URL is treated as empty, which makes Glide load the placeholder drawable itself.
        if (path == null) {
            path = "";
        }

        try {
            RequestManager manager = Glide.with(mContext);
            DrawableTypeRequest drawableRequestBuilder;
            if (!TextUtils.isEmpty(path)) {
                drawableRequestBuilder = manager.load(path);
            } else {
                drawableRequestBuilder = manager.load(R.drawable.image);
            }
            drawableRequestBuilder.placeholder(R.drawable.image);
            drawableRequestBuilder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setOnClickListener(new ItemClickListener(itemEntity, position));
        return view;
    }

    private class ItemClickListener implements OnClickListener {
        private EntranceEntity data;
        private int pos;

        public ItemClickListener(EntranceEntity flowEntranceItemEntity, int position) {
            data = flowEntranceItemEntity;
            pos = position;
        }

        @Override
        public void onClick(View v) {
            if (data != null) {
                // Items with a URL open it; items without one go to the sub-info screen with the
                // entity.
                if (!TextUtils.isEmpty(data.getUrl())) {
                    UrlUtils.openUrl(mContext, data.getUrl(), "from_HomeEntrance");
                } else {
                    FlowDailySubInfoLineActivity.goToFlowSubInfoActivity(mContext, data);
                }
                Stats.doSwCategoryStatistics("sw_rk_click", data.getName(), String.valueOf(pos + 1), mTag == null ? "index" : mTag, null, null, String.valueOf(data.getId()));
            }
        }
    }
}
