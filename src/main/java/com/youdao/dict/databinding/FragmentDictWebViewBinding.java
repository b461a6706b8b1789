/*
 * Binding for the fragment_dict_web_view layout, whose root is a single DictMultiWebView. It has
 * no variables, no observed fields and no included layouts. Its one dirty bit is set by
 * invalidateAll and cleared by executeBindings.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.widget.DictMultiWebView;

public class FragmentDictWebViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    public final DictMultiWebView webView;

    public FragmentDictWebViewBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // One slot: slot 0 is the root view, cast to DictMultiWebView.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.webView = (DictMultiWebView) bindings[0];
        // Clears the binding tag once the root view has been captured.
        this.webView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag and means a full invalidation is pending.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, or after invalidateAll, until executeBindings resets the
            // flags.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variables are declared, so any id is rejected.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Clearing the flags completes the pass, because nothing in the view tree takes bound
            // values.
            this.mDirtyFlags = 0;
        }
    }

    public static FragmentDictWebViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictWebViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which attaches the view to the given parent only when
        // attachToRoot is true.
        return (FragmentDictWebViewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_dict_web_view, root, attachToRoot, bindingComponent);
    }

    public static FragmentDictWebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictWebViewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the result, leaving attachment to the caller.
        return bind(inflater.inflate(R.layout.fragment_dict_web_view, null, false), bindingComponent);
    }

    public static FragmentDictWebViewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictWebViewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view tagged for this layout is accepted, and any other tag causes a
        // RuntimeException.
        if ("layout/fragment_dict_web_view_0".equals(view.getTag())) {
            return new FragmentDictWebViewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
