/*
 * Gives typed access to a scrolling screen with a tag input, its word count, a list, an add
 * control and a confirm control. The constructor maps the tree once into six slots, and every view
 * except the root is found by id. No variables or observed fields exist, so binding passes only
 * clear a single dirty bit.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.qanda.R;

public class FragmentAsk3Binding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps five ids to slots 1 to 5. Slot 0 is reserved for the root NestedScrollView.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout add;
    public final TextView confirm;
    private final NestedScrollView mboundView0;
    /**
     * Holds -1 until the constructor's invalidateAll call sets it to 1, and it becomes 0 after
     * each pass.
     */
    private long mDirtyFlags;
    public final RecyclerView recyclerView;
    public final EditText tag;
    public final TextView wordCount;

    static {
        sViewsWithIds.put(R.id.word_count, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.tag, 3);
        sViewsWithIds.put(R.id.add, 4);
        sViewsWithIds.put(R.id.confirm, 5);
    }

    public FragmentAsk3Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Six slots with no included layouts, so each slot holds a plain view.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.add = (FrameLayout) bindings[4];
        this.confirm = (TextView) bindings[5];
        this.mboundView0 = (NestedScrollView) bindings[0];
        // Clearing the root's tag leaves it free before setRootTag attaches this binding to the
        // root.
        this.mboundView0.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        this.tag = (EditText) bindings[3];
        this.wordCount = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Setting bit value 1 and requesting a rebind schedules a pass that only clears it
            // again.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the initial -1.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // Rejects every variable id, because none are declared.
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero watched fields were passed to the superclass, so no change is ever handled.
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // Reading and clearing happen under the same lock as invalidateAll, so the two never
            // interleave.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentAsk3Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAsk3Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into the given parent and adds the root to it only when
        // attachToRoot is true.
        return (FragmentAsk3Binding) DataBindingUtil.inflate(inflater, com.youdao.dict.R.layout.fragment_ask3, root, attachToRoot, bindingComponent);
    }

    public static FragmentAsk3Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAsk3Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then hands the root to bind for the tag check.
        return bind(inflater.inflate(com.youdao.dict.R.layout.fragment_ask3, null, false), bindingComponent);
    }

    public static FragmentAsk3Binding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAsk3Binding bind(View view, DataBindingComponent bindingComponent) {
        // Any tag other than this layout's tag, null included, throws a RuntimeException that
        // names the tag found.
        if ("layout/fragment_ask3_0".equals(view.getTag())) {
            return new FragmentAsk3Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
