/*
 * Data binding class for the activity_column layout. It maps the layout's views into public final
 * fields and declares no variables, so a rebind only clears its dirty flags.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youdao.dict.R;

public class ActivityColumnBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root, so the eight ids
     * need nine slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.column_container, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_navigation, 3);
        sViewsWithIds.put(R.id.toolbar_navigation_black, 4);
        sViewsWithIds.put(R.id.toolbar_title, 5);
        sViewsWithIds.put(R.id.toolbar_follow_container, 6);
        sViewsWithIds.put(R.id.concerned_col, 7);
        sViewsWithIds.put(R.id.unconcerned_col, 8);
    }
    // views
    public final FrameLayout columnContainer;
    public final Button concernedCol;
    private final FrameLayout rootLayout;
    public final Toolbar toolbar;
    public final FrameLayout toolbarFollowContainer;
    public final ImageButton toolbarNavigation;
    public final ImageButton toolbarNavigationBlack;
    public final TextView toolbarTitle;
    public final Button unconcernedCol;
    /**
     * All bits start set, so the first executeBindings sees everything as dirty.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock; with no variables, there is nothing to apply
        // afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag this binding uses, then schedules a rebind.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change is ever handled.
        switch (localFieldId) {
        }
        return false;
    }

    public ActivityColumnBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree from root and fills a 9-slot array with the views found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.columnContainer = (FrameLayout) bindings[1];
        this.concernedCol = (Button) bindings[7];
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the layout tag on the root once it has been mapped.
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        this.toolbarFollowContainer = (FrameLayout) bindings[6];
        this.toolbarNavigation = (ImageButton) bindings[3];
        this.toolbarNavigationBlack = (ImageButton) bindings[4];
        this.toolbarTitle = (TextView) bindings[5];
        this.unconcernedCol = (Button) bindings[8];
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }
    public static ActivityColumnBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityColumnBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityColumnBinding)DataBindingUtil.inflate(inflater, R.layout.activity_column, root, attachToRoot, bindingComponent);
    }
    public static ActivityColumnBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityColumnBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then binds, so bind's tag check applies to the new view.
        return bind(inflater.inflate(R.layout.activity_column, null, false), bindingComponent);
    }
    public static ActivityColumnBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityColumnBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from activity_column carries this tag; any other view throws.
        if (!"layout/activity_column_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityColumnBinding(bindingComponent, view);
    }
}
