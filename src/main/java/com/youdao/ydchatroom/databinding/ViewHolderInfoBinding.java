/*
 * Binds a single String to the only text view of an info list item. setInfo stores the string,
 * sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2. executeBindings snapshots
 * and clears the flags, then copies the string into the text view when either bit is set. The
 * static inflate and bind helpers build an instance from a new or already inflated view.
 */
package com.youdao.ydchatroom.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class ViewHolderInfoBinding extends ViewDataBinding {
    
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Null because no view is looked up by id; both views are found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // variables
    private String mInfo;
    
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    /**
     * All bits stay set until the constructor's invalidateAll narrows them to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ViewHolderInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root layout at 0 and the text view at 1.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Schedules a first pass, so the text view is written even before setInfo is called.
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            switch(variableId) {
        
            // Id 9 is the only accepted variable, and its value must be a String or null,
            // otherwise the cast throws ClassCastException.
            case 9 :
                setInfo((String) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }
    
    public void setInfo(String info) {
        this.mInfo = info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding before the rebind is requested.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public String getInfo() {
        return mInfo;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Resetting inside the lock means a setInfo that runs during this pass sets bit 0x1
            // again and gets its own later pass.
            mDirtyFlags = 0;
        }
        // Reads the field once, so the view gets one consistent value even if setInfo runs while
        // this pass is in progress.
        java.lang.String info = mInfo;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null string clears the text. Example: flags 0x2 after construction pass the 0x3
            // mask and write whatever mInfo holds.
            TextViewBindingAdapter.setText(this.mboundView1, info);
        }
    }

    public static ViewHolderInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewHolderInfoBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewHolderInfoBinding)DataBindingUtil.<ViewHolderInfoBinding>inflate(inflater, R.layout.view_holder_info, root, attachToRoot, bindingComponent);
    }
    public static ViewHolderInfoBinding inflate(LayoutInflater inflater) {
        return ViewHolderInfoBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_holder_info, null, false), bindingComponent);
    }
    public static ViewHolderInfoBinding bind(View view) {
        return ViewHolderInfoBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws when the view was not inflated from this layout, naming the tag that was found.
        if (!"layout/view_holder_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewHolderInfoBinding(bindingComponent, view);
    }

}
