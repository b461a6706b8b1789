/*
 * Holds typed references to a user-info row: avatar, nickname, intro, and a follow container
 * holding one button for concerned and one for unconcerned issues. mapBindings scans the inflated
 * RelativeLayout once into eight slots, slot 0 being the root and slots 1 to 7 the ids in
 * sViewsWithIds. The constructor casts those slots into fields. There are no variables or observed
 * fields, so the dirty flag only records that an empty rebind is due.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.qanda.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewAnswerUserInfo16dpMarginBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1;

    /**
     * Typed as CircleImageView from the de.hdodenhof library; the layout must declare that class
     * for the cast in the constructor to hold.
     */
    public final CircleImageView avatar;

    public final Button concernedIssues;

    public final FrameLayout followContainer;

    public final TextView intro;

    private final RelativeLayout rootView;

    public final TextView nickname;

    public final Button unconcernedIssues;

    public final LinearLayout userInfoContainer;

    public ViewAnswerUserInfo16dpMarginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots: the root plus the seven ids registered in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.avatar = (CircleImageView) bindings[2];
        this.concernedIssues = (Button) bindings[7];
        this.followContainer = (FrameLayout) bindings[5];
        this.intro = (TextView) bindings[4];
        this.rootView = (RelativeLayout) bindings[0];
        // Clears the root's layout tag, which bind relied on, after mapping; setRootTag then
        // stores the binding itself.
        this.rootView.setTag(null);
        this.nickname = (TextView) bindings[3];
        this.unconcernedIssues = (Button) bindings[6];
        this.userInfoContainer = (LinearLayout) bindings[1];
        setRootTag(root);
        // Leaves the binding pending, so a later frame runs executeBindings and clears the flag.
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.user_info_container, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.nickname, 3);
        sViewsWithIds.put(R.id.intro, 4);
        sViewsWithIds.put(R.id.follow_container, 5);
        sViewsWithIds.put(R.id.unconcerned_issues, 6);
        // Each slot number must match the index cast in the constructor; for example,
        // concerned_issues at 7 becomes concernedIssues.
        sViewsWithIds.put(R.id.concerned_issues, 7);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks pending work; 1 is the only flag.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            // Returns false only after executeBindings has reset the flag to 0.
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields were declared to super, so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock pairs with the locked write in invalidateAll.
            this.mDirtyFlags = 0;
        }
    }

    public static ViewAnswerUserInfo16dpMarginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAnswerUserInfo16dpMarginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Parent and attach flag are passed through so the root can receive the parent's layout
        // params.
        return (ViewAnswerUserInfo16dpMarginBinding) DataBindingUtil.inflate(inflater, R.layout.view_answer_user_info_16dp_margin, root, attachToRoot, bindingComponent);
    }

    public static ViewAnswerUserInfo16dpMarginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAnswerUserInfo16dpMarginBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.view_answer_user_info_16dp_margin, null, false), bindingComponent);
    }

    public static ViewAnswerUserInfo16dpMarginBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAnswerUserInfo16dpMarginBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag string ties the view to view_answer_user_info_16dp_margin. A mismatch, including
        // a null tag, throws RuntimeException.
        if ("layout/view_answer_user_info_16dp_margin_0".equals(view.getTag())) {
            return new ViewAnswerUserInfo16dpMarginBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
