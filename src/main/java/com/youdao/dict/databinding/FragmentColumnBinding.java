/*
 * Binds the views of the fragment_column layout to typed fields and holds a lazily inflated bottom
 * bar through a ViewStubProxy. The factories inflate that layout or take an already inflated root,
 * verify its layout tag, and pass it to the constructor. The constructor resolves all 18
 * id-bearing views in one mapBindings pass and then marks the binding dirty. No view here has
 * bound expressions, so executeBindings only clears the dirty flags and, once the stub has been
 * inflated into a binding layout, also runs that nested binding. The dirty flags are read and
 * written only under the object's lock.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.youdao.dict.R;
import com.youdao.dict.widget.ColumnHeaderView;
import com.youdao.dict.widget.NoNetworkTouchView;
import com.youdao.mdict.widgets.DictLoadingView;

public class FragmentColumnBinding extends ViewDataBinding {
    /**
     * The layout has no include tags; the bottom bar comes in through a ViewStub, not through an
     * include.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its index in the mapBindings array; slot 0 is the root, which has no id
     * entry.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * A nonzero value means bindings are pending: invalidateAll sets it to 1 and executeBindings
     * resets it to 0.
     */
    private long mDirtyFlags;
    public final AppBarLayout appBar;
    /**
     * Wraps the ViewStub in slot 17; its getBinding stays null until the stub is inflated and only
     * becomes non-null if the inflated layout is a binding layout.
     */
    public final ViewStubProxy bottomBar;
    public final FrameLayout columnDetail;
    public final ColumnHeaderView columnHeader;
    public final Button concernedCol;
    public final DictLoadingView loadingTips;
    public final SelectableRoundedImageView myProfileBg;
    public final NoNetworkTouchView noContentView;
    public final NoNetworkTouchView noNetworkView;
    public final RecyclerView recyclerView;
    public final View shadowDown;
    public final Toolbar toolbar;
    public final FrameLayout toolbarFollowContainer;
    public final CollapsingToolbarLayout toolbarLayout;
    public final ImageButton toolbarNavigation;
    public final ImageButton toolbarNavigationBlack;
    public final TextView toolbarTitle;
    public final Button unconcernedCol;
    private final FrameLayout rootLayout;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each number here must match the cast in the constructor: toolbar is slot 4, so
        // bindings[4] is cast to Toolbar, and a mismatch fails with a ClassCastException at
        // construction.
        FragmentColumnBinding.sViewsWithIds.put(R.id.app_bar, 1);
        FragmentColumnBinding.sViewsWithIds.put(R.id.toolbar_layout, 2);
        FragmentColumnBinding.sViewsWithIds.put(R.id.my_profile_bg, 3);
        FragmentColumnBinding.sViewsWithIds.put(R.id.toolbar, 4);
        FragmentColumnBinding.sViewsWithIds.put(R.id.toolbar_navigation, 5);
        FragmentColumnBinding.sViewsWithIds.put(R.id.toolbar_navigation_black, 6);
        FragmentColumnBinding.sViewsWithIds.put(R.id.toolbar_title, 7);
        FragmentColumnBinding.sViewsWithIds.put(R.id.toolbar_follow_container, 8);
        FragmentColumnBinding.sViewsWithIds.put(R.id.concerned_col, 9);
        FragmentColumnBinding.sViewsWithIds.put(R.id.unconcerned_col, 10);
        FragmentColumnBinding.sViewsWithIds.put(R.id.column_header, 11);
        FragmentColumnBinding.sViewsWithIds.put(R.id.recycler_view, 12);
        FragmentColumnBinding.sViewsWithIds.put(R.id.shadow_down, 13);
        FragmentColumnBinding.sViewsWithIds.put(R.id.no_network_view, 14);
        FragmentColumnBinding.sViewsWithIds.put(R.id.no_content_view, 15);
        FragmentColumnBinding.sViewsWithIds.put(R.id.loadingTips, 16);
        FragmentColumnBinding.sViewsWithIds.put(R.id.bottom_bar, 17);
        FragmentColumnBinding.sViewsWithIds.put(R.id.column_detail, 18);
    }
    
    public FragmentColumnBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // 19 is one past the highest slot (18); adding a view id above it means raising this count
        // too.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 19, FragmentColumnBinding.sIncludes, FragmentColumnBinding.sViewsWithIds);
        this.appBar = (AppBarLayout)bindings[1];
        // The stub is wrapped rather than kept as a plain view because it replaces itself when
        // inflated; the proxy keeps track of the inflated root and its binding afterwards.
        this.bottomBar = new ViewStubProxy((ViewStub)bindings[17]);
        // Links the stub to this binding, so the layout it inflates later is bound with this
        // binding's DataBindingComponent and as a child of this binding.
        this.bottomBar.setContainingBinding(this);
        this.columnDetail = (FrameLayout)bindings[18];
        this.columnHeader = (ColumnHeaderView)bindings[11];
        this.concernedCol = (Button)bindings[9];
        this.loadingTips = (DictLoadingView)bindings[16];
        (this.rootLayout = (FrameLayout)bindings[0]).setTag((Object)null);
        this.myProfileBg = (SelectableRoundedImageView)bindings[3];
        this.noContentView = (NoNetworkTouchView)bindings[15];
        this.noNetworkView = (NoNetworkTouchView)bindings[14];
        this.recyclerView = (RecyclerView)bindings[12];
        this.shadowDown = (View)bindings[13];
        this.toolbar = (Toolbar)bindings[4];
        this.toolbarFollowContainer = (FrameLayout)bindings[8];
        this.toolbarLayout = (CollapsingToolbarLayout)bindings[2];
        this.toolbarNavigation = (ImageButton)bindings[5];
        this.toolbarNavigationBlack = (ImageButton)bindings[6];
        this.toolbarTitle = (TextView)bindings[7];
        this.unconcernedCol = (Button)bindings[10];
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        this.setRootTag(root);
        // Sets the dirty flag and schedules a rebind; hasPendingBindings reports true until that
        // rebind runs.
        this.invalidateAll();
    }
    
    public static FragmentColumnBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static FragmentColumnBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Only a root that carries this layout's tag is accepted; any other view, including one
        // with a null tag, throws with the tag it actually had.
        if (!"layout/fragment_column_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentColumnBinding(dataBindingComponent, view);
    }
    
    public static FragmentColumnBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static FragmentColumnBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflates with no parent and without attaching, so the root's layout params are not
        // resolved against any container.
        return bind(layoutInflater.inflate(R.layout.fragment_column, (ViewGroup)null, false), dataBindingComponent);
    }
    
    public static FragmentColumnBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }
    
    public static FragmentColumnBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent dataBindingComponent) {
        // DataBindingUtil inflates into the given parent, attaching when b is true, and returns
        // the binding for the inflated root.
        return DataBindingUtil.inflate((LayoutInflater)layoutInflater, R.layout.fragment_column, viewGroup, b, dataBindingComponent);
    }
    
    @Override
    protected void executeBindings() {
        // The flags are cleared inside the lock, so a concurrent invalidateAll either happens
        // before this and is consumed, or happens after and stays pending.
        synchronized (this) {
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Before the stub is inflated, or when its layout has no binding, getBinding returns null
        // and this step is skipped.
        if (this.bottomBar.getBinding() != null) {
            // Runs the nested bottom-bar binding's pending work in the same pass, so it is
            // refreshed whenever this binding executes.
            executeBindingsOn(this.bottomBar.getBinding());
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag used; setting it under the lock lets hasPendingBindings on
            // another thread see it.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true from construction until executeBindings clears the flags.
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
