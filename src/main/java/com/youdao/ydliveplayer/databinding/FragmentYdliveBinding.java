/*
 * Binds the fragment_ydlive layout: it finds the player, tab, pager and chat container views by
 * index and wires in two included layouts, the live-info and record-info bindings, which it treats
 * as its only observed fields. It declares no variables of its own, so executeBindings just clears
 * its dirty flags and runs the pending bindings of both includes. Callers obtain it through
 * inflate or bind, and bind rejects a view whose tag is not the one this layout was processed
 * with.
 */
package com.youdao.ydliveplayer.databinding;

import android.view.View;

public class FragmentYdliveBinding extends android.databinding.ViewDataBinding  {

    /**
     * Ten binding slots; the view at slot 1 (flCourseInfo) hosts the includes, with view_live_info
     * landing in slot 2 and view_record_info in slot 3.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"view_live_info", "view_record_info"},
            new int[] {2, 3},
            new int[] {com.youdao.ydliveplayer.R.layout.view_live_info, com.youdao.ydliveplayer.R.layout.view_record_info});
        // Views that only have ids get slots 4 to 9, after the tagged root (0), the container (1)
        // and the includes (2, 3).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.youdao.dict.R.id.player_view, 4);
        sViewsWithIds.put(com.youdao.ydliveplayer.R.id.player_divider, 5);
        sViewsWithIds.put(com.youdao.dict.R.id.rl_container, 6);
        sViewsWithIds.put(com.youdao.dict.R.id.ll_chat_room, 7);
        sViewsWithIds.put(com.youdao.dict.R.id.tab_layout, 8);
        sViewsWithIds.put(com.youdao.dict.R.id.viewpager, 9);
    }
    // views
    public final android.widget.FrameLayout flCourseInfo;
    public final com.youdao.ydliveplayer.view.ResizeLayout llChatRoom;
    private final android.widget.RelativeLayout mboundView0;
    public final android.view.View playerDivider;
    public final com.youdao.ydplayerview.YDPlayerView playerView;
    public final android.widget.RelativeLayout rlContainer;
    public final android.support.design.widget.TabLayout tabLayout;
    public final com.youdao.ydliveplayer.databinding.ViewLiveInfoBinding viewLiveInfo;
    public final com.youdao.ydliveplayer.databinding.ViewRecordInfoBinding viewRecordInfo;
    public final android.support.v4.view.ViewPager viewpager;

    public FragmentYdliveBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 reserves local field ids 0 and 1 for the two included bindings, matching the cases
        // in onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.flCourseInfo = (android.widget.FrameLayout) bindings[1];
        this.flCourseInfo.setTag(null);
        this.llChatRoom = (com.youdao.ydliveplayer.view.ResizeLayout) bindings[7];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.playerDivider = (android.view.View) bindings[5];
        this.playerView = (com.youdao.ydplayerview.YDPlayerView) bindings[4];
        this.rlContainer = (android.widget.RelativeLayout) bindings[6];
        this.tabLayout = (android.support.design.widget.TabLayout) bindings[8];
        this.viewLiveInfo = (com.youdao.ydliveplayer.databinding.ViewLiveInfoBinding) bindings[2];
        setContainedBinding(this.viewLiveInfo);
        this.viewRecordInfo = (com.youdao.ydliveplayer.databinding.ViewRecordInfoBinding) bindings[3];
        setContainedBinding(this.viewRecordInfo);
        this.viewpager = (android.support.v4.view.ViewPager) bindings[9];
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x4 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full rebind; the includes are invalidated separately, since their
                // flags are their own.
                mDirtyFlags = 0x4L;
        }
        viewLiveInfo.invalidateAll();
        viewRecordInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are checked first, then each include, so a pending change in either
            // include keeps this binding pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (viewLiveInfo.hasPendingBindings()) {
            return true;
        }
        if (viewRecordInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables here, so every id, including teacher or lesson, is
        // refused; those must be set on viewLiveInfo directly.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is viewLiveInfo and 1 is viewRecordInfo; any other id returns false without
        // marking anything dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewLiveInfo((com.youdao.ydliveplayer.databinding.ViewLiveInfoBinding) object, fieldId);
            case 1 :
                return onChangeViewRecordInfo((com.youdao.ydliveplayer.databinding.ViewRecordInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewLiveInfo(com.youdao.ydliveplayer.databinding.ViewLiveInfoBinding ViewLiveInfo, int fieldId) {
        // Only fieldId 0 of the include marks bit 0x1; any other field change is ignored.
        switch (fieldId) {
            case 0:
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewRecordInfo(com.youdao.ydliveplayer.databinding.ViewRecordInfoBinding ViewRecordInfo, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under the lock so a change arriving during the pass sets
            // a fresh bit for the next one; the snapshot itself is not used, since both includes
            // are handed to executeBindingsOn on every pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(viewLiveInfo);
        executeBindingsOn(viewRecordInfo);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewLiveInfo
        flag 1 (0x2L): viewRecordInfo
        flag 2 (0x4L): null
    flag mapping end*/
    public static FragmentYdliveBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component; the four-argument overload lets a caller
        // supply its own.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentYdliveBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentYdliveBinding)android.databinding.DataBindingUtil.<FragmentYdliveBinding>inflate(inflater, com.youdao.dict.R.layout.fragment_ydlive, root, attachToRoot, bindingComponent);
    }
    public static FragmentYdliveBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentYdliveBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so no container's layout params are applied; bind then checks
        // the tag.
        return bind(inflater.inflate(com.youdao.dict.R.layout.fragment_ydlive, null, false), bindingComponent);
    }
    public static FragmentYdliveBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentYdliveBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException when the view was not inflated from this layout, including a
        // view with no tag at all.
        if (!"layout/fragment_ydlive_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentYdliveBinding(bindingComponent, view);
    }
}
