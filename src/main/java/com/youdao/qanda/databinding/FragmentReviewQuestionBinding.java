/*
 * Holds typed references to the views of the review-question fragment layout, so callers do not
 * need findViewById. The constructor walks the inflated tree once through mapBindings. That call
 * puts the root at slot 0 and each id listed in sViewsWithIds at its own slot, and the constructor
 * then casts each slot to its field. Every static inflate and bind method ends in the constructor,
 * and bind gets there only after checking the root's layout tag. The dirty-flag methods keep the
 * binding lifecycle going but set no view values, because the binding has no variables or observed
 * fields.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.youdao.qanda.R;

public class FragmentReviewQuestionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps a view id to its slot in the bindings array. Slots 1 to 9 fill the 10-entry array sized
     * in the constructor, and slot 0 is kept for the root.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set (-1), so the binding counts as pending before the constructor's
     * invalidateAll narrows it to 1; executeBindings then clears it to 0.
     */
    private long mDirtyFlags = -1;

    public final FlexboxLayout flexbox;

    private final NestedScrollView rootView;

    public final TextView question;

    public final TextView questionDesc;

    public final Button reason;

    public final RecyclerView recyclerView;

    public final LinearLayout recyclerViewTitle;

    public final ImageView reviewBg;

    public final TextView reviewDesc;

    public final TextView reviewText;

    public FragmentReviewQuestionBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 tells the base class there are no observable local fields to watch, which is
        // why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.flexbox = (FlexboxLayout) bindings[7];
        this.rootView = (NestedScrollView) bindings[0];
        // Clears the layout marker tag that bind checked, before setRootTag stores this binding on
        // the root.
        this.rootView.setTag(null);
        this.question = (TextView) bindings[5];
        this.questionDesc = (TextView) bindings[6];
        this.reason = (Button) bindings[4];
        this.recyclerView = (RecyclerView) bindings[9];
        this.recyclerViewTitle = (LinearLayout) bindings[8];
        this.reviewBg = (ImageView) bindings[1];
        this.reviewDesc = (TextView) bindings[3];
        this.reviewText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.review_bg, 1);
        sViewsWithIds.put(R.id.review_text, 2);
        sViewsWithIds.put(R.id.review_desc, 3);
        sViewsWithIds.put(R.id.reason, 4);
        sViewsWithIds.put(R.id.question, 5);
        sViewsWithIds.put(R.id.question_desc, 6);
        sViewsWithIds.put(R.id.flexbox, 7);
        sViewsWithIds.put(R.id.recycler_view_title, 8);
        sViewsWithIds.put(R.id.recycler_view, 9);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only flag this binding uses; any nonzero value makes hasPendingBindings
            // report true until the next executeBindings.
            this.mDirtyFlags = 1;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is accepted, so every id yields false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags under the lock keeps a concurrent invalidateAll from being
        // lost. Nothing else is applied because no view takes a bound value.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentReviewQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates with the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentReviewQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil so the parent and attachToRoot are honoured; the result is
        // cast to this class.
        return (FragmentReviewQuestionBinding) DataBindingUtil.inflate(inflater, com.youdao.dict.R.layout.fragment_review_question, root, attachToRoot, bindingComponent);
    }

    public static FragmentReviewQuestionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentReviewQuestionBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the root gets no layout params from a
        // container. It then goes through bind for the tag check.
        return bind(inflater.inflate(com.youdao.dict.R.layout.fragment_review_question, null, false), bindingComponent);
    }

    public static FragmentReviewQuestionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentReviewQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // The literal is on the left, so a view with no tag fails the check instead of throwing
        // NullPointerException. A null tag yields the message "view tag isn't correct on
        // view:null".
        if ("layout/fragment_review_question_0".equals(view.getTag())) {
            return new FragmentReviewQuestionBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
