/*
 * Gives typed access to the answer detail screen's views and keeps one included user-info layout
 * in step with it. The constructor walks the inflated tree once through mapBindings, fills a
 * twelve-slot array and copies each slot into a field. No variables are declared, so the dirty
 * flags only record a change reported by the included binding or a full invalidate.
 * executeBindings then hands the pending work to that child binding.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.qanda.R;
import com.youdao.qanda.widget.AgreeCommentShareView;
import com.youdao.qanda.widget.BridgeWebView;
import com.youdao.qanda.widget.ExNestedScrollView;
import com.youdao.qanda.widget.NoNetworkTouchView;

public class FragmentAnswerDetailBinding extends ViewDataBinding {
    /**
     * Twelve slots match the array size given to mapBindings; the include table tells it which
     * child views become nested bindings instead of plain views.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(12);
    private static final SparseIntArray sViewsWithIds;
    public final AgreeCommentShareView agreeCommentShare;
    public final ViewAnswerUserInfo16dpMarginBinding answerUserInfo;
    public final BridgeWebView answerWebview;
    public final FloatingActionButton fab;
    public final FrameLayout fabContainer;
    public final FrameLayout floatHeader;
    public final FrameLayout header;
    public final TextView loadingTips;
    private final LinearLayout mboundView1;
    /**
     * Bit value 1 marks a change reported by the included binding and bit value 2 marks a full
     * invalidate. Starting at -1 sets every bit until invalidateAll replaces the value.
     */
    private long mDirtyFlags;
    public final ExNestedScrollView nestedScrollView;
    public final NoNetworkTouchView noNetworkView;
    public final FrameLayout root;

    static {
        // The LinearLayout in slot 1 includes one layout whose binding is placed in slot 2, the
        // slot cast to ViewAnswerUserInfo16dpMarginBinding in the constructor.
        sIncludes.setIncludes(1, new String[]{"view_answer_user_info_16dp_margin"}, new int[]{2}, new int[]{R.layout.view_answer_user_info_16dp_margin});
        // Views found by plain id get fixed slots 3 to 11, so each id here must exist in the
        // layout for its field to be filled.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nested_scroll_view, 3);
        sViewsWithIds.put(R.id.header, 4);
        sViewsWithIds.put(R.id.answer_webview, 5);
        sViewsWithIds.put(R.id.fab_container, 6);
        sViewsWithIds.put(R.id.fab, 7);
        sViewsWithIds.put(R.id.agree_comment_share, 8);
        sViewsWithIds.put(R.id.no_network_view, 9);
        sViewsWithIds.put(R.id.loading_tips, 10);
        sViewsWithIds.put(R.id.float_header, 11);
    }

    public FragmentAnswerDetailBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument declares one watched local field, id 0, which is the included binding
        // routed through onFieldChange.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1;
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.agreeCommentShare = (AgreeCommentShareView) bindings[8];
        this.answerUserInfo = (ViewAnswerUserInfo16dpMarginBinding) bindings[2];
        // Registers the child with this binding, so its changes come back as local field 0 and its
        // rebinds run inside this binding's passes.
        setContainedBinding(this.answerUserInfo);
        this.answerWebview = (BridgeWebView) bindings[5];
        this.fab = (FloatingActionButton) bindings[7];
        this.fabContainer = (FrameLayout) bindings[6];
        this.floatHeader = (FrameLayout) bindings[11];
        this.header = (FrameLayout) bindings[4];
        this.loadingTips = (TextView) bindings[10];
        this.mboundView1 = (LinearLayout) bindings[1];
        // Clears the tag mapBindings used to locate this view, leaving the view's tag free for
        // other use.
        this.mboundView1.setTag(null);
        this.nestedScrollView = (ExNestedScrollView) bindings[3];
        this.noNetworkView = (NoNetworkTouchView) bindings[9];
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        // Attaches this binding to the root view before the first pass is scheduled by
        // invalidateAll.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so a pending bit 1 is replaced by the full-invalidate bit
            // 2.
            this.mDirtyFlags = 2;
        }
        // The child is invalidated as well, so one rebind refreshes both layouts.
        this.answerUserInfo.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks its own flags first, then counts the child as pending even when this binding is
        // clean.
        if (this.answerUserInfo.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected with false.
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeAnswerUserInfo((ViewAnswerUserInfo16dpMarginBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeAnswerUserInfo(ViewAnswerUserInfo16dpMarginBinding AnswerUserInfo, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets bit 1 and asks for a rebind. Any other id returns false and
            // leaves the flags unchanged.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change arriving during the pass sets
            // fresh bits for the next pass rather than being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Runs the included binding's pending work on every pass, whichever bit was set.
        ViewDataBinding.executeBindingsOn(this.answerUserInfo);
    }

    public static FragmentAnswerDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAnswerDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Going through DataBindingUtil with a parent lets the parent resolve the root's layout
        // params, and the root is added to it only when attachToRoot is true.
        return (FragmentAnswerDetailBinding) DataBindingUtil.inflate(inflater, com.youdao.dict.R.layout.fragment_answer_detail, root, attachToRoot, bindingComponent);
    }

    public static FragmentAnswerDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAnswerDetailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and never attaches, then applies the same tag check as bind.
        return bind(inflater.inflate(com.youdao.dict.R.layout.fragment_answer_detail, null, false), bindingComponent);
    }

    public static FragmentAnswerDetailBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAnswerDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted. An untagged view has a null tag, so
        // equals fails and the exception message ends in "null".
        if ("layout/fragment_answer_detail_0".equals(view.getTag())) {
            return new FragmentAnswerDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
