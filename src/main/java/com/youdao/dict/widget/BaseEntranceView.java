/*
 * A horizontal strip of entrance items, where subclasses choose the item type T and may override
 * how each item view is built. setData rebuilds one child view per entity inside the inflated
 * flow_entrance_layout, so onFinishInflate must run first. Visibility is gated by mAllowVisible,
 * which becomes true only after setData receives a non-empty list; before that, requests to become
 * VISIBLE are ignored.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.model.EntranceName;

import java.util.ArrayList;

public abstract class BaseEntranceView<T extends EntranceName> extends LinearLayout {
    protected Context           mContext;
    protected LinearLayout      mLinearLayout;
    protected HorizontalScrollView mParentScroll;
    protected boolean           mAllowVisible = false;

    public BaseEntranceView(Context context) {
        super(context);
        init(context);
    }

    public BaseEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLinearLayout = (LinearLayout) this.findViewById(R.id.flow_entrance_layout);
        mParentScroll = (HorizontalScrollView) this.findViewById(R.id.parent_scroll);
    }

    public void setData(boolean show, ArrayList<T> entities) {
        // A null or empty list changes nothing, so the old items and visibility stay.
        if (entities == null || entities.size() == 0)
            return;
        mAllowVisible = true;
        // With show false the items are still rebuilt, but the visibility is left as it is.
        if (show) {
            setVisibility(VISIBLE);
        }
        mLinearLayout.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(mContext);

        for (int i = 0; i < entities.size(); i++) {
            // create an item view for each entry
            T itemEntity = entities.get(i);
            View view = getView(mInflater, itemEntity, i);
            mLinearLayout.addView(view);
        }
    }

    @NonNull
    protected View getView(LayoutInflater mInflater, T itemEntity, int position) {
        String s = itemEntity.getName() == null ? "" : itemEntity.getName();
        View view = mInflater.inflate(R.layout.flow_entrance_item_inside, mLinearLayout, false);
        TextView textView = (TextView) view.findViewById(R.id.flow_entrance_item_tv);
        textView.setText(s);
        return view;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE is blocked; GONE and INVISIBLE always pass through.
        if (!mAllowVisible && visibility == VISIBLE) {
            return;
        }
        super.setVisibility(visibility);
    }

    public boolean isAllowVisible() {
        return mAllowVisible;
    }

}
