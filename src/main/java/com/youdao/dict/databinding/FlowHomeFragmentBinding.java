/*
 * Binds the views of the flow_home_fragment layout to typed fields and applies one fixed font to
 * the sent text view. The static factories either inflate that layout or take an already inflated
 * root, check its layout tag, and construct the binding. The constructor looks up every view once
 * through mapBindings and then marks all bindings dirty. The mDirtyFlags bitmask is shared by
 * invalidateAll, hasPendingBindings and executeBindings under the object's lock, so a rebind
 * request made on any thread is consumed by the next executeBindings.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.CustomBindings;
import com.youdao.dict.widget.EllipsizingTextView;

public class FlowHomeFragmentBinding extends ViewDataBinding {
    /**
     * The layout has no included layouts, so mapBindings gets null here and resolves only plain
     * views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slots 0 and 1, the root
     * and sent, have no entry because they are located by their view tags instead.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 marks the whole layout as needing a rebind; zero means nothing is pending.
     */
    private long mDirtyFlags;
    public final TextView adFlag;
    public final View focusMask;
    public final ImageView hugephoto;
    public final EllipsizingTextView sent;
    public final EllipsizingTextView trans;
    private final RelativeLayout rootLayout;
    public final LinearLayout titleContent;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each slot number must match the cast in the constructor: hugephoto goes to slot 2, so
        // bindings[2] is cast to ImageView.
        FlowHomeFragmentBinding.sViewsWithIds.put(R.id.hugephoto, 2);
        FlowHomeFragmentBinding.sViewsWithIds.put(R.id.focus_mask, 3);
        FlowHomeFragmentBinding.sViewsWithIds.put(R.id.title_content, 4);
        FlowHomeFragmentBinding.sViewsWithIds.put(R.id.trans, 5);
        FlowHomeFragmentBinding.sViewsWithIds.put(R.id.ad_flag, 6);
    }
    
    public FlowHomeFragmentBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The 7 is the array size, one more than the highest slot, which is 6 for ad_flag.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, FlowHomeFragmentBinding.sIncludes, FlowHomeFragmentBinding.sViewsWithIds);
        this.adFlag = (TextView)bindings[6];
        this.focusMask = (View)bindings[3];
        this.hugephoto = (ImageView)bindings[2];
        (this.rootLayout = (RelativeLayout)bindings[0]).setTag((Object)null);
        // Clearing the tags on the root and on sent removes the markers mapBindings used to find
        // them, which leaves those view tags free for other use.
        this.sent = (EllipsizingTextView)bindings[1];
        this.sent.setTag((Object)null);
        this.titleContent = (LinearLayout)bindings[4];
        this.trans = (EllipsizingTextView)bindings[5];
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        this.setRootTag(root);
        // Sets the dirty bit and schedules a rebind, so the font is applied in the first
        // executeBindings after construction.
        this.invalidateAll();
    }
    
    public static FlowHomeFragmentBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static FlowHomeFragmentBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Only a root that carries this layout's tag is accepted; any other view, including one
        // with a null tag, throws with the tag it actually had.
        if (!"layout/flow_home_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FlowHomeFragmentBinding(dataBindingComponent, view);
    }
    
    public static FlowHomeFragmentBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static FlowHomeFragmentBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflates with no parent and without attaching, so the root element's layout params are
        // not resolved against any container.
        return bind(layoutInflater.inflate(R.layout.flow_home_fragment, (ViewGroup)null, false), dataBindingComponent);
    }
    
    public static FlowHomeFragmentBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }
    
    public static FlowHomeFragmentBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent dataBindingComponent) {
        // DataBindingUtil inflates into the given parent, attaching when b is true, and returns
        // the binding for the inflated root.
        return DataBindingUtil.inflate((LayoutInflater)layoutInflater, R.layout.flow_home_fragment, viewGroup, b, dataBindingComponent);
    }
    
    @Override
    protected void executeBindings() {
        long mDirtyFlags = 0L;
        // The flags are copied and cleared in one locked step, so an invalidateAll from another
        // thread either lands before the copy or survives for the next pass.
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // The font is set only when bit 0x1 was dirty; with no variables, only invalidateAll sets
        // that bit, for example once after construction.
        if ((mDirtyFlags & 0x1L) != 0x0L) {
            CustomBindings.setFont(this.sent, "RobotoSlabBold");
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true from construction until the first executeBindings clears the flags.
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // No observable fields are tracked, so a field change never marks anything dirty.
        return false;
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // The layout declares no variables, so every id is rejected with false.
        return false;
    }
}
