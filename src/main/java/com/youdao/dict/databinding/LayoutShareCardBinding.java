package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * Binding for R.layout.layout_share_card. It declares no variables, so it only exposes the views.
 */
public class LayoutShareCardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_card, 1);
        sViewsWithIds.put(R.id.layout_trans, 2);
        sViewsWithIds.put(R.id.tv_nmt, 3);
        sViewsWithIds.put(R.id.tv_phonetic, 4);
        sViewsWithIds.put(R.id.tv_trans, 5);
        sViewsWithIds.put(R.id.tv_word, 6);
    }
    // views
    public final LinearLayout layoutCard;
    public final LinearLayout layoutTrans;
    public final TextView tvNmt;
    public final TextView tvPhonetic;
    public final TextView tvTrans;
    public final TextView tvWord;
    private final LinearLayout mboundView0;
    /**
     * All bits start set, so a fresh binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutShareCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.layoutCard = (LinearLayout) bindings[1];
        this.layoutTrans = (LinearLayout) bindings[2];
        this.tvNmt = (TextView) bindings[3];
        this.tvPhonetic = (TextView) bindings[4];
        this.tvTrans = (TextView) bindings[5];
        this.tvWord = (TextView) bindings[6];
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
    }

    public static LayoutShareCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutShareCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutShareCardBinding) DataBindingUtil.inflate(inflater, R.layout.layout_share_card, root, attachToRoot, bindingComponent);
    }
    public static LayoutShareCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutShareCardBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_share_card, null, false), bindingComponent);
    }
    public static LayoutShareCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutShareCardBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_share_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutShareCardBinding(bindingComponent, view);
    }
}
