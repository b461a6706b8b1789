/*
 * Binds an Announcement to a list item layout, writing its time into tvTime. setAnnouncement
 * stores the object, sets bit 0x1 in mDirtyFlags and asks the binding library to schedule a
 * rebind, while invalidateAll sets bit 0x2 instead. executeBindings later takes a snapshot of the
 * flags, clears them, and updates the view when either bit is set. The static inflate and bind
 * methods build an instance from a new or already inflated view, with the shorter overloads
 * passing the default binding component.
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

import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.model.Announcement;

public class ViewHolderAnnouncementBinding extends ViewDataBinding {
    
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Puts the tv_content view in slot 2 of the bindings array so mapBindings finds it by id,
     * since no expression is bound to it.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_content, 2);
    }
    // views
    public final TextView tvContent;
    public final TextView tvTime;
    // variables
    private Announcement mAnnouncement;
    
    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings is true until the constructor narrows it.
     * Bit 0x1 means the announcement changed and bit 0x2 means a full refresh.
     */
    private long mDirtyFlags = -1L;

    public ViewHolderAnnouncementBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects three views: slot 0 is the root layout, slot 1 is the time view found through
        // its binding tag, and slot 2 is the content view found through sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tags that marked these views for binding once they have been found.
        this.mboundView0.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvTime = (TextView) bindings[1];
        this.tvTime.setTag(null);
        setRootTag(root);
        // Makes the first pass write the time even if no announcement is ever set; with a null
        // announcement tvTime gets null text.
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so a pending 0x1 bit is dropped, but 0x2 alone still
                // passes the 0x3 mask and refreshes everything.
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
    /**
     * Accepts only variable id 1, and the value must be an Announcement or the cast throws
     * ClassCastException; any other id changes nothing and returns false.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            switch(variableId) {
        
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
        this.mAnnouncement = Announcement;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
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
            // Flags are read and cleared under the same lock, so a setter running during this pass
            // sets its bit again and gets a later pass instead of being lost.
            mDirtyFlags = 0;
        }
        Announcement announcement = mAnnouncement;
        java.lang.String tvTimeAnnouncementTime = null;
	
        // Example: after setAnnouncement, dirtyFlags is 0x1 and 0x1 & 0x3 is nonzero, so the time
        // is read; with flags 0 the view is left alone.
        if ((dirtyFlags & 0x3L) != 0) {
		
                if (announcement != null) {
                
                        // read announcement.time
                        tvTimeAnnouncementTime = announcement.getTime();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvTime, tvTimeAnnouncementTime);
        }
    }

    public static ViewHolderAnnouncementBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewHolderAnnouncementBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderAnnouncementBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewHolderAnnouncementBinding)DataBindingUtil.<ViewHolderAnnouncementBinding>inflate(inflater, com.youdao.dict.R.layout.view_holder_announcement, root, attachToRoot, bindingComponent);
    }
    public static ViewHolderAnnouncementBinding inflate(LayoutInflater inflater) {
        return ViewHolderAnnouncementBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderAnnouncementBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_holder_announcement, null, false), bindingComponent);
    }
    public static ViewHolderAnnouncementBinding bind(View view) {
        return ViewHolderAnnouncementBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderAnnouncementBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag the binding library puts on this layout. A view from any
        // other layout fails here, with its tag in the message.
        if (!"layout/view_holder_announcement_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewHolderAnnouncementBinding(bindingComponent, view);
    }

}
