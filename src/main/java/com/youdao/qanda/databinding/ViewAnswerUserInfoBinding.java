/*
 * Wraps the inflated user-info layout and exposes seven of its child views as typed fields, plus a
 * private RelativeLayout root. It has no variables and observes nothing, so callers set the views'
 * contents themselves. The static inflate and bind methods all reach the constructor, which maps
 * the views into an 8-slot array, casts them into fields and marks the binding dirty. The dirty
 * word is read and written only under the instance lock.
 */
package com.youdao.qanda.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.youdao.qanda.R;

public class ViewAnswerUserInfoBinding extends ViewDataBinding {
    @SuppressWarnings("IncompatibleClassChangeError")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 7 hold the listed ids and slot 0 holds the root, which is why mapBindings is
     * asked for 8 entries.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.user_info_container, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.nickname, 3);
        sViewsWithIds.put(R.id.intro, 4);
        sViewsWithIds.put(R.id.follow_container, 5);
        sViewsWithIds.put(R.id.unconcerned_issues, 6);
        sViewsWithIds.put(R.id.concerned_issues, 7);
    }
    // views
    public final de.hdodenhof.circleimageview.CircleImageView avatar;
    public final android.widget.Button concernedIssues;
    public final android.widget.FrameLayout followContainer;
    public final android.widget.TextView intro;
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView nickname;
    public final android.widget.Button unconcernedIssues;
    public final android.widget.LinearLayout userInfoContainer;

    /**
     * Starts at -1 so the binding is pending before invalidateAll sets the single flag 0x1.
     */
    private long mDirtyFlags = -1;

    public ViewAnswerUserInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // sIncludes is null because no binding layout is nested inside this one.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.avatar = (de.hdodenhof.circleimageview.CircleImageView) bindings[2];
        this.concernedIssues = (android.widget.Button) bindings[7];
        this.followContainer = (android.widget.FrameLayout) bindings[5];
        this.intro = (android.widget.TextView) bindings[4];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag string that bind verified, before setRootTag stores the binding on
        // the root.
        this.rootLayout.setTag(null);
        this.nickname = (android.widget.TextView) bindings[3];
        this.unconcernedIssues = (android.widget.Button) bindings[6];
        this.userInfoContainer = (android.widget.LinearLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Written under the lock so it cannot interleave with the read-and-clear in
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero from construction or invalidateAll until the next executeBindings pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Declares no variables, so it rejects every id.
        return false;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags together means an invalidation is never lost between the
        // read and the reset. Nothing is bound, so no view changes.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static com.youdao.qanda.databinding.ViewAnswerUserInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewAnswerUserInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // When attachToRoot is false, root only supplies LayoutParams and the view is returned
        // unattached.
        return (com.youdao.qanda.databinding.ViewAnswerUserInfoBinding)android.databinding.DataBindingUtil.<com.youdao.qanda.databinding.ViewAnswerUserInfoBinding>inflate(inflater, com.youdao.qanda.R.layout.view_answer_user_info, root, attachToRoot, bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewAnswerUserInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewAnswerUserInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Passing a null parent drops the root's layout_* attributes.
        return bind(inflater.inflate(com.youdao.qanda.R.layout.view_answer_user_info, null, false), bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewAnswerUserInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewAnswerUserInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag string. Any other view, or a null
        // tag, throws.
        if (!"layout/view_answer_user_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.youdao.qanda.databinding.ViewAnswerUserInfoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
