/*
 * Binds the content_reply_question layout, whose root RelativeLayout holds a RichEditor and a
 * toolbar with take-picture and pick-picture buttons, all exposed as public final fields.
 * ActivityReplyQuestionBinding includes it, invalidates it from its own invalidateAll, asks it in
 * hasPendingBindings, and runs it through executeBindingsOn. Having no variables or observed
 * fields, it tracks one dirty bit that executeBindings clears.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.R;

public class ContentReplyQuestionBinding extends ViewDataBinding  {
    /**
     * No nested includes; all five child views are found by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Gives the five ids slots 1 to 5, with slot 0 the root, which is why mapBindings is asked
        // for 6 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_content, 1);
        sViewsWithIds.put(R.id.edit_toolbar_container, 2);
        sViewsWithIds.put(R.id.edit_toolbar, 3);
        sViewsWithIds.put(R.id.action_take_pic, 4);
        sViewsWithIds.put(R.id.action_pick_pic, 5);
    }

    public final android.widget.ImageButton actionPickPic;
    public final android.widget.ImageButton actionTakePic;
    public final android.widget.RelativeLayout contentPublishRichPost;
    public final com.youdao.ydpublish.view.RichEditor editContent;
    public final android.widget.LinearLayout editToolbar;
    public final android.widget.LinearLayout editToolbarContainer;
    /**
     * Starts at -1, so every bit is set and the first pending check reports true.
     */
    private long mDirtyFlags = -1L;

    public ContentReplyQuestionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.actionPickPic = (android.widget.ImageButton) bindings[5];
        this.actionTakePic = (android.widget.ImageButton) bindings[4];
        this.contentPublishRichPost = (android.widget.RelativeLayout) bindings[0];
        // Only the root's tag is cleared here; the id-mapped views are left as they are.
        this.contentPublishRichPost.setTag(null);
        this.editContent = (com.youdao.ydpublish.view.RichEditor) bindings[1];
        this.editToolbar = (android.widget.LinearLayout) bindings[3];
        this.editToolbarContainer = (android.widget.LinearLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x1 and requesting a rebind also makes the parent report pending work,
                // because its hasPendingBindings asks this binding.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
            // Every variable id is rejected.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observed fields; always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flag is all that runs; no view values are set here.
            mDirtyFlags = 0;
        }
    }

    public static ContentReplyQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ContentReplyQuestionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Uses com.youdao.qanda.R.layout, and DataBindingUtil supplies the binding for the
        // inflated root.
        return (ContentReplyQuestionBinding)DataBindingUtil.<ContentReplyQuestionBinding>inflate(inflater, R.layout.content_reply_question, root, attachToRoot, bindingComponent);
    }
    public static ContentReplyQuestionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ContentReplyQuestionBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then checks the root through bind.
        return bind(inflater.inflate(R.layout.content_reply_question, null, false), bindingComponent);
    }
    public static ContentReplyQuestionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ContentReplyQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged layout/content_reply_question_0 is accepted; anything else, null
        // included, throws RuntimeException.
        if (!"layout/content_reply_question_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentReplyQuestionBinding(bindingComponent, view);
    }
}
