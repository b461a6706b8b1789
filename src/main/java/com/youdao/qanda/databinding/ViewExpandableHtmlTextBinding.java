/*
 * Wraps a small layout of two LinearLayout groups, each holding an HtmlTextView, plus a
 * LinearLayout button, all inside a FrameLayout root. It exposes these five views as typed fields
 * and binds no data into them. Callers reach it through the static inflate or bind methods, which
 * build it with the constructor. The constructor maps the views by id and schedules one rebind
 * pass, which only clears the dirty flag.
 */
package com.youdao.qanda.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.youdao.qanda.R;

public class ViewExpandableHtmlTextBinding extends ViewDataBinding {
    @SuppressWarnings("IncompatibleClassChangeError")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids take slots 1 to 5 of the mapBindings array. Slot 0 is the root, giving the size 6
     * used in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.expand_parent, 1);
        sViewsWithIds.put(R.id.expand_text, 2);
        sViewsWithIds.put(R.id.collapse_parent, 3);
        sViewsWithIds.put(R.id.collapse_text, 4);
        sViewsWithIds.put(R.id.expand_btn, 5);
    }
    // views
    public final android.widget.LinearLayout collapseParent;
    public final com.youdao.qanda.widget.htmltextview.HtmlTextView collapseText;
    public final android.widget.LinearLayout expandBtn;
    public final android.widget.LinearLayout expandParent;
    public final com.youdao.qanda.widget.htmltextview.HtmlTextView expandText;
    private final android.widget.FrameLayout rootLayout;

    /**
     * -1 marks the binding pending from the start. invalidateAll then sets the one real flag, 0x1.
     */
    private long mDirtyFlags = -1;

    public ViewExpandableHtmlTextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Passes null includes because this layout holds no nested binding layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.collapseParent = (android.widget.LinearLayout) bindings[3];
        this.collapseText = (com.youdao.qanda.widget.htmltextview.HtmlTextView) bindings[4];
        this.expandBtn = (android.widget.LinearLayout) bindings[5];
        this.expandParent = (android.widget.LinearLayout) bindings[1];
        this.expandText = (com.youdao.qanda.widget.htmltextview.HtmlTextView) bindings[2];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // Drops the layout tag string so it is not left on the root once the binding takes over.
        this.rootLayout.setTag(null);
        // Attaches the binding to the root so DataBindingUtil.getBinding can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Guarded by the instance lock, like every other read and write of the flags.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending until executeBindings resets the flags to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so false is returned for any id.
        return false;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields were registered (0 in the super call), so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags atomically with respect to invalidateAll. The pass writes no
        // view.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // root is used as the parent, and attachToRoot decides whether the view is added to it.
        return (com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding)android.databinding.DataBindingUtil.<com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding>inflate(inflater, com.youdao.dict.R.layout.view_expandable_html_text, root, attachToRoot, bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached with a null parent, then bind verifies the tag.
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_expandable_html_text, null, false), bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from this layout, including one whose tag is null.
        if (!"layout/view_expandable_html_text_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.youdao.qanda.databinding.ViewExpandableHtmlTextBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
