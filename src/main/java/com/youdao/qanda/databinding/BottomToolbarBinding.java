/*
 * Binds the bottom_toolbar layout: eleven id-bearing views for the agree, agreed, comment and
 * share controls, plus the root FrameLayout, exposed as public final fields. It holds no variables
 * and observes nothing, so its one dirty bit only records that invalidateAll was called, and
 * executeBindings merely clears it. Construction maps the views by id into twelve slots and then
 * marks itself dirty. The static inflate and bind helpers lead to the constructor after checking
 * the root's layout tag.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.R;

public class BottomToolbarBinding extends ViewDataBinding  {
    /**
     * No included layouts; every view is found by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is left for the root, so ids
        // take slots 1 to 11 and the array needs 12.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.agree_container, 1);
        sViewsWithIds.put(R.id.agree_parent, 2);
        sViewsWithIds.put(R.id.agree_icon, 3);
        sViewsWithIds.put(R.id.agree_text, 4);
        sViewsWithIds.put(R.id.agreed_parent, 5);
        sViewsWithIds.put(R.id.agreed_icon, 6);
        sViewsWithIds.put(R.id.agreed_text, 7);
        sViewsWithIds.put(R.id.comment_parent, 8);
        sViewsWithIds.put(R.id.comment_text, 9);
        sViewsWithIds.put(R.id.share_parent, 10);
        sViewsWithIds.put(R.id.share_text, 11);
    }

    /**
     * Each field is cast from the slot its id was given above; for example, agreeIcon comes from
     * slot 3.
     */
    public final android.widget.FrameLayout agreeContainer;
    public final android.widget.ImageView agreeIcon;
    public final android.widget.LinearLayout agreeParent;
    public final android.widget.TextView agreeText;
    public final android.widget.ImageView agreedIcon;
    public final android.widget.LinearLayout agreedParent;
    public final android.widget.TextView agreedText;
    public final android.widget.FrameLayout commentParent;
    public final android.widget.TextView commentText;
    /**
     * -1 sets every bit, so the binding is dirty from the start.
     */
    private long mDirtyFlags = -1L;
    private final android.widget.FrameLayout mboundView0;
    public final android.widget.FrameLayout shareParent;
    public final android.widget.TextView shareText;

    public BottomToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields.
        super(bindingComponent, root, 0);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.agreeContainer = (android.widget.FrameLayout) bindings[1];
        this.agreeIcon = (android.widget.ImageView) bindings[3];
        this.agreeParent = (android.widget.LinearLayout) bindings[2];
        this.agreeText = (android.widget.TextView) bindings[4];
        this.agreedIcon = (android.widget.ImageView) bindings[6];
        this.agreedParent = (android.widget.LinearLayout) bindings[5];
        this.agreedText = (android.widget.TextView) bindings[7];
        this.commentParent = (android.widget.FrameLayout) bindings[8];
        this.commentText = (android.widget.TextView) bindings[9];
        // Only the root's tag is cleared here; views found by id keep theirs.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.shareParent = (android.widget.FrameLayout) bindings[10];
        this.shareText = (android.widget.TextView) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit suffices, since invalidateAll is the only thing that sets the flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending whenever invalidateAll has run since the last executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is rejected with false.
        boolean variableSet = false;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so the switch has no cases and the result is always false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag; nothing is written to the views.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static BottomToolbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static BottomToolbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates with DataBindingUtil, attaching to root when asked, and returns the binding it
        // creates.
        return (BottomToolbarBinding)DataBindingUtil.<BottomToolbarBinding>inflate(inflater, com.youdao.dict.R.layout.bottom_toolbar, root, attachToRoot, bindingComponent);
    }
    public static BottomToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static BottomToolbarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then passes the root to bind.
        return bind(inflater.inflate(com.youdao.dict.R.layout.bottom_toolbar, null, false), bindingComponent);
    }
    public static BottomToolbarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static BottomToolbarBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not layout/bottom_toolbar_0, including a view with no tag,
        // by throwing RuntimeException.
        if (!"layout/bottom_toolbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BottomToolbarBinding(bindingComponent, view);
    }
}
