/*
 * Wraps one inflated reply-row layout and exposes 27 of its child views as typed fields, plus a
 * private root. It declares no layout variables and observes nothing, so callers fill the views
 * themselves. Every static inflate or bind method ends in the constructor. The constructor uses
 * mapBindings to gather the views into an array indexed by the slots in sViewsWithIds, casts each
 * slot into its field, stores this binding on the root and marks it dirty. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the instance lock.
 */
package com.youdao.qanda.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.youdao.qanda.R;

public class ViewAnswerReplyBinding extends ViewDataBinding {
    @SuppressWarnings("IncompatibleClassChangeError")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the mapBindings array. Slot 0 is the root, so the ids take
     * slots 1 to 27 and the array needs 28 entries.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Filled once at class load and only read afterwards, by the constructor's mapBindings
        // call.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.nickname, 2);
        sViewsWithIds.put(R.id.publish_time, 3);
        sViewsWithIds.put(R.id.agree_comment_parent, 4);
        sViewsWithIds.put(R.id.agree_container, 5);
        sViewsWithIds.put(R.id.no_agree_parent, 6);
        sViewsWithIds.put(R.id.no_agree_icon, 7);
        sViewsWithIds.put(R.id.no_agree_text, 8);
        sViewsWithIds.put(R.id.agree_parent, 9);
        sViewsWithIds.put(R.id.agree_icon, 10);
        sViewsWithIds.put(R.id.agree_text, 11);
        sViewsWithIds.put(R.id.comment_parent, 12);
        sViewsWithIds.put(R.id.comment_text, 13);
        sViewsWithIds.put(R.id.reply_text_expanded, 14);
        sViewsWithIds.put(R.id.reply_text, 15);
        sViewsWithIds.put(R.id.reply_expand_arrow_container, 16);
        sViewsWithIds.put(R.id.reply_expand_arrow_text, 17);
        sViewsWithIds.put(R.id.reply_expand_arrow_icon, 18);
        sViewsWithIds.put(R.id.reply_img, 19);
        sViewsWithIds.put(R.id.replied_parent, 20);
        sViewsWithIds.put(R.id.replied_nickname, 21);
        sViewsWithIds.put(R.id.replied_text_expanded, 22);
        sViewsWithIds.put(R.id.replied_text, 23);
        sViewsWithIds.put(R.id.replied_expand_arrow_container, 24);
        sViewsWithIds.put(R.id.replied_expand_arrow_text, 25);
        sViewsWithIds.put(R.id.replied_expand_arrow_icon, 26);
        sViewsWithIds.put(R.id.replied_img, 27);
    }
    // views
    public final android.widget.LinearLayout agreeCommentParent;
    public final android.widget.FrameLayout agreeContainer;
    public final android.widget.ImageView agreeIcon;
    public final android.widget.LinearLayout agreeParent;
    public final android.widget.TextView agreeText;
    public final de.hdodenhof.circleimageview.CircleImageView avatar;
    public final android.widget.LinearLayout commentParent;
    public final android.widget.TextView commentText;
    /**
     * Private because callers reach the root through the base class's getRoot().
     */
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView nickname;
    public final android.widget.ImageView noAgreeIcon;
    public final android.widget.LinearLayout noAgreeParent;
    public final android.widget.TextView noAgreeText;
    public final android.widget.TextView publishTime;
    public final android.widget.LinearLayout repliedExpandArrowContainer;
    public final android.widget.ImageView repliedExpandArrowIcon;
    public final android.widget.TextView repliedExpandArrowText;
    public final android.widget.ImageView repliedImg;
    public final android.widget.TextView repliedNickname;
    public final android.widget.LinearLayout repliedParent;
    public final android.widget.TextView repliedText;
    public final android.widget.TextView repliedTextExpanded;
    public final android.widget.LinearLayout replyExpandArrowContainer;
    public final android.widget.ImageView replyExpandArrowIcon;
    public final android.widget.TextView replyExpandArrowText;
    public final android.widget.ImageView replyImg;
    public final android.widget.TextView replyText;
    public final android.widget.TextView replyTextExpanded;

    /**
     * Starts at -1 (all bits set) so the binding counts as pending at once. The constructor's
     * invalidateAll then narrows it to bit 0, the only flag this layout uses.
     */
    private long mDirtyFlags = -1;

    /**
     * root must be the top view of this layout. Each slot is cast to a fixed widget type, so a
     * tree of another shape fails with ClassCastException.
     */
    public ViewAnswerReplyBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 28 slots hold the root plus the 27 mapped ids. sIncludes is null because the layout
        // nests no other binding layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        this.agreeCommentParent = (android.widget.LinearLayout) bindings[4];
        this.agreeContainer = (android.widget.FrameLayout) bindings[5];
        this.agreeIcon = (android.widget.ImageView) bindings[10];
        this.agreeParent = (android.widget.LinearLayout) bindings[9];
        this.agreeText = (android.widget.TextView) bindings[11];
        this.avatar = (de.hdodenhof.circleimageview.CircleImageView) bindings[1];
        this.commentParent = (android.widget.LinearLayout) bindings[12];
        this.commentText = (android.widget.TextView) bindings[13];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag string that bind already checked, so it is not left on the root.
        this.rootLayout.setTag(null);
        this.nickname = (android.widget.TextView) bindings[2];
        this.noAgreeIcon = (android.widget.ImageView) bindings[7];
        this.noAgreeParent = (android.widget.LinearLayout) bindings[6];
        this.noAgreeText = (android.widget.TextView) bindings[8];
        this.publishTime = (android.widget.TextView) bindings[3];
        this.repliedExpandArrowContainer = (android.widget.LinearLayout) bindings[24];
        this.repliedExpandArrowIcon = (android.widget.ImageView) bindings[26];
        this.repliedExpandArrowText = (android.widget.TextView) bindings[25];
        this.repliedImg = (android.widget.ImageView) bindings[27];
        this.repliedNickname = (android.widget.TextView) bindings[21];
        this.repliedParent = (android.widget.LinearLayout) bindings[20];
        this.repliedText = (android.widget.TextView) bindings[23];
        this.repliedTextExpanded = (android.widget.TextView) bindings[22];
        this.replyExpandArrowContainer = (android.widget.LinearLayout) bindings[16];
        this.replyExpandArrowIcon = (android.widget.ImageView) bindings[18];
        this.replyExpandArrowText = (android.widget.TextView) bindings[17];
        this.replyImg = (android.widget.ImageView) bindings[19];
        this.replyText = (android.widget.TextView) bindings[15];
        this.replyTextExpanded = (android.widget.TextView) bindings[14];
        // Stores this binding on the root so DataBindingUtil.getBinding(root) can return it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write from racing the read-and-clear in executeBindings.
        // requestRebind then schedules that pass.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports true from construction or invalidateAll until executeBindings zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variables exist here, so every id is rejected with false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }



    /**
     * The constructor registered 0 local fields, so no observed change can mark this binding
     * dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one locked step. An invalidateAll that races this pass is
        // either consumed here or left pending for the next pass. The layout has no expressions,
        // so no view is written.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Uses DataBindingUtil's default component, which is whatever was last set with
     * setDefaultComponent and may be null.
     */
    public static com.youdao.qanda.databinding.ViewAnswerReplyBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewAnswerReplyBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (com.youdao.qanda.databinding.ViewAnswerReplyBinding)android.databinding.DataBindingUtil.<com.youdao.qanda.databinding.ViewAnswerReplyBinding>inflate(inflater, com.youdao.dict.R.layout.view_answer_reply, root, attachToRoot, bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewAnswerReplyBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, so the root's layout_* attributes are not turned into LayoutParams.
     * bind then checks the tag.
     */
    public static com.youdao.qanda.databinding.ViewAnswerReplyBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.youdao.dict.R.layout.view_answer_reply, null, false), bindingComponent);
    }
    public static com.youdao.qanda.databinding.ViewAnswerReplyBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.youdao.qanda.databinding.ViewAnswerReplyBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Layout processing places this tag on the root. Any other view fails here, including one
        // whose tag is null, and the message shows the tag it carried.
        if (!"layout/view_answer_reply_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.youdao.qanda.databinding.ViewAnswerReplyBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
