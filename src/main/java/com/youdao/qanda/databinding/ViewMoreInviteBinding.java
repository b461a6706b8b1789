/*
 * Wraps a layout whose root is itself a RecyclerView, exposed as recyclerView. With no id map and
 * no includes, mapBindings fills a single slot, the root. The rest of the class only keeps the
 * dirty flag that the binding base class checks before rebinding.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public class ViewMoreInviteBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null because the only view held is the root, which always sits at slot 0.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;

    public final RecyclerView recyclerView;

    public ViewMoreInviteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot is enough: index 0 is the root RecyclerView.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.recyclerView = (RecyclerView) bindings[0];
        // Clears the layout marker tag so the RecyclerView's plain tag is free after setRootTag
        // stores the binding.
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flag goes from -1 at construction to 1 here, then to 0 in executeBindings.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            // false means executeBindings has run since the last invalidateAll.
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables, so always false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever dirties the binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Clears the flag; the RecyclerView has no bound properties to update.
            this.mDirtyFlags = 0;
        }
    }

    public static ViewMoreInviteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewMoreInviteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil so attachToRoot and the parent are honoured; the result is
        // cast to this class.
        return (ViewMoreInviteBinding) DataBindingUtil.inflate(inflater, R.layout.view_more_invite, root, attachToRoot, bindingComponent);
    }

    public static ViewMoreInviteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewMoreInviteBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind checks the root's tag.
        return bind(inflater.inflate(R.layout.view_more_invite, null, false), bindingComponent);
    }

    public static ViewMoreInviteBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewMoreInviteBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view tagged for view_more_invite passes; any other tag, or none, throws.
        if ("layout/view_more_invite_0".equals(view.getTag())) {
            return new ViewMoreInviteBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
