/*
 * Binds the activity_reply_question layout: a root RelativeLayout, the container inside it, and
 * the content_reply_question layout included in that container as a nested
 * ContentReplyQuestionBinding. The nested binding is watched as local field 0. Its changes set
 * dirty bit 0x1, while invalidateAll sets 0x2 and also invalidates the child. executeBindings only
 * clears the flags and runs the child's pending bindings, since this binding accepts no variables.
 * The static inflate and bind helpers all end in the constructor, after bind checks the root
 * view's layout tag.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.youdao.qanda.R;

public class ActivityReplyQuestionBinding extends ViewDataBinding {
    /**
     * Three binding slots: the include is registered on slot 1, the container, and its binding
     * lands in slot 2 with layout content_reply_question.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds;
    public final RelativeLayout container;
    public final ContentReplyQuestionBinding replyQuestion;
    /**
     * Starting at -1 sets every bit, so the binding counts as dirty until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout mboundView0;

    static {
        sIncludes.setIncludes(1, new String[]{"content_reply_question"}, new int[]{2}, new int[]{R.layout.content_reply_question});
        sViewsWithIds = null;
    }

    public ActivityReplyQuestionBinding(DataBindingComponent bindingComponent, View root) {
        // The final 1 is the count of observed local fields: only replyQuestion, with id 0.
        super(bindingComponent, root, 1);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.container = (RelativeLayout) bindings[1];
        // Tags are cleared once mapBindings has used them to locate these views.
        this.container.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.replyQuestion = (ContentReplyQuestionBinding) bindings[2];
        setContainedBinding(this.replyQuestion);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks a full invalidation, separate from bit 0x1, which is set by changes in
            // the child.
            this.mDirtyFlags = 2L;
        }
        this.replyQuestion.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Also pending when only the nested binding has work queued.
        if (this.replyQuestion.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variables; every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean mDirtyFlagsSet = false;
        switch (localFieldId) {
            case 0:
                mDirtyFlagsSet = onChangeReplyQuestion((ContentReplyQuestionBinding) object, fieldId);
                break;
        }
        return mDirtyFlagsSet;
    }

    private boolean onChangeReplyQuestion(ContentReplyQuestionBinding ReplyQuestion, int fieldId) {
        // Only fieldId 0 marks this binding dirty with bit 0x1; other field ids report no change.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // Flags are swapped to 0 under the same lock that sets them; the snapshot is not used
        // further.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ViewDataBinding.executeBindingsOn(this.replyQuestion);
    }

    public static ActivityReplyQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates through DataBindingUtil, which creates this binding for the inflated root.
     */
    public static ActivityReplyQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityReplyQuestionBinding) DataBindingUtil.<ActivityReplyQuestionBinding>inflate(inflater, com.youdao.dict.R.layout.activity_reply_question, root, attachToRoot, bindingComponent);
    }

    public static ActivityReplyQuestionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent, then wraps the root through bind.
     */
    public static ActivityReplyQuestionBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.activity_reply_question, null, false), bindingComponent);
    }

    public static ActivityReplyQuestionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityReplyQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying the layout/activity_reply_question_0 tag is accepted; any other
        // tag, including null, throws a RuntimeException naming it.
        if (!"layout/activity_reply_question_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityReplyQuestionBinding(bindingComponent, view);
    }
}
