/*
 * Gives typed access to the views of the keyboard_handwriting layout: the root RelativeLayout,
 * exposed as layoutContainer, and thirteen views found by id. The factories inflate that layout or
 * take an already inflated root, check that its tag names keyboard_handwriting, and construct the
 * binding. The constructor resolves all the views in one mapBindings pass, clears the root's tag
 * and marks the binding dirty. No view carries a bound expression, so executeBindings only resets
 * the dirty flag that invalidateAll set and that hasPendingBindings reads, always under the
 * object's lock.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.widget.handwriting.HandwritingView;

public class KeyboardHandwritingBinding extends ViewDataBinding {
    /**
     * The layout has no included layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the thirteen view ids to slots 1 to 13; slot 0 is the root, which has no id entry.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * A nonzero value means a binding pass is pending; invalidateAll sets it to 1 and
     * executeBindings resets it to 0.
     */
    private long mDirtyFlags;
    public final HandwritingView handwritingView;
    public final ImageView ivDel;
    public final ImageView ivFold;
    /**
     * Unlike the other views, the root is public here, so callers reach the container view through
     * this field rather than through getRoot alone.
     */
    public final RelativeLayout layoutContainer;
    public final FrameLayout layoutFold;
    public final LinearLayout layoutOperation;
    public final LinearLayout layoutSuggestHorizontal;
    public final RelativeLayout layoutWriting;
    public final RecyclerView recyclerViewHorizontal;
    public final RecyclerView recyclerViewVertical;
    public final TextView tvClear;
    public final TextView tvSearch;
    public final View viewDividerMiddle;
    public final View viewDividerTop;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each number must match the constructor's cast: handwriting_view is slot 13, so
        // bindings[13] is cast to HandwritingView, and a mismatch fails with a ClassCastException.
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.view_divider_top, 1);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.layout_suggest_horizontal, 2);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.recycler_view_horizontal, 3);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.layout_fold, 4);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.iv_fold, 5);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.view_divider_middle, 6);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.recycler_view_vertical, 7);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.layout_writing, 8);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.layout_operation, 9);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.iv_del, 10);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.tv_clear, 11);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.tv_search, 12);
        KeyboardHandwritingBinding.sViewsWithIds.put(R.id.handwriting_view, 13);
    }
    
    public KeyboardHandwritingBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The 14 is the array size, one more than the highest slot, which is 13.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 14, KeyboardHandwritingBinding.sIncludes, KeyboardHandwritingBinding.sViewsWithIds);
        // Casts run in field-name order rather than slot order; only the slot index ties each
        // field to its view.
        this.handwritingView = (HandwritingView)bindings[13];
        this.ivDel = (ImageView)bindings[10];
        this.ivFold = (ImageView)bindings[5];
        (this.layoutContainer = (RelativeLayout)bindings[0]).setTag((Object)null);
        this.layoutFold = (FrameLayout)bindings[4];
        this.layoutOperation = (LinearLayout)bindings[9];
        this.layoutSuggestHorizontal = (LinearLayout)bindings[2];
        this.layoutWriting = (RelativeLayout)bindings[8];
        this.recyclerViewHorizontal = (RecyclerView)bindings[3];
        this.recyclerViewVertical = (RecyclerView)bindings[7];
        this.tvClear = (TextView)bindings[11];
        this.tvSearch = (TextView)bindings[12];
        this.viewDividerMiddle = (View)bindings[6];
        this.viewDividerTop = (View)bindings[1];
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        this.setRootTag(root);
        // Marks the binding dirty and schedules a pass; with nothing bound, that pass only clears
        // the flag.
        this.invalidateAll();
    }
    
    public static KeyboardHandwritingBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static KeyboardHandwritingBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Only a root tagged for keyboard_handwriting is accepted; any other tag, null included,
        // throws and names the tag it found.
        if (!"layout/keyboard_handwriting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new KeyboardHandwritingBinding(dataBindingComponent, view);
    }
    
    public static KeyboardHandwritingBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static KeyboardHandwritingBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflates with no parent and without attaching, so the root's layout params are not
        // resolved against any container.
        return bind(layoutInflater.inflate(R.layout.keyboard_handwriting, (ViewGroup)null, false), dataBindingComponent);
    }
    
    public static KeyboardHandwritingBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }
    
    public static KeyboardHandwritingBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent dataBindingComponent) {
        // DataBindingUtil inflates into the given parent, attaching when b is true, and returns
        // the binding for the inflated root.
        return DataBindingUtil.inflate((LayoutInflater)layoutInflater, R.layout.keyboard_handwriting, viewGroup, b, dataBindingComponent);
    }
    
    @Override
    protected void executeBindings() {
        // Clearing the flags under the lock is the whole pass; afterwards hasPendingBindings
        // returns false until the next invalidateAll.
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
            // This is true from construction until the first executeBindings runs.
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
