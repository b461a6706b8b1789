package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youdao.dict.R;

/**
 * Binding for R.layout.layout_dict_syno. It declares no variables, so it only exposes the views.
 */
public class LayoutDictSynoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The included layouts sit right under the root, slot 0.
        sIncludes.setIncludes(0, new String[]{"layout_dict_card_title"}, new int[]{1}, new int[]{R.layout.layout_dict_card_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_syno, 2);
    }
    // views
    public final LayoutDictCardTitleBinding layoutCardTitle;
    public final LinearLayout layoutSyno;
    private final LinearLayout mboundView0;
    /**
     * All bits start set, so a fresh binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutDictSynoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.layoutCardTitle = (LayoutDictCardTitleBinding) bindings[1];
        setContainedBinding(this.layoutCardTitle);
        this.layoutSyno = (LinearLayout) bindings[2];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's binding tag is cleared once the root has been mapped.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        layoutCardTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutCardTitle.hasPendingBindings()) {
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
        // The included bindings are not observed field by field; they rebind with this one.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The layout binds no expressions of its own; the included bindings run theirs.
        executeBindingsOn(layoutCardTitle);
    }

    public static LayoutDictSynoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutDictSynoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutDictSynoBinding) DataBindingUtil.inflate(inflater, R.layout.layout_dict_syno, root, attachToRoot, bindingComponent);
    }
    public static LayoutDictSynoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutDictSynoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_dict_syno, null, false), bindingComponent);
    }
    public static LayoutDictSynoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutDictSynoBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_dict_syno_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDictSynoBinding(bindingComponent, view);
    }
}
