/*
 * Wraps a question-card layout whose inner LinearLayout includes a user-info layout, kept here as
 * the child binding userInfo. The other eight views are exposed as typed fields. The constructor
 * maps 11 slots, using sIncludes to place the child binding in slot 2, and registers that child.
 * invalidateAll, hasPendingBindings and executeBindings each pass through to userInfo, so one call
 * on the card covers both bindings. mDirtyFlags carries two bits: bit 0 is set when the child
 * reports a change and bit 1 by invalidateAll.
 */
package com.youdao.qanda.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.youdao.qanda.R;

public class ViewQuestionCardBinding extends ViewDataBinding {
    @SuppressWarnings("IncompatibleClassChangeError")
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 11 is the slot count. setIncludes(1, …) says the view in slot 1 (cardViewChild) holds an
        // include of view_user_info, and the include's own binding goes to slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(1,
            new String[] {"view_user_info"},
            new int[] {2},
            new int[] {R.layout.view_user_info});
        // The ids take slots 3 to 10, after the root (0), cardViewChild (1) and the include (2).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.question, 3);
        sViewsWithIds.put(R.id.question_desc, 4);
        sViewsWithIds.put(R.id.agree, 5);
        sViewsWithIds.put(R.id.like_count, 6);
        sViewsWithIds.put(R.id.has_focus_question, 7);
        sViewsWithIds.put(R.id.focus_question, 8);
        sViewsWithIds.put(R.id.time_parent, 9);
        sViewsWithIds.put(R.id.time, 10);
    }
    // views
    public final android.widget.TextView agree;
    public final android.widget.FrameLayout cardView;
    public final android.widget.LinearLayout cardViewChild;
    public final android.widget.TextView focusQuestion;
    public final android.widget.TextView hasFocusQuestion;
    public final android.widget.TextView likeCount;
    public final android.widget.TextView question;
    public final com.youdao.qanda.widget.FolderTextView questionDesc;
    public final android.widget.TextView time;
    public final android.widget.LinearLayout timeParent;
    /**
     * Users of the card reach the included views through this child binding rather than through
     * fields of this class.
     */
    public final ViewUserInfoBinding userInfo;

    /**
     * -1 sets every bit so the card is pending before invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1;

    public ViewQuestionCardBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 1 local field is reserved. It is the included userInfo, which is why onFieldChange
        // handles localFieldId 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.agree = (android.widget.TextView) bindings[5];
        this.cardView = (android.widget.FrameLayout) bindings[0];
        this.cardView.setTag(null);
        this.cardViewChild = (android.widget.LinearLayout) bindings[1];
        // cardViewChild carries a layout tag as well because it hosts the include, so it is
        // cleared like the root's.
        this.cardViewChild.setTag(null);
        this.focusQuestion = (android.widget.TextView) bindings[8];
        this.hasFocusQuestion = (android.widget.TextView) bindings[7];
        this.likeCount = (android.widget.TextView) bindings[6];
        this.question = (android.widget.TextView) bindings[3];
        this.questionDesc = (com.youdao.qanda.widget.FolderTextView) bindings[4];
        this.time = (android.widget.TextView) bindings[10];
        this.timeParent = (android.widget.LinearLayout) bindings[9];
        this.userInfo = (ViewUserInfoBinding) bindings[2];
        // Registers userInfo as contained, so a rebind it requests is routed through this card.
        setContainedBinding(this.userInfo);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) stands for a full invalidation. The child is invalidated as well, so
                // the next pass refreshes both bindings.
                mDirtyFlags = 0x2L;
        }
        userInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The card is still pending when only the child has work, so callers need to ask only the
        // card.
        if (userInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Slot 0 is the only registered local field. Any other id returns false and leaves the
		// flags alone.
		switch (localFieldId) {
            case 0 :
                return onChangeUserInfo((ViewUserInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserInfo(ViewUserInfoBinding userInfo, int fieldId) {
        switch (fieldId) {
            // 0 is the "all properties changed" field id
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The card's own flags are already clear. This then runs the child's pending bindings, so
        // one pass settles both.
        executeBindingsOn(userInfo);
    }

    public static com.youdao.qanda.databinding.ViewQuestionCardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewQuestionCardBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (com.youdao.qanda.databinding.ViewQuestionCardBinding)android.databinding.DataBindingUtil.<com.youdao.qanda.databinding.ViewQuestionCardBinding>inflate(inflater, com.youdao.dict.R.layout.view_question_card, root, attachToRoot, bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewQuestionCardBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewQuestionCardBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_question_card, null, false), bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewQuestionCardBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewQuestionCardBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag string. Any other view throws,
        // and the message shows the tag it had.
        if (!"layout/view_question_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.youdao.qanda.databinding.ViewQuestionCardBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): userInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
