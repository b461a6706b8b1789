/*
 * Binds the view_question_detail_header layout to typed fields: question text, a web view for the
 * question, answer and info bars with counters and follow toggles, and an included user-info block
 * kept as a child binding. The constructor maps the tree into 14 slots, links the child with
 * setContainedBinding and marks both bindings dirty. A change the child reports through
 * onFieldChange sets bit 0x1 of mDirtyFlags, and invalidateAll sets bit 0x2. Pending checks and
 * rebinds both reach the child, so the header counts as pending while either binding is dirty, and
 * its rebind also runs the child's.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.qanda.R;
import com.youdao.qanda.widget.BridgeWebView;

public class ViewQuestionDetailHeaderBinding extends ViewDataBinding {

    /**
     * Sized 14, the same slot count mapBindings uses, so an include can be recorded against any
     * slot.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(14);

    private static final SparseIntArray sViewsWithIds;

    static {
        // Records that the view in slot 1 (headerContainer) holds one include of view_user_info,
        // whose binding goes into slot 2. That is why ids in sViewsWithIds start at 3.
        sIncludes.setIncludes(1, new String[]{"view_user_info"}, new int[]{2}, new int[]{R.layout.view_user_info});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.question, 3);
        sViewsWithIds.put(R.id.question_webview, 4);
        sViewsWithIds.put(R.id.reply_container, 5);
        sViewsWithIds.put(R.id.add_answer, 6);
        sViewsWithIds.put(R.id.all_answer, 7);
        sViewsWithIds.put(R.id.question_info_bar, 8);
        sViewsWithIds.put(R.id.answer_question_count, 9);
        sViewsWithIds.put(R.id.divider, 10);
        sViewsWithIds.put(R.id.focus_question_count, 11);
        sViewsWithIds.put(R.id.unconcerned_issues, 12);
        sViewsWithIds.put(R.id.concerned_issues, 13);
    }

    /**
     * Bit 0x1 marks a change reported by userInfo and bit 0x2 a full invalidation; the starting -1
     * makes the binding pending before either is set.
     */
    private long mDirtyFlags = -1L;

    // views
    public final LinearLayout addAnswer;
    public final LinearLayout allAnswer;
    public final TextView answerQuestionCount;
    public final FrameLayout cardView;
    public final TextView concernedIssues;
    public final View divider;
    public final TextView focusQuestionCount;
    public final LinearLayout headerContainer;
    public final TextView question;
    public final RelativeLayout questionInfoBar;
    public final BridgeWebView questionWebview;
    public final LinearLayout replyContainer;
    public final TextView unconcernedIssues;
    public final ViewUserInfoBinding userInfo;

    public ViewQuestionDetailHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves a single local field id, 0, which onFieldChange uses for the userInfo
        // binding.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.addAnswer = (LinearLayout) bindings[6];
        this.allAnswer = (LinearLayout) bindings[7];
        this.answerQuestionCount = (TextView) bindings[9];
        this.cardView = (FrameLayout) bindings[0];
        this.cardView.setTag(null);
        this.concernedIssues = (TextView) bindings[13];
        this.divider = (View) bindings[10];
        this.focusQuestionCount = (TextView) bindings[11];
        this.headerContainer = (LinearLayout) bindings[1];
        // Slot 1 has no entry in sViewsWithIds, so mapBindings finds it by its tag; that tag is
        // cleared here the same way as the root's.
        this.headerContainer.setTag(null);
        this.question = (TextView) bindings[3];
        this.questionInfoBar = (RelativeLayout) bindings[8];
        this.questionWebview = (BridgeWebView) bindings[4];
        this.replyContainer = (LinearLayout) bindings[5];
        this.unconcernedIssues = (TextView) bindings[12];
        // Slot 2 holds a binding object rather than a view, because the include above was
        // registered for that slot.
        this.userInfo = (ViewUserInfoBinding) bindings[2];
        // Links userInfo to this binding, so rebinds the child requests go through this header.
        setContainedBinding(this.userInfo);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Sets only bit 0x2 and replaces any bits set before. The child is invalidated
                // separately on the next line.
                mDirtyFlags = 0x2L;
        }
        // Marks the included binding dirty as well, since executeBindings runs it as part of this
        // header's rebind.
        userInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked only when this binding's own flags are clear; either binding being dirty makes
        // the header pending.
        if (userInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            default:
                return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the one slot reserved in the constructor, and the object is
                // cast to the user-info binding before it is handled.
                return onChangeUserInfo((ViewUserInfoBinding) object, fieldId);
            default:
                return false;
        }
    }
    private boolean onChangeUserInfo(ViewUserInfoBinding UserInfo, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // Field id 0 sets bit 0x1 and returns true, so the change counts as handled.
                    // Any other field id leaves the flags alone and returns false.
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work inside this rebind, whether or not this
        // header's own flags were set.
        ViewDataBinding.executeBindingsOn(userInfo);
    }
    public static ViewQuestionDetailHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewQuestionDetailHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Returns the header binding for the inflated layout; when attachToRoot is false, root
        // only supplies layout params.
        return (ViewQuestionDetailHeaderBinding)DataBindingUtil.<ViewQuestionDetailHeaderBinding>inflate(inflater, com.youdao.dict.R.layout.view_question_detail_header, root, attachToRoot, bindingComponent);
    }
    public static ViewQuestionDetailHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewQuestionDetailHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached with no parent, then binds, and binding also builds the userInfo
        // child.
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_question_detail_header, null, false), bindingComponent);
    }
    public static ViewQuestionDetailHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewQuestionDetailHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // A missing or different tag throws. Because the constructor clears the root's tag, the
        // same view cannot be bound twice.
        if (!"layout/view_question_detail_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewQuestionDetailHeaderBinding(bindingComponent, view);
    }
}
