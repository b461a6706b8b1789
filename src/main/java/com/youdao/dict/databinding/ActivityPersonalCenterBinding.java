/*
 * Data binding class for the activity_personal_center layout. It maps the layout's views into
 * fields and binds one variable, an ActionListener, onto the userInfo header view. Setting the
 * listener or calling invalidateAll sets a dirty bit and requests a rebind. executeBindings then
 * takes the bits and, when either bit is set, passes the current listener to
 * PersonalCenterHeaderView.setActionListener.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.dict.widget.PersonalCenterHeaderView;

public class ActivityPersonalCenterBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 to 9 come from view ids. Slot 0 is the root, and slot 1, userInfo, has no id entry
     * here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.collapsing_toolbar, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.toolbar_navigation, 5);
        sViewsWithIds.put(R.id.toolbar_title, 6);
        sViewsWithIds.put(R.id.scrollView, 7);
        sViewsWithIds.put(R.id.timeline_container, 8);
        sViewsWithIds.put(R.id.not_network_layout, 9);
    }
    // views
    public final AppBarLayout appbar;
    public final CollapsingToolbarLayout collapsingToolbar;
    private final CoordinatorLayout rootLayout;
    public final NoNetworkWidget notNetworkLayout;
    public final NestedScrollView scrollView;
    public final FrameLayout timelineContainer;
    public final Toolbar toolbar;
    public final ImageButton toolbarNavigation;
    public final TextView toolbarTitle;
    public final PersonalCenterHeaderView userInfo;
    // variables
    private PersonalCenterHeaderView.ActionListener mInfoActionListener;
    /**
     * Bit 0x1 marks a new listener and bit 0x2 a full invalidation. All bits start set, so the
     * first pass applies the listener.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PersonalCenterHeaderView.ActionListener infoActionListener = mInfoActionListener;
        // Mask 0x3 covers both bits. After setInfoActionListener the flags are 0x1, and after
        // invalidateAll they are 0x2; either gives a non-zero result, so the listener is
        // reapplied.
        if ((dirtyFlags & 0x3L) != 0) {
                PersonalCenterHeaderView.setActionListener(this.userInfo, infoActionListener);
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits with 0x2, which still makes executeBindings reapply
                // the listener.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        switch(variableId) {
            // Id 10 is the variable id for the listener, the same one notifyPropertyChanged
            // reports.
            case 10 :
                setInfoActionListener((PersonalCenterHeaderView.ActionListener) variable);
                break;
            default :
                // Any other id is refused and reported with false.
                variableSet = false;
        }
            return variableSet;
    }

    public void setInfoActionListener(PersonalCenterHeaderView.ActionListener InfoActionListener) {
        // The field is stored before the bit is set, so the rebind reads the new listener.
        this.mInfoActionListener = InfoActionListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers that id 10 changed, then schedules the rebind.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public PersonalCenterHeaderView.ActionListener getInfoActionListener() {
        return mInfoActionListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    public ActivityPersonalCenterBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots: the root, userInfo and the eight ids above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[2];
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[3];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.notNetworkLayout = (NoNetworkWidget) bindings[9];
        this.scrollView = (NestedScrollView) bindings[7];
        this.timelineContainer = (FrameLayout) bindings[8];
        this.toolbar = (Toolbar) bindings[4];
        this.toolbarNavigation = (ImageButton) bindings[5];
        this.toolbarTitle = (TextView) bindings[6];
        this.userInfo = (PersonalCenterHeaderView) bindings[1];
        // Clears the tags on the root and on userInfo after both have been mapped.
        this.userInfo.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the listener, still null here, is applied on the first pass.
        invalidateAll();
    }
    /**
     * Inflates through DataBindingUtil, which attaches the new view to root when attachToRoot is
     * true.
     */
    public static ActivityPersonalCenterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPersonalCenterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityPersonalCenterBinding)DataBindingUtil.inflate(inflater, R.layout.activity_personal_center, root, attachToRoot, bindingComponent);
    }
    public static ActivityPersonalCenterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPersonalCenterBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_personal_center, null, false), bindingComponent);
    }
    public static ActivityPersonalCenterBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPersonalCenterBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from activity_personal_center carries this tag; any other view
        // throws.
        if (!"layout/activity_personal_center_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPersonalCenterBinding(bindingComponent, view);
    }
}
