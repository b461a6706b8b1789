/*
 * A generic RecyclerView adapter in which each row is a Normal item holding a layout resId or a
 * ready View, optional create and bind listeners, and a data model. addNormal calls with(), which
 * gives the item a view type and records it in three SparseArrays: resId to type, type to latest
 * item, and type to a per-type index. onCreateViewHolder uses the latest item for the type to
 * inflate or reuse a view, wraps it with data binding, and calls the create listener.
 * onBindViewHolder uses the item at the adapter position and hands its per-type index, resId and
 * data to the bind listener. An inflater must be set through the constructor or setContext before
 * any layout item is created.
 */
package com.youdao.dict.docker.type.webtrans;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.DummyViewHolder> {

    public static int BASE_NORMAL = Integer.MIN_VALUE;
    private int normalType = BASE_NORMAL;
    /**
     * Lets every item with the same layout share one view type.
     */
    private SparseArray<Integer> normalResIdMapTypes = new SparseArray<>();
    /**
     * Holds only the latest item per type, so items sharing a type get their holders built from
     * that one item's layout, view and create listener.
     */
    private SparseArray<Normal> normalTypeMapNormal = new SparseArray<>();
    /**
     * The highest per-type index handed out so far, where the first item of a type gets 0.
     */
    private SparseArray<Integer> normalTypeEntityCount = new SparseArray<>();

    /**
     * Rows in display order, indexed by adapter position.
     */
    LinkedList<Normal> normals = new LinkedList<>();

    public RVAdapter() {
    }

    public RVAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stays null with the no-arg constructor until setContext is called, and inflating a layout
     * item needs it.
     */
    private LayoutInflater mInflater;

    public void setContext(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends the item and returns its view type. No change notification is sent, so the caller
     * must notify.
     */
    public int addNormal(Normal normal) {
        normal.with(this);
        normals.add(normal);
        return normal.mType;
    }

    // Hands out a new view type on each call, counting down from BASE_NORMAL
    int getNormalType() {
        return normalType--;
    }

    public interface OnBVHListener<T> {
        void onBindViewHolder(DummyViewHolder holder, int position, int positionWithType, int resId, T data);
    }

    public interface OnCVHListener {
        void onCreateViewHolder(ViewGroup parent, DummyViewHolder holder, int viewType);
    }

    public static class ItemAuto {

        protected int mResId;
        protected int mType;
        protected View mView;
        protected RVAdapter.OnBVHListener mOnBVHListener;
        protected RVAdapter.OnCVHListener mOnCVHListener;

        public ItemAuto(int resId, RVAdapter.OnBVHListener _bvhListener, RVAdapter.OnCVHListener _cvhListener) {
            this(resId, _bvhListener, _cvhListener, 0);
        }

        public ItemAuto(int resId, RVAdapter.OnBVHListener _bvhListener, RVAdapter.OnCVHListener _cvhListener, int type) {
            mResId = resId;
            mOnBVHListener = _bvhListener;
            mOnCVHListener = _cvhListener;
            mType = type;
        }

        public ItemAuto(View view, RVAdapter.OnBVHListener _bvhListener, RVAdapter.OnCVHListener _cvhListener) {
            mView = view;
            mOnBVHListener = _bvhListener;
            mOnCVHListener = _cvhListener;
            mResId = 0;
            mType = 0;
        }

    }

    public static class Normal<D, T extends ViewDataBinding> extends ItemAuto {
        int position = 0;
        D dataModel;

        public Normal(int _resId, OnBVHListener _bvhListener, OnCVHListener _cvhListener, int _type, D _dataModel) {
            super(_resId, _bvhListener, _cvhListener, _type);
            dataModel = _dataModel;
        }

        public Normal(int _resId, OnBVHListener _bvhListener, OnCVHListener _cvhListener, D _dataModel) {
            super(_resId, _bvhListener, _cvhListener);
            dataModel = _dataModel;
        }

        public Normal(View _view, OnBVHListener _bvhListener, OnCVHListener _cvhListener, D _dataModel) {
            super(_view, _bvhListener, _cvhListener);
            dataModel = _dataModel;
        }

        public Normal setType(int type) {
            mType = type;
            return this;
        }

        public Normal setTypeAuto(RVAdapter adapter) {
            mType = adapter.getNormalType();
            if (mResId == 0) {
                mResId = -mType;
            }
            return this;
        }

        public Normal with(RVAdapter adapter) {
            // Type 0 on a layout item means the type comes from the layout: every item with the
            // same resId shares one view type. A view item with type 0 gets a type of its own.
            if (mType == 0 && mView != null) {
                setTypeAuto(adapter);
            } else if (mType == 0) {
                Integer type = adapter.normalResIdMapTypes.get(mResId);
                if (type == null) {
                    int normalType = adapter.getNormalType();
                    adapter.normalResIdMapTypes.put(mResId, normalType);
                    mType = normalType;
                } else {
                    mType = type;
                }
            }
            // Example: three items sharing one layout get indices 0, 1 and 2 here, stored in
            // position.
            adapter.normalTypeMapNormal.put(mType, this);
            Integer entityCount = adapter.normalTypeEntityCount.get(mType);
            entityCount = entityCount == null ? 0 : entityCount + 1;
            adapter.normalTypeEntityCount.put(mType, entityCount);
            position = entityCount;
            return this;
        }

        private DummyViewHolder<T> getDummyViewHolder(View view) {
            // The view must be the root of a data-binding layout.
            final T bind = DataBindingUtil.bind(view);
            return new DummyViewHolder<>(bind);
        }

    }

    public static class DummyViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
        public final T bind;

        public DummyViewHolder(T _bind) {
            super(_bind.getRoot());
            bind = _bind;
        }
    }

    @Override
    public RVAdapter.DummyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Normal normal = this.normalTypeMapNormal.get(viewType);
        // Throws when the type was never registered, or when its item has neither a positive resId
        // nor a view.
        if (normal == null || (normal.mResId <= 0 && normal.mView == null)) {
            throw new IllegalStateException("one of resId or view must be not null as least !");
        }
        final DummyViewHolder dummyViewHolder;
        if (normal.mResId <= 0) {
            // A view item reuses its one View instance for every holder of that type.
            dummyViewHolder = normal.getDummyViewHolder(normal.mView);
        } else {
            dummyViewHolder = normal.getDummyViewHolder(mInflater.inflate(normal.mResId, parent, false));
        }
        if (normal.mOnCVHListener != null) {
            normal.mOnCVHListener.onCreateViewHolder(parent, dummyViewHolder, viewType);
        }
        return dummyViewHolder;
    }

    @Override
    public void onBindViewHolder(RVAdapter.DummyViewHolder holder, int position) {
        // Holders are shared by type, but the data always comes from the row's own item.
        final Normal normal = normals.get(position);
        if (normal.mOnBVHListener != null) {
            // positionWithType is the item's index among items of the same type.
            normal.mOnBVHListener.onBindViewHolder(holder, position, normal.position, normal.mResId, normal.dataModel);
        }
    }

    @Override
    public int getItemCount() {
        return normals.size();
    }

    @Override
    public int getItemViewType(int position) {
        return normals.get(position).mType;
    }

    public static int getTypeByPosition(RVAdapter adapter, int position) {
        return adapter.normals.get(position).mType;
    }

    /**
     * Drops all rows and mappings without notifying. The type counter is not reset, so later items
     * get fresh types.
     */
    public void clearData() {
        normals.clear();
        normalResIdMapTypes.clear();
        normalTypeMapNormal.clear();
        normalTypeEntityCount.clear();
    }
}
