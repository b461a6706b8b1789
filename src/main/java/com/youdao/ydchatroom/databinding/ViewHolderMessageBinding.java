/*
 * Binds a Message to a chat message item and shows its progress bar while the message is not yet
 * sent. setMessage stores the message, sets bit 0x1 and requests a rebind, while invalidateAll
 * sets bit 0x2. executeBindings takes and clears the flags and, when either bit is set, reads
 * isSent to choose GONE or VISIBLE for the progress bar. The static inflate and bind helpers build
 * an instance from a new or already inflated view.
 */
package com.youdao.ydchatroom.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.model.Message;

public class ViewHolderMessageBinding extends ViewDataBinding {
    
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // tv_content is found by id at slot 2. No expression writes to it here, so its text comes
        // from outside this binding.
        sViewsWithIds.put(R.id.tv_content, 2);
    }
    // views
    public final LinearLayout llContainer;
    public final ContentLoadingProgressBar progressBar;
    public final TextView tvContent;
    // variables
    private Message mMessage;
    
    /**
     * Every bit is set until the constructor's invalidateAll narrows it to 0x2. Bit 0x1 marks a
     * new message.
     */
    private long mDirtyFlags = -1L;

    public ViewHolderMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, exposed as llContainer, slot 1 is the progress bar found by its
        // binding tag, and slot 2 is the content text.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.llContainer = (LinearLayout) bindings[0];
        this.llContainer.setTag(null);
        this.progressBar = (ContentLoadingProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.tvContent = (TextView) bindings[2];
        setRootTag(root);
        // Schedules a first pass, so the progress bar starts visible when no message has been set.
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
        
            // Id 14 is the only accepted variable, and its value must be a Message or null,
            // otherwise the cast throws ClassCastException.
            case 14 :
                setMessage((Message) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }
    
    public void setMessage(Message Message) {
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on this binding are notified before the rebind is requested.
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    public Message getMessage() {
        return mMessage;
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
            // Read-and-clear under one lock keeps a concurrent setMessage from losing its bit;
            // that call gets its own later pass.
            mDirtyFlags = 0;
        }
        int progressBarVISIBLEViewGONE = 0;
        Message message = mMessage;
        // Defaults to false, so a null message counts as unsent and keeps the progress bar
        // visible.
        boolean messageSent = false;
        if ((dirtyFlags & 0x3L) != 0) {
		
                if (message != null) {
                
                        // read message.sent
                        messageSent = message.isSent();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(messageSent) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
// read message.sent ? View.GONE : View.VISIBLE
        progressBarVISIBLEViewGONE = ((messageSent) ? (View.GONE) : (View.VISIBLE));
        }
        // Example: a sent message gives messageSent true and GONE. A later setMessage with an
        // unsent message sets 0x1 and turns the bar VISIBLE again.
        if ((dirtyFlags & 0x3L) != 0) {
            this.progressBar.setVisibility(progressBarVISIBLEViewGONE);
        }
    }

    public static ViewHolderMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewHolderMessageBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewHolderMessageBinding)DataBindingUtil.<ViewHolderMessageBinding>inflate(inflater, com.youdao.dict.R.layout.view_holder_message, root, attachToRoot, bindingComponent);
    }
    public static ViewHolderMessageBinding inflate(LayoutInflater inflater) {
        return ViewHolderMessageBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_holder_message, null, false), bindingComponent);
    }
    public static ViewHolderMessageBinding bind(View view) {
        return ViewHolderMessageBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewHolderMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects views not inflated from this layout and reports the tag that was found.
        if (!"layout/view_holder_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewHolderMessageBinding(bindingComponent, view);
    }

}
