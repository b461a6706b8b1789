/*
 * Binds an answer card layout that nests an included user-info layout, exposing the card views and
 * a child ViewUserInfoBinding. mapBindings fills seven slots: the card root, its inner
 * LinearLayout, the included layout's binding at slot 2, and four id-mapped views. Invalidation,
 * pending checks and execution all pass through to the child binding, so the card and its
 * user-info header rebind together. The child is also handled as observable field 0, and a
 * whole-object change to it sets dirty bit 1.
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

public class ViewAnswerBinding extends ViewDataBinding {

    /**
     * Sized for the 7 binding slots; the static block records that the view at slot 1 holds one
     * include.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(7);

    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1;

    public final FolderTextView answer;

    public final TextView approvalCount;

    public final FrameLayout cardView;

    public final LinearLayout cardViewChild;

    public final TextView publishTime;

    public final TextView replyCount;

    public final ViewUserInfoBinding userInfo;

    public ViewAnswerBinding(DataBindingComponent bindingComponent, View root) {
        // 1 declares a single observable local field, index 0, which onFieldChange routes to
        // onChangeUserInfo.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.answer = (FolderTextView) bindings[3];
        this.approvalCount = (TextView) bindings[4];
        this.cardView = (FrameLayout) bindings[0];
        this.cardView.setTag(null);
        this.cardViewChild = (LinearLayout) bindings[1];
        this.cardViewChild.setTag(null);
        this.publishTime = (TextView) bindings[6];
        this.replyCount = (TextView) bindings[5];
        this.userInfo = (ViewUserInfoBinding) bindings[2];
        // Links the child to this binding so its rebinds are run from the parent.
        setContainedBinding(this.userInfo);
        setRootTag(root);
        invalidateAll();
    }

    static {
        // The include inside the view at slot 1 is stored at slot 2 as a binding inflated from
        // R.layout.view_user_info. The ViewUserInfoBinding cast in the constructor relies on this.
        sIncludes.setIncludes(1, new String[]{"view_user_info"}, new int[]{2}, new int[]{R.layout.view_user_info});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.answer, 3);
        sViewsWithIds.put(R.id.approval_count, 4);
        sViewsWithIds.put(R.id.reply_count, 5);
        sViewsWithIds.put(R.id.publish_time, 6);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 means invalidate all. It is kept apart from bit 1, which onChangeUserInfo sets
            // when the child changes.
            this.mDirtyFlags = 2;
        }
        // The child is invalidated too, so a full refresh of the card also refreshes its user-info
        // header.
        this.userInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when this binding's own flags are 0; pending work in the child then still
        // counts. For example, own flags 0 with a dirty child yields true.
        return this.userInfo.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the included user-info binding, the one field declared by the
                // count 1 passed to super.
                return onChangeUserInfo((ViewUserInfoBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeUserInfo(ViewUserInfoBinding userInfo, int fieldId) {
        switch (fieldId) {
            // fieldId 0 denotes a change of the whole object: it sets bit 1 and returns true so a
            // rebind is requested. Other field ids are ignored and return false.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Flushes the child's pending bindings right after clearing this binding's flags.
        executeBindingsOn(this.userInfo);
    }

    public static ViewAnswerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAnswerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewAnswerBinding) DataBindingUtil.inflate(inflater, com.youdao.dict.R.layout.view_answer, root, attachToRoot, bindingComponent);
    }

    public static ViewAnswerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAnswerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_answer, null, false), bindingComponent);
    }

    public static ViewAnswerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAnswerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for view_answer; anything else throws.
        if ("layout/view_answer_0".equals(view.getTag())) {
            return new ViewAnswerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
