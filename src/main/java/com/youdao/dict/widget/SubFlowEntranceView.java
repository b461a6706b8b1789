/*
 * A row of catalog entries that the base entrance view builds through getView, with at most one
 * entry marked selected. Clicking an entry selects it and forwards its catalog item and position
 * to the listener set with setOnItemClickInterceptor.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.model.EntranceCatalog;

public class SubFlowEntranceView extends BaseEntranceView<EntranceCatalog> {
    private OnItemClickListener mOnItemClickListener;
    private String mTag = null;
    private View mSelectedView;

    public SubFlowEntranceView(Context context) {
        super(context);
    }

    public SubFlowEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubFlowEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This overload of View.setTag(Object) stores the string in mTag rather than as the view's
     * tag, so getTag() does not return it.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    protected View getView(LayoutInflater mInflater, EntranceCatalog itemEntity, int position) {
        // Inflated against mLinearLayout to get its layout params, but not attached to it.
        View v = mInflater.inflate(R.layout.subflow_entrance_item_inside, mLinearLayout, false);
        TextView tv = (TextView) v.findViewById(R.id.flow_entrance_item_tv);
        tv.setText(itemEntity.getName());
        v.setOnClickListener(new ItemClickListener(itemEntity, position));
        return v;
    }

    /**
     * pos indexes the children of mLinearLayout; an out-of-range index gives a null child and
     * leaves the selection unchanged.
     */
    public void setSelected(int pos) {
        View v = mLinearLayout.getChildAt(pos);
        setSelected(v);
    }

    /**
     * Clears the previous selection before marking the new view, and selecting the same view again
     * leaves it selected.
     */
    private void setSelected(View v) {
        if (null != v) {
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }
            v.setSelected(true);
            mSelectedView = v;
        }
    }

    /**
     * Captures the entry and its position when the item view is built, so clicks report the
     * position in build order.
     */
    private class ItemClickListener implements OnClickListener {
        private EntranceCatalog data;
        private int pos;

        public ItemClickListener(EntranceCatalog flowEntranceItemEntity, int position) {
            data = flowEntranceItemEntity;
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // The tapped view is selected even when there is no data or no listener.
            setSelected(v);
            if (null != data) {
                OnItemClickListener l = mOnItemClickListener;
                if (null != l) {
                    l.onClick(data, pos);
                }
            }
        }

    }


    public void setOnItemClickInterceptor(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onClick(EntranceCatalog entity, int position);
    }
}
