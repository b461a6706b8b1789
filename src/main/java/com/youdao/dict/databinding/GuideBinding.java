/*
 * Gives typed access to the six id-bearing views of the activity_guide layout and to its root
 * frame. The factories inflate that layout or take an already inflated root whose tag names it,
 * and the constructor resolves every view in one mapBindings pass. No view carries a bound
 * expression, so the dirty flag only records that a pass is owed: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.dict.R;

public class GuideBinding extends ViewDataBinding {
    /**
     * The layout has no included layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 1 to 6 in the mapBindings array; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * A nonzero value means a binding pass is pending; no other meaning is attached to its bits.
     */
    private long mDirtyFlags;
    public final LinearLayout enterDict;
    public final Button enterFeature;
    public final CirclePageIndicator indicator;
    public final CheckedTextView installBind;
    public final LinearLayout layoutSplashOperation;
    public final ViewPager pager;
    private final FrameLayout rootLayout;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each slot must match the constructor's cast: pager is slot 1, so bindings[1] is cast to
        // ViewPager.
        GuideBinding.sViewsWithIds.put(R.id.pager, 1);
        GuideBinding.sViewsWithIds.put(R.id.enter_dict, 2);
        GuideBinding.sViewsWithIds.put(R.id.layout_splash_operation, 3);
        GuideBinding.sViewsWithIds.put(R.id.enter_feature, 4);
        GuideBinding.sViewsWithIds.put(R.id.install_bind, 5);
        GuideBinding.sViewsWithIds.put(R.id.indicator, 6);
    }
    
    public GuideBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The 7 is the array size, one more than the highest slot, which is 6 for indicator.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, GuideBinding.sIncludes, GuideBinding.sViewsWithIds);
        this.enterDict = (LinearLayout)bindings[2];
        this.enterFeature = (Button)bindings[4];
        this.indicator = (CirclePageIndicator)bindings[6];
        this.installBind = (CheckedTextView)bindings[5];
        this.layoutSplashOperation = (LinearLayout)bindings[3];
        (this.rootLayout = (FrameLayout)bindings[0]).setTag((Object)null);
        this.pager = (ViewPager)bindings[1];
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        this.setRootTag(root);
        // Marks the binding dirty and schedules a pass, which here only clears the flag again.
        this.invalidateAll();
    }
    
    public static GuideBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static GuideBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // The accepted tag names activity_guide, not the class name; any other tag, null included,
        // throws with the tag that was found.
        if (!"layout/activity_guide_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GuideBinding(dataBindingComponent, view);
    }
    
    public static GuideBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static GuideBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflates with no parent and without attaching, so the root's layout params are not
        // resolved against any container.
        return bind(layoutInflater.inflate(R.layout.activity_guide, (ViewGroup)null, false), dataBindingComponent);
    }
    
    public static GuideBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }
    
    public static GuideBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent dataBindingComponent) {
        // DataBindingUtil inflates into the given parent, attaching when b is true, and returns
        // the binding for the inflated root.
        return DataBindingUtil.inflate((LayoutInflater)layoutInflater, R.layout.activity_guide, viewGroup, b, dataBindingComponent);
    }
    
    @Override
    protected void executeBindings() {
        // Clearing the flags under the lock is the whole pass, because no view has a bound value
        // to refresh.
        synchronized (this) {
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting the flag under the lock lets hasPendingBindings on another thread see it.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true between invalidateAll and the next executeBindings.
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // No observable fields are tracked, so a field change never marks anything dirty.
        return false;
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // The layout declares no variables, so every id is rejected with false.
        return false;
    }
}
