/*
 * Binds the view_search_card layout to typed fields: a card holding question and description text
 * with agree and like-count labels. Callers use inflate or bind, and the constructor maps six
 * slots into fields, stores the binding on the root and marks it dirty. mDirtyFlags is shared by
 * invalidateAll, hasPendingBindings and executeBindings under the object's lock. With no variables
 * or observed fields, a rebind resets the flag and touches no view.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.qanda.R;

public class ViewSearchCardBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings receives null.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers line up with the casts in the constructor, so changing one means changing
        // the other.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_view_child, 1);
        sViewsWithIds.put(R.id.question, 2);
        sViewsWithIds.put(R.id.question_desc, 3);
        sViewsWithIds.put(R.id.agree, 4);
        sViewsWithIds.put(R.id.like_count, 5);
    }

    /**
     * Nonzero means pending, and every bit is set at the start.
     */
    private long mDirtyFlags = -1L;

    // views
    public final TextView agree;
    public final FrameLayout cardView;
    public final LinearLayout cardViewChild;
    public final TextView likeCount;
    public final TextView question;
    public final TextView questionDesc;

    public ViewSearchCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 6 is the slot count: the root in slot 0 and ids up to slot 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.agree = (TextView) bindings[4];
        this.cardView = (FrameLayout) bindings[0];
        // Clearing the root tag after mapping means a later bind call on this view fails its tag
        // check.
        this.cardView.setTag(null);
        this.cardViewChild = (LinearLayout) bindings[1];
        this.likeCount = (TextView) bindings[5];
        this.question = (TextView) bindings[2];
        // Here question_desc is cast only to TextView, so any TextView subclass in the layout also
        // casts.
        this.questionDesc = (TextView) bindings[3];
        setRootTag(root);
        // Sets bit 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any set bits with 0x1.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A synchronized read, so a flag set on another thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so every id falls to default.
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so notifications are ignored.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Clearing inside the lock keeps an invalidation that arrives mid-rebind pending.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static ViewSearchCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Returns the binding built for the inflated layout.
        return (ViewSearchCardBinding)DataBindingUtil.<ViewSearchCardBinding>inflate(inflater, com.youdao.dict.R.layout.view_search_card, root, attachToRoot, bindingComponent);
    }
    public static ViewSearchCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchCardBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached with no parent, then runs the tag check in bind.
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_search_card, null, false), bindingComponent);
    }
    public static ViewSearchCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any tag other than this layout's root marker, null included, throws a RuntimeException
        // naming the tag.
        if (!"layout/view_search_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewSearchCardBinding(bindingComponent, view);
    }
}
