/*
 * Binds the sixteen ids of the activity_dict_share layout to typed fields for a share screen. The
 * screen has a toolbar with title and save texts, a horizontally scrolling row of share-target
 * texts, and a rounded preview image inside a nested scroll view. No variables or observable
 * fields are declared, so binding never changes any view, and any content or listener must be
 * applied to the public fields directly. Instances are made through inflate or bind, and bind
 * checks the root tag first.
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

public class ActivityDictShareBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers for mapBindings: 0 is the root and the ids fill 1 to 16, hence 17 slots. For
     * example, R.id.iv_share_image is put at 15 and read back as bindings[15] into ivShareImage.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_navigation, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_save, 4);
        sViewsWithIds.put(R.id.layout_share_platforms, 5);
        sViewsWithIds.put(R.id.layout_share, 6);
        sViewsWithIds.put(R.id.tv_wechat, 7);
        sViewsWithIds.put(R.id.tv_wechat_moments, 8);
        sViewsWithIds.put(R.id.tv_qq, 9);
        sViewsWithIds.put(R.id.tv_qzone, 10);
        sViewsWithIds.put(R.id.tv_weibo, 11);
        sViewsWithIds.put(R.id.tv_yixin, 12);
        sViewsWithIds.put(R.id.tv_yixin_moments, 13);
        sViewsWithIds.put(R.id.tv_others, 14);
        sViewsWithIds.put(R.id.iv_share_image, 15);
        sViewsWithIds.put(R.id.scroll_view, 16);
    }
    /**
     * Starts with all bits set, but invalidateAll in the constructor replaces that with bit 0
     * alone before any pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // views
    public final com.makeramen.roundedimageview.RoundedImageView ivShareImage;
    public final android.widget.LinearLayout layoutShare;
    public final android.widget.HorizontalScrollView layoutSharePlatforms;
    private final android.widget.RelativeLayout mboundView0;
    public final android.support.v4.widget.NestedScrollView scrollView;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.ImageView toolbarNavigation;
    public final android.widget.TextView tvOthers;
    public final android.widget.TextView tvQq;
    public final android.widget.TextView tvQzone;
    public final android.widget.TextView tvSave;
    public final android.widget.TextView tvTitle;
    public final android.widget.TextView tvWechat;
    public final android.widget.TextView tvWechatMoments;
    public final android.widget.TextView tvWeibo;
    public final android.widget.TextView tvYixin;
    public final android.widget.TextView tvYixinMoments;

    public ActivityDictShareBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast reads the slot registered for its id, so adding an id here means a new slot, a
        // new cast and a larger count, all changed together.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.ivShareImage = (com.makeramen.roundedimageview.RoundedImageView) bindings[15];
        this.layoutShare = (android.widget.LinearLayout) bindings[6];
        this.layoutSharePlatforms = (android.widget.HorizontalScrollView) bindings[5];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Removes the layout tag from the root after mapping and before setRootTag attaches this
        // binding to it.
        this.mboundView0.setTag(null);
        this.scrollView = (android.support.v4.widget.NestedScrollView) bindings[16];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.toolbarNavigation = (android.widget.ImageView) bindings[2];
        this.tvOthers = (android.widget.TextView) bindings[14];
        this.tvQq = (android.widget.TextView) bindings[9];
        this.tvQzone = (android.widget.TextView) bindings[10];
        this.tvSave = (android.widget.TextView) bindings[4];
        this.tvTitle = (android.widget.TextView) bindings[3];
        this.tvWechat = (android.widget.TextView) bindings[7];
        this.tvWechatMoments = (android.widget.TextView) bindings[8];
        this.tvWeibo = (android.widget.TextView) bindings[11];
        this.tvYixin = (android.widget.TextView) bindings[12];
        this.tvYixinMoments = (android.widget.TextView) bindings[13];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only dirty flag; requestRebind then schedules a pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending from construction or from invalidateAll until the next executeBindings
            // clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so every id is rejected with false.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever requests a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock shared with invalidateAll. With no
        // expressions, no view is touched.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityDictShareBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityDictShareBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityDictShareBinding)DataBindingUtil.<ActivityDictShareBinding>inflate(inflater, R.layout.activity_dict_share, root, attachToRoot, bindingComponent);
    }
    public static ActivityDictShareBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and no attachment, then validates the result through bind.
     */
    public static ActivityDictShareBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_dict_share, null, false), bindingComponent);
    }
    public static ActivityDictShareBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityDictShareBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag marks a view inflated from activity_dict_share. A view from another layout, or
        // one without a tag, throws RuntimeException.
        if (!"layout/activity_dict_share_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDictShareBinding(bindingComponent, view);
    }
	/* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
