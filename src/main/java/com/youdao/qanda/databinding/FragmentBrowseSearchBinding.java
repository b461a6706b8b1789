/*
 * Gives typed access to a search screen's views: a toolbar with navigation button and search text,
 * a delete control, a results list, a loading indicator and an empty-state text. bind accepts only
 * a root tagged for this layout, and the constructor maps the tree once into eight slots copied
 * into final fields. With no variables and no observed fields, the only state is one dirty bit
 * that invalidateAll sets and executeBindings clears.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.qanda.widget.loadview.LoadingIndicatorView;

public class FragmentBrowseSearchBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views found by id get slots 1 to 7. The root LinearLayout takes slot 0 and needs no id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout delete;
    public final TextView empty;
    public final LoadingIndicatorView loading;
    private final LinearLayout mboundView0;
    /**
     * The initial -1 marks every bit dirty until invalidateAll narrows it to bit value 1.
     */
    private long mDirtyFlags;
    public final RecyclerView recyclerView;
    public final TextView searchEditText;
    public final Toolbar toolbar;
    public final ImageButton toolbarNavigation;

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_navigation, 2);
        sViewsWithIds.put(R.id.searchEditText, 3);
        sViewsWithIds.put(com.youdao.qanda.R.id.delete, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(com.youdao.qanda.R.id.loading, 6);
        sViewsWithIds.put(com.youdao.qanda.R.id.empty, 7);
    }

    public FragmentBrowseSearchBinding(DataBindingComponent bindingComponent, View root) {
        // Zero watched fields are declared, so onFieldChange is never given a field to handle.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Eight slots, indices 0 to 7, with no included layouts.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.delete = (FrameLayout) bindings[4];
        this.empty = (TextView) bindings[7];
        this.loading = (LoadingIndicatorView) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Removes the tag used to find the root so setRootTag can attach this binding to it.
        this.mboundView0.setTag(null);
        this.recyclerView = (RecyclerView) bindings[5];
        this.searchEditText = (TextView) bindings[3];
        this.toolbar = (Toolbar) bindings[1];
        this.toolbarNavigation = (ImageButton) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit value 1 is the single dirty flag and is set under the same lock that
            // executeBindings uses to clear it.
            this.mDirtyFlags = 1;
        }
        // Schedules a pass that only resets the flag, since no view properties are written.
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports true from construction until the first pass, because -1 and 1 are both
            // nonzero.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // With no declared variables every id is refused.
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so every report is ignored with false.
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // The lock keeps a concurrent invalidateAll from being cleared halfway through.
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentBrowseSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBrowseSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates against the parent so the root gets the parent's layout params,
        // and attaches it only when asked.
        return (FragmentBrowseSearchBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_browse_search, root, attachToRoot, bindingComponent);
    }

    public static FragmentBrowseSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBrowseSearchBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with a null parent and no attachment, then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_browse_search, null, false), bindingComponent);
    }

    public static FragmentBrowseSearchBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBrowseSearchBinding bind(View view, DataBindingComponent bindingComponent) {
        // A missing or foreign tag fails the comparison and throws a RuntimeException carrying
        // that tag, so a view from another layout is never wrapped.
        if ("layout/fragment_browse_search_0".equals(view.getTag())) {
            return new FragmentBrowseSearchBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
