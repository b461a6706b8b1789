/*
 * Gives typed access to the first ask screen's views: the question input, its word count, buttons,
 * the permission tips, a no-network view and a loading indicator. inflate or bind checks the
 * root's layout tag, and the constructor maps the view tree once into a ten-slot array and copies
 * each slot into a final field. There are no variables or observed fields, so binding passes only
 * reset the dirty flag.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.qanda.widget.NoNetworkTouchView;
import com.youdao.qanda.widget.loadview.LoadingIndicatorView;

public class FragmentAsk1Binding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views found by id get fixed slots 1 to 9. Slot 0 is the root RelativeLayout, so it needs no
     * entry here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button answer;
    public final LinearLayout content;
    public final Button goodQuestion;
    public final LoadingIndicatorView loading;
    private final RelativeLayout mboundView0;
    /**
     * Starts at -1, every bit set, until invalidateAll sets the single bit value 1.
     */
    private long mDirtyFlags;
    public final NoNetworkTouchView noNetworkView;
    public final LinearLayout permistionTips;
    public final TextView permistionTipsText;
    public final EditText question;
    public final TextView wordCount;

    static {
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(com.youdao.qanda.R.id.question, 2);
        sViewsWithIds.put(com.youdao.qanda.R.id.word_count, 3);
        sViewsWithIds.put(com.youdao.qanda.R.id.good_question, 4);
        sViewsWithIds.put(com.youdao.qanda.R.id.permistion_tips, 5);
        sViewsWithIds.put(com.youdao.qanda.R.id.permistion_tips_text, 6);
        sViewsWithIds.put(com.youdao.qanda.R.id.answer, 7);
        sViewsWithIds.put(com.youdao.qanda.R.id.no_network_view, 8);
        sViewsWithIds.put(com.youdao.qanda.R.id.loading, 9);
    }

    public FragmentAsk1Binding(DataBindingComponent bindingComponent, View root) {
        // Zero watched fields, so nothing registered here can call onFieldChange.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Ten slots, indices 0 to 9, with no included layouts.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.answer = (Button) bindings[7];
        this.content = (LinearLayout) bindings[1];
        this.goodQuestion = (Button) bindings[4];
        this.loading = (LoadingIndicatorView) bindings[9];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tag used to locate the root, and setRootTag then stores this binding on that
        // root view.
        this.mboundView0.setTag(null);
        this.noNetworkView = (NoNetworkTouchView) bindings[8];
        this.permistionTips = (LinearLayout) bindings[5];
        this.permistionTipsText = (TextView) bindings[6];
        this.question = (EditText) bindings[2];
        this.wordCount = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit value 1 is the only flag this binding uses, and setting it makes
            // hasPendingBindings report true until the next pass.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            // Reached only after a pass has reset the flags to 0.
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected with false.
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is never a field change to report.
        return false;
    }

    protected void executeBindings() {
        // Only resets the flags, because no view values are computed from data here.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentAsk1Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAsk1Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil so the parent can resolve the root's layout params, with
        // attachment controlled by attachToRoot.
        return (FragmentAsk1Binding) DataBindingUtil.inflate(inflater, R.layout.fragment_ask1, root, attachToRoot, bindingComponent);
    }

    public static FragmentAsk1Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAsk1Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then relies on bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_ask1, null, false), bindingComponent);
    }

    public static FragmentAsk1Binding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAsk1Binding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is missing or belongs to another layout makes equals return false, and
        // the call throws a RuntimeException showing that tag.
        if ("layout/fragment_ask1_0".equals(view.getTag())) {
            return new FragmentAsk1Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
