/*
 * Binds the activity_naive layout and exposes its single CoordinatorLayout as naiveContainer. The
 * layout has no variables or observed fields, so the dirty-flag bookkeeping only tracks whether a
 * rebind is pending, and executeBindings has nothing to apply. The static inflate and bind
 * overloads all end in the constructor, using the default binding component when none is given.
 */
package com.youdao.coursenaive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public class ActivityNaiveBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final CoordinatorLayout naiveContainer;

    /**
     * Starts with all bits set, so hasPendingBindings is true before the first pass; invalidateAll
     * then narrows it to bit 1, and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public ActivityNaiveBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The layout holds one bound view, the root itself, so the array has length 1 and index 0
        // is the container. Its layout tag is cleared, and setRootTag then stores this binding on
        // the root view.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.naiveContainer = (CoordinatorLayout) bindings[0];
        this.naiveContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Synchronized because a rebind can be requested from other threads while executeBindings
        // reads and resets the flags.
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Every id is rejected with false, telling callers the variable was not set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // no variables
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags under the lock; after this, hasPendingBindings reports
            // false until invalidateAll runs again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityNaiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNaiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityNaiveBinding)DataBindingUtil.<ActivityNaiveBinding>inflate(inflater, R.layout.activity_naive, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityNaiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNaiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the caller must add the returned root to a view hierarchy
        // itself.
        return bind(inflater.inflate(R.layout.activity_naive, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityNaiveBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNaiveBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The generated layout tag marks a view inflated from activity_naive; any other view,
        // including one with a null tag, is rejected with a RuntimeException.
        if (!"layout/activity_naive_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNaiveBinding(bindingComponent, view);
    }
}
