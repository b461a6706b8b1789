/*
 * Binding for the fragment_dict_sents layout, whose root view is the single RecyclerView. It
 * declares no variables and observes no fields, so its dirty flag only records whether a full
 * invalidation is still waiting for a pass.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public class FragmentDictSentsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    public final RecyclerView recyclerView;

    public FragmentDictSentsBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, so onFieldChange never has a child to route and always
        // returns false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Only one slot exists, and slot 0 is the root itself, cast to RecyclerView.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.recyclerView = (RecyclerView) bindings[0];
        // Removes the binding tag from the root after it has been mapped.
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this binding uses, and it is set by a full invalidation.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending exactly while bit 1 (or the initial -1) has not yet been cleared by
            // executeBindings.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No layout variables, so every id returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // Resetting the flags to zero is the whole binding pass, because no view here takes
            // bound values.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentDictSentsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictSentsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentDictSentsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_dict_sents, root, attachToRoot, bindingComponent);
    }

    public static FragmentDictSentsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictSentsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent, so attaching the view is left to the caller.
        return bind(inflater.inflate(R.layout.fragment_dict_sents, null, false), bindingComponent);
    }

    public static FragmentDictSentsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictSentsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root carrying this layout's tag and throws for any other, including a
        // null tag.
        if ("layout/fragment_dict_sents_0".equals(view.getTag())) {
            return new FragmentDictSentsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
