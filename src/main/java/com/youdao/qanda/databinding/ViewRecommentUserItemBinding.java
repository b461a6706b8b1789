/*
 * Binds the view_recomment_user_item layout to typed fields: a row with an avatar, name and
 * description, an invite area holding invite and invited buttons, and a more area. The inflate and
 * bind factories build the binding, and the constructor maps ten slots, keeps the root frame
 * private, stores the binding on the root and marks it dirty. mDirtyFlags is the only state,
 * guarded by the object's lock: invalidateAll sets it to 0x1, hasPendingBindings tests it and
 * executeBindings clears it. No variables or observed fields exist, so a rebind changes no view.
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

import com.youdao.dict.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewRecommentUserItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers here must match the casts in the constructor. Slot 0 is kept for the root,
        // which is matched by its tag and has no entry here.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(com.youdao.qanda.R.id.avatar, 2);
        sViewsWithIds.put(com.youdao.qanda.R.id.name, 3);
        sViewsWithIds.put(com.youdao.qanda.R.id.desc, 4);
        sViewsWithIds.put(com.youdao.qanda.R.id.invite_container, 5);
        sViewsWithIds.put(com.youdao.qanda.R.id.invite, 6);
        sViewsWithIds.put(com.youdao.qanda.R.id.invited, 7);
        sViewsWithIds.put(com.youdao.qanda.R.id.more_container, 8);
        sViewsWithIds.put(com.youdao.qanda.R.id.more, 9);
    }

    /**
     * Any nonzero value means a rebind is pending; -1 sets every bit, so the binding starts out
     * pending.
     */
    private long mDirtyFlags = -1L;

    // views
    public final CircleImageView avatar;
    public final RelativeLayout container;
    public final TextView desc;
    public final Button invite;
    public final FrameLayout inviteContainer;
    public final Button invited;
    /**
     * Unlike the other views, the root frame is private, so callers reach it through getRoot.
     */
    private final FrameLayout rootFrame;
    public final TextView more;
    public final FrameLayout moreContainer;
    public final TextView name;

    public ViewRecommentUserItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 10 is one more than the highest slot (9); a smaller count would break the casts for the
        // higher slots.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.avatar = (CircleImageView) bindings[2];
        this.container = (RelativeLayout) bindings[1];
        this.desc = (TextView) bindings[4];
        this.invite = (Button) bindings[6];
        this.inviteContainer = (FrameLayout) bindings[5];
        this.invited = (Button) bindings[7];
        this.rootFrame = (FrameLayout) bindings[0];
        // Clears the root's marker tag after mapping, which is why bind rejects this view
        // afterwards.
        this.rootFrame.setTag(null);
        this.more = (TextView) bindings[9];
        this.moreContainer = (FrameLayout) bindings[8];
        this.name = (TextView) bindings[3];
        setRootTag(root);
        // Sets the dirty flag and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // An assignment, not an OR: every earlier bit is replaced by 0x1.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checked under the lock, so a flag set on another thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variables; returning false tells the caller this layout does not know the id.
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor reserved no local fields, so every change notification falls to default.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swapping the flags to zero inside the lock keeps an invalidation made during this rebind
        // pending.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static ViewRecommentUserItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewRecommentUserItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Hands the layout to DataBindingUtil, which inflates it into root and returns this
        // binding type.
        return (ViewRecommentUserItemBinding)DataBindingUtil.<ViewRecommentUserItemBinding>inflate(inflater, R.layout.view_recomment_user_item, root, attachToRoot, bindingComponent);
    }
    public static ViewRecommentUserItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewRecommentUserItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // No parent is given, so the view is created detached and without parent layout params
        // before bind checks its tag.
        return bind(inflater.inflate(R.layout.view_recomment_user_item, null, false), bindingComponent);
    }
    public static ViewRecommentUserItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewRecommentUserItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A null tag or another layout's tag throws, and the message prints the tag as found.
        if (!"layout/view_recomment_user_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewRecommentUserItemBinding(bindingComponent, view);
    }
}
