/*
 * Binds the views of the activity_dict_image layout to typed fields for an image screen with a
 * ViewPager, a toolbar and an operation bar holding an indicator text and a download icon. The
 * layout declares no variables or observable fields, so setVariable always reports false and
 * executeBindings only clears the dirty flags. Instances come from the inflate overloads or from
 * bind, which checks the root view's layout tag before mapping.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public class ActivityDictImageBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
     * the six ids take slots 1 to 6 and the array has 7 entries.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.view_pager, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_navigation, 3);
        sViewsWithIds.put(R.id.layout_operation, 4);
        sViewsWithIds.put(R.id.tv_indicator, 5);
        sViewsWithIds.put(R.id.iv_download, 6);
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to bit 0, the only
     * flag, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // views
    public final android.widget.ImageView ivDownload;
    public final android.widget.RelativeLayout layoutOperation;
    private final android.widget.RelativeLayout mboundView0;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.ImageView toolbarNavigation;
    public final android.widget.TextView tvIndicator;
    public final com.youdao.dict.widget.revision.ViewPagerFixed viewPager;

    public ActivityDictImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast index must match the slot given in sViewsWithIds; a mismatch would throw
        // ClassCastException or bind the wrong view.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.ivDownload = (android.widget.ImageView) bindings[6];
        this.layoutOperation = (android.widget.RelativeLayout) bindings[4];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag on the root once the views are mapped; setRootTag then attaches
        // this binding to the root.
        this.mboundView0.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.toolbarNavigation = (android.widget.ImageView) bindings[3];
        this.tvIndicator = (android.widget.TextView) bindings[5];
        this.viewPager = (com.youdao.dict.widget.revision.ViewPagerFixed) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists, so invalidating means setting it alone; requestRebind then
                // schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or from invalidateAll until executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the flags under the same lock that invalidateAll uses, so an
            // invalidation during a pass is kept for the next one. No view is updated because the
            // layout has no expressions.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityDictImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityDictImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityDictImageBinding)DataBindingUtil.<ActivityDictImageBinding>inflate(inflater, R.layout.activity_dict_image, root, attachToRoot, bindingComponent);
    }
    public static ActivityDictImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and routes through bind, so the tag check applies.
     */
    public static ActivityDictImageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_dict_image, null, false), bindingComponent);
    }
    public static ActivityDictImageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityDictImageBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from activity_dict_image carries this tag. Any other view, or one
        // with a null tag, throws RuntimeException naming the tag it found.
        if (!"layout/activity_dict_image_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDictImageBinding(bindingComponent, view);
    }
	/* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
