/*
 * Gives typed access to the views of the question card layout so callers can reach them without
 * looking each one up. A static inflate or bind call produces the instance, and every path ends in
 * the constructor. The constructor walks the view tree once through mapBindings, using the
 * id-to-slot table, and stores each slot in a final field. It then marks itself dirty. The binding
 * declares no variables, so it never writes data into these views.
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

public class ViewSimpleQuestionCardBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Nine views are found by id in slots 1 to 9. Slot 0 is the root, giving 10 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starting at -1 sets every bit, so the binding already counts as pending. After the
     * constructor runs invalidateAll, the field only ever holds 1 or 0.
     */
    private long mDirtyFlags = -1;
    public final FrameLayout cardView;
    public final TextView focusCount;
    public final FrameLayout focusContainer;
    public final TextView focusQuestion;
    public final TextView hasFocusQuestion;
    public final LinearLayout infoBar;
    public final TextView question;
    public final LinearLayout questionContainer;
    public final TextView reply;
    public final TextView review;

    static {
        sViewsWithIds.put(R.id.question_container, 1);
        sViewsWithIds.put(R.id.question, 2);
        sViewsWithIds.put(R.id.focus_count, 3);
        sViewsWithIds.put(R.id.has_focus_question, 4);
        sViewsWithIds.put(R.id.focus_question, 5);
        sViewsWithIds.put(R.id.reply, 6);
        sViewsWithIds.put(R.id.focus_container, 7);
        sViewsWithIds.put(R.id.info_bar, 8);
        sViewsWithIds.put(R.id.review, 9);
    }

    public ViewSimpleQuestionCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One pass over the root's tree fills 10 slots. The root goes in slot 0, and each view
        // whose id is in sViewsWithIds lands at its mapped slot. For example, R.id.reply goes to
        // slot 6 and is read back below as bindings[6].
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.cardView = (FrameLayout) bindings[0];
        // The root's tag is cleared, and setRootTag then records this binding on the root view.
        this.cardView.setTag(null);
        this.focusCount = (TextView) bindings[3];
        this.focusContainer = (FrameLayout) bindings[7];
        this.focusQuestion = (TextView) bindings[5];
        this.hasFocusQuestion = (TextView) bindings[4];
        this.infoBar = (LinearLayout) bindings[8];
        this.question = (TextView) bindings[2];
        this.questionContainer = (LinearLayout) bindings[1];
        this.reply = (TextView) bindings[6];
        this.review = (TextView) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks the binding stale, and requestRebind schedules a later
            // executeBindings that resets it.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * This binding has no variables, so every id is refused with false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // Reading and zeroing the flags under the lock turns hasPendingBindings false. No
            // expressions exist, so nothing is applied to the views.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ViewSimpleQuestionCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewSimpleQuestionCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewSimpleQuestionCardBinding) DataBindingUtil.inflate(inflater, com.youdao.dict.R.layout.view_simple_question_card, root, attachToRoot, bindingComponent);
    }

    public static ViewSimpleQuestionCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewSimpleQuestionCardBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // This inflates with no parent view, so the root receives no parent layout params. bind
        // then checks the root's tag.
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_simple_question_card, null, false), bindingComponent);
    }

    public static ViewSimpleQuestionCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewSimpleQuestionCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's marker is accepted. Any other tag, including null,
        // throws a RuntimeException.
        if ("layout/view_simple_question_card_0".equals(view.getTag())) {
            return new ViewSimpleQuestionCardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
