/*
 * Binds the view_more_invite_item layout to typed view fields: a card with an avatar, nickname and
 * intro text, a question area, and a follow area holding two buttons. The inflate and bind
 * factories build an instance, and the constructor maps the view tree once, stores the binding on
 * the root and marks it dirty. The only state is mDirtyFlags, guarded by the object's lock:
 * invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it. No variables
 * or observed fields are bound, so a rebind only resets the flag.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.qanda.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewMoreInviteItemBinding extends ViewDataBinding {

    /**
     * No included layouts are declared, so mapBindings receives null.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array mapBindings returns. Slot 0 is the root, so
        // ids start at 1 and seven views plus the root need 8 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.question_container, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.nickname, 3);
        sViewsWithIds.put(R.id.intro, 4);
        sViewsWithIds.put(R.id.follow_container, 5);
        sViewsWithIds.put(R.id.unconcerned_issues, 6);
        sViewsWithIds.put(R.id.concerned_issues, 7);
    }

    /**
     * Starts with every bit set (-1), so a new binding counts as pending; any nonzero value means
     * pending.
     */
    private long mDirtyFlags = -1L;

    // views
    public final CircleImageView avatar;
    public final FrameLayout cardView;
    public final Button concernedIssues;
    public final FrameLayout followContainer;
    public final TextView intro;
    public final TextView nickname;
    public final RelativeLayout questionContainer;
    public final Button unconcernedIssues;

    public ViewMoreInviteItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 8 must be one more than the highest slot in sViewsWithIds (7), or the casts below
        // would index past the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.avatar = (CircleImageView) bindings[2];
        this.cardView = (FrameLayout) bindings[0];
        // Clears the root's marker tag after mapping, so a later bind on this same view fails its
        // tag check.
        this.cardView.setTag(null);
        this.concernedIssues = (Button) bindings[7];
        this.followContainer = (FrameLayout) bindings[5];
        this.intro = (TextView) bindings[4];
        this.nickname = (TextView) bindings[3];
        this.questionContainer = (RelativeLayout) bindings[1];
        this.unconcernedIssues = (Button) bindings[6];
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so earlier bits, including the starting -1,
            // collapse to the single bit 0x1.
            mDirtyFlags = 0x1L;
        }
        // Called outside the lock; requestRebind schedules executeBindings rather than running it
        // here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock as invalidateAll and executeBindings, so a flag set on
            // another thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no binding variables, so every id falls to default and returns false,
        // telling the caller the variable was not taken.
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor reserved 0 local fields, so no change notification can mark this binding
        // dirty.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one locked step, so an invalidation that arrives during
        // the rebind sets a fresh bit and stays pending.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static ViewMoreInviteItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMoreInviteItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into root, attaching it only when attachToRoot is
        // true, and returns the binding for it.
        return (ViewMoreInviteItemBinding)DataBindingUtil.<ViewMoreInviteItemBinding>inflate(inflater, com.youdao.dict.R.layout.view_more_invite_item, root, attachToRoot, bindingComponent);
    }
    public static ViewMoreInviteItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMoreInviteItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied, then binds the detached
        // view.
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_more_invite_item, null, false), bindingComponent);
    }
    public static ViewMoreInviteItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMoreInviteItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A null tag or another layout's tag fails equals and throws, and the message prints the
        // tag as found. A view already bound also throws, because the constructor cleared its tag.
        if (!"layout/view_more_invite_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewMoreInviteItemBinding(bindingComponent, view);
    }
}
