/*
 * Binds the view_search_browser_card layout to typed fields: a card holding question text, a
 * FolderTextView description, and agree and like-count labels. The constructor maps six slots,
 * stores the binding on the root and marks it dirty. invalidateAll, hasPendingBindings and
 * executeBindings share mDirtyFlags under the object's lock. No variables or observed fields are
 * bound, so a rebind only clears the flag.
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
import com.youdao.qanda.widget.FolderTextView;

public class ViewSearchBrowserCardBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings receives null.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids take slots 1 to 5. Slot 0 is the root card, matched by its layout tag rather than by
        // an id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_view_child, 1);
        sViewsWithIds.put(R.id.question, 2);
        sViewsWithIds.put(R.id.question_desc, 3);
        sViewsWithIds.put(R.id.agree, 4);
        sViewsWithIds.put(R.id.like_count, 5);
    }

    /**
     * Any nonzero value means pending; -1 makes a new binding pending from the start.
     */
    private long mDirtyFlags = -1L;

    // views
    public final TextView agree;
    public final FrameLayout cardView;
    public final LinearLayout cardViewChild;
    public final TextView likeCount;
    public final TextView question;
    public final FolderTextView questionDesc;

    public ViewSearchBrowserCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots cover the root plus the five mapped ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.agree = (TextView) bindings[4];
        this.cardView = (FrameLayout) bindings[0];
        this.cardView.setTag(null);
        this.cardViewChild = (LinearLayout) bindings[1];
        this.likeCount = (TextView) bindings[5];
        this.question = (TextView) bindings[2];
        // Slot 3 is cast to FolderTextView, so question_desc in the layout must be that widget or
        // the constructor throws ClassCastException.
        this.questionDesc = (FolderTextView) bindings[3];
        setRootTag(root);
        // Collapses the flags to 0x1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces whatever bits were set with 0x1.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the lock shared with invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable ids are known; false reports that the variable was not set.
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every notification returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and zeroes the flags in one locked step, so later invalidations set new bits
            // and stay pending.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static ViewSearchBrowserCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchBrowserCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into root, attaching only when attachToRoot is true.
        return (ViewSearchBrowserCardBinding)DataBindingUtil.<ViewSearchBrowserCardBinding>inflate(inflater, com.youdao.dict.R.layout.view_search_browser_card, root, attachToRoot, bindingComponent);
    }
    public static ViewSearchBrowserCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchBrowserCardBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with a null parent and not attached, then checked and bound.
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_search_browser_card, null, false), bindingComponent);
    }
    public static ViewSearchBrowserCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewSearchBrowserCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws unless the view carries this layout's root tag. A null tag also throws, and so
        // does a view that is already bound, whose tag the constructor cleared.
        if (!"layout/view_search_browser_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewSearchBrowserCardBinding(bindingComponent, view);
    }
}
