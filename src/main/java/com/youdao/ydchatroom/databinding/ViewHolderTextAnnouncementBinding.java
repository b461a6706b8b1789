/*
 * Holds the views of a text announcement item and an Announcement value, but writes nothing into
 * the views itself. setAnnouncement only stores the object: it sets no dirty bit, sends no
 * property notification and requests no rebind, unlike the setters of the other item bindings.
 * executeBindings just clears the pending flags, so nothing here changes tvSpan's text. The static
 * inflate and bind helpers build an instance from a new or already inflated view.
 */
package com.youdao.ydchatroom.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.model.Announcement;

public class ViewHolderTextAnnouncementBinding extends ViewDataBinding {
    
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // tv_span is found by id and placed in slot 1 of the bindings array.
        sViewsWithIds.put(R.id.tv_span, 1);
    }
    // views
    public final TextView tvSpan;
    // variables
    private Announcement mAnnouncement;
    
    private final LinearLayout mboundView0;
    /**
     * Every bit is set until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ViewHolderTextAnnouncementBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root layout at 0 and tvSpan at 1.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvSpan = (TextView) bindings[1];
        setRootTag(root);
        // Still schedules a pass, but that pass only clears the flags.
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
        
            // Accepts only id 1 with an Announcement or null; any other type throws
            // ClassCastException and any other id returns false.
            case 1 :
                setAnnouncement((Announcement) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }
    
    public void setAnnouncement(Announcement Announcement) {
        // The value is only kept for getAnnouncement and has no effect on the views.
        this.mAnnouncement = Announcement;
    }
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing is all this pass does, and afterwards hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    public static ViewHolderTextAnnouncementBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewHolderTextAnnouncementBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderTextAnnouncementBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewHolderTextAnnouncementBinding)DataBindingUtil.<ViewHolderTextAnnouncementBinding>inflate(inflater, com.youdao.dict.R.layout.view_holder_text_announcement, root, attachToRoot, bindingComponent);
    }
    public static ViewHolderTextAnnouncementBinding inflate(LayoutInflater inflater) {
        return ViewHolderTextAnnouncementBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderTextAnnouncementBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_holder_text_announcement, null, false), bindingComponent);
    }
    public static ViewHolderTextAnnouncementBinding bind(View view) {
        return ViewHolderTextAnnouncementBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderTextAnnouncementBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for a view from another layout, including its tag in the message.
        if (!"layout/view_holder_text_announcement_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewHolderTextAnnouncementBinding(bindingComponent, view);
    }

}
