/*
 * Gives typed access to the search fragment's toolbar, search field, result list, ask bar,
 * no-network view and loading indicator. One mapBindings pass over the inflated tree fills a
 * 14-slot array: slot 0 is the root LinearLayout and slots 1 to 13 are the ids in sViewsWithIds.
 * The constructor casts each slot to its public field. Creation always ends in the constructor,
 * reached directly from bind or through DataBindingUtil.inflate. The flag methods only track
 * whether a rebind is due; no view values are written.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.qanda.widget.AskView;
import com.youdao.qanda.widget.NoNetworkTouchView;
import com.youdao.qanda.widget.loadview.LoadingIndicatorView;

public class FragmentSearchBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Ids here come from two different R classes. Each must resolve to a view inside this layout;
     * otherwise mapBindings leaves its slot null and the matching field is null.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll sets the single flag 1.
     */
    private long mDirtyFlags = -1;

    public final AskView ask;

    public final RelativeLayout askBottomBar;

    public final Button askButton;

    public final FrameLayout del;

    public final LoadingIndicatorView loading;

    private final LinearLayout rootView;

    public final TextView msg;

    public final NoNetworkTouchView noNetworkView;

    public final RecyclerView recyclerView;

    public final FrameLayout rightActionContainer;

    public final EditText searchEditText;

    public final Toolbar toolbar;

    public final ImageButton toolbarNavigation;

    public final View viewShadow;

    public FragmentSearchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 14 must be one more than the highest slot number in sViewsWithIds (13), so adding a view
        // id means raising both.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.ask = (AskView) bindings[11];
        this.askBottomBar = (RelativeLayout) bindings[7];
        this.askButton = (Button) bindings[9];
        this.del = (FrameLayout) bindings[5];
        this.loading = (LoadingIndicatorView) bindings[13];
        this.rootView = (LinearLayout) bindings[0];
        // Wipes the layout tag that bind matched on, so the root's plain tag is free for the app
        // once setRootTag has stored the binding.
        this.rootView.setTag(null);
        this.msg = (TextView) bindings[8];
        this.noNetworkView = (NoNetworkTouchView) bindings[12];
        this.recyclerView = (RecyclerView) bindings[6];
        this.rightActionContainer = (FrameLayout) bindings[4];
        this.searchEditText = (EditText) bindings[3];
        this.toolbar = (Toolbar) bindings[1];
        this.toolbarNavigation = (ImageButton) bindings[2];
        this.viewShadow = (View) bindings[10];
        setRootTag(root);
        // Marks the binding dirty and schedules a first executeBindings pass.
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_navigation, 2);
        sViewsWithIds.put(R.id.searchEditText, 3);
        sViewsWithIds.put(com.youdao.qanda.R.id.right_action_container, 4);
        sViewsWithIds.put(com.youdao.qanda.R.id.del, 5);
        sViewsWithIds.put(R.id.recyclerView, 6);
        sViewsWithIds.put(com.youdao.qanda.R.id.ask_bottom_bar, 7);
        sViewsWithIds.put(com.youdao.qanda.R.id.msg, 8);
        sViewsWithIds.put(com.youdao.qanda.R.id.ask_button, 9);
        sViewsWithIds.put(R.id.view_shadow, 10);
        sViewsWithIds.put(com.youdao.qanda.R.id.ask, 11);
        sViewsWithIds.put(com.youdao.qanda.R.id.no_network_view, 12);
        sViewsWithIds.put(com.youdao.qanda.R.id.loading, 13);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The rebind runs later on the UI frame loop, not inside this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that executeBindings uses when it clears the flags.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown variable ids are reported with false; this binding takes none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, change notifications never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Only resets the flag; there is nothing to push into the views.
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Attaches to root when attachToRoot is true. The cast holds because DataBindingUtil
        // returns the binding class for R.layout.fragment_search.
        return (FragmentSearchBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_search, root, attachToRoot, bindingComponent);
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The null parent means layout params declared on the root are not applied by a container.
        return bind(inflater.inflate(R.layout.fragment_search, null, false), bindingComponent);
    }

    public static FragmentSearchBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from another layout, or one whose tag was cleared, fails here and
        // throws.
        if ("layout/fragment_search_0".equals(view.getTag())) {
            return new FragmentSearchBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
