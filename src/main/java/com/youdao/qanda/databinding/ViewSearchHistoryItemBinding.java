package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.widgets.YDNetworkImageView;

/**
 * Binding for R.layout.view_search_history_item. It declares no variables, so it only exposes the views.
 */
public class ViewSearchHistoryItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card, 1);
        sViewsWithIds.put(R.id.clear, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.search_item, 4);
        sViewsWithIds.put(R.id.text, 5);
    }
    // views
    public final LinearLayout card;
    public final Button clear;
    public final YDNetworkImageView icon;
    public final TextView searchItem;
    public final TextView text;
    private final LinearLayout mboundView0;
    /**
     * All bits start set, so a fresh binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewSearchHistoryItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.card = (LinearLayout) bindings[1];
        this.clear = (Button) bindings[2];
        this.icon = (YDNetworkImageView) bindings[3];
        this.searchItem = (TextView) bindings[4];
        this.text = (TextView) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's binding tag is cleared once the root has been mapped.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The included bindings are not observed field by field; they rebind with this one.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The layout binds no expressions of its own; the included bindings run theirs.
    }

    public static ViewSearchHistoryItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchHistoryItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewSearchHistoryItemBinding) DataBindingUtil.inflate(inflater, R.layout.view_search_history_item, root, attachToRoot, bindingComponent);
    }
    public static ViewSearchHistoryItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchHistoryItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_search_history_item, null, false), bindingComponent);
    }
    public static ViewSearchHistoryItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchHistoryItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/view_search_history_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewSearchHistoryItemBinding(bindingComponent, view);
    }
}
