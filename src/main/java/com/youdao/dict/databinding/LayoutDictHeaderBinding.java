package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.widget.DictNotesControlButton;

/**
 * Binding for R.layout.layout_dict_header. It declares no variables, so it only exposes the views.
 */
public class LayoutDictHeaderBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_favorite, 1);
        sViewsWithIds.put(R.id.btn_global_phonetic, 2);
        sViewsWithIds.put(R.id.btn_operation_more, 3);
        sViewsWithIds.put(R.id.iv_dict_image, 4);
        sViewsWithIds.put(R.id.layout_container, 5);
        sViewsWithIds.put(R.id.layout_global_phonetic, 6);
        sViewsWithIds.put(R.id.layout_phonetic, 7);
        sViewsWithIds.put(R.id.tv_global_phonetic, 8);
        sViewsWithIds.put(R.id.tv_phonetic1, 9);
        sViewsWithIds.put(R.id.tv_phonetic2, 10);
        sViewsWithIds.put(R.id.tv_word, 11);
    }
    // views
    public final DictNotesControlButton btnFavorite;
    public final Button btnGlobalPhonetic;
    public final ImageView btnOperationMore;
    public final ImageView ivDictImage;
    public final LinearLayout layoutContainer;
    public final LinearLayout layoutGlobalPhonetic;
    public final LinearLayout layoutPhonetic;
    public final TextView tvGlobalPhonetic;
    public final TextView tvPhonetic1;
    public final TextView tvPhonetic2;
    public final TextView tvWord;
    private final LinearLayout mboundView0;
    /**
     * All bits start set, so a fresh binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutDictHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.btnFavorite = (DictNotesControlButton) bindings[1];
        this.btnGlobalPhonetic = (Button) bindings[2];
        this.btnOperationMore = (ImageView) bindings[3];
        this.ivDictImage = (ImageView) bindings[4];
        this.layoutContainer = (LinearLayout) bindings[0];
        this.layoutGlobalPhonetic = (LinearLayout) bindings[6];
        this.layoutPhonetic = (LinearLayout) bindings[7];
        this.tvGlobalPhonetic = (TextView) bindings[8];
        this.tvPhonetic1 = (TextView) bindings[9];
        this.tvPhonetic2 = (TextView) bindings[10];
        this.tvWord = (TextView) bindings[11];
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

    public static LayoutDictHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutDictHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutDictHeaderBinding) DataBindingUtil.inflate(inflater, R.layout.layout_dict_header, root, attachToRoot, bindingComponent);
    }
    public static LayoutDictHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutDictHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_dict_header, null, false), bindingComponent);
    }
    public static LayoutDictHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutDictHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_dict_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDictHeaderBinding(bindingComponent, view);
    }
}
