/*
 * Gives typed access to the views of the user info layout: an avatar, a nickname, and two image
 * views in an evaluation area. Static inflate or bind methods lead to the constructor. The
 * constructor maps the view tree once into 7 slots, casts each slot into a final field and marks
 * the binding dirty. With no variables or expressions, executeBindings only clears the dirty
 * state, and setVariable rejects every id.
 */
package com.youdao.qanda.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.qanda.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewUserInfoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Six ids map to slots 1 to 6. With the root in slot 0, mapBindings is asked for 7 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * The -1 start means pending until invalidateAll sets 1; executeBindings later sets 0.
     */
    private long mDirtyFlags = -1;
    public final ImageView activeAnswer;
    public final LinearLayout answerEvaluateContainer;
    public final CircleImageView avatar;
    public final FrameLayout goodActiveParent;
    public final ImageView goodAnswer;
    public final TextView nickname;
    public final LinearLayout userInfoContainer;

    static {
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.nickname, 2);
        sViewsWithIds.put(R.id.answer_evaluate_container, 3);
        sViewsWithIds.put(R.id.good_active_parent, 4);
        sViewsWithIds.put(com.youdao.dict.R.id.good_answer, 5);
        sViewsWithIds.put(com.youdao.dict.R.id.active_answer, 6);
    }

    public ViewUserInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each mapped view sits at its slot number. For example, R.id.avatar maps to 1, so
        // bindings[1] becomes the CircleImageView field.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.activeAnswer = (ImageView) bindings[6];
        this.answerEvaluateContainer = (LinearLayout) bindings[3];
        this.avatar = (CircleImageView) bindings[1];
        this.goodActiveParent = (FrameLayout) bindings[4];
        this.goodAnswer = (ImageView) bindings[5];
        this.nickname = (TextView) bindings[2];
        this.userInfoContainer = (LinearLayout) bindings[0];
        // The root is slot 0. Its layout tag is cleared before setRootTag records this binding on
        // it.
        this.userInfoContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marking the binding dirty and calling requestRebind schedules executeBindings, which
            // is what clears the flag.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * There are no variables to accept, so the caller is told the id is unknown.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // Zeroing the flags under the lock is the whole job, since no expressions update the
            // views.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ViewUserInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewUserInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewUserInfoBinding) DataBindingUtil.inflate(inflater, R.layout.view_user_info, root, attachToRoot, bindingComponent);
    }

    public static ViewUserInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewUserInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated with a null parent and not attached, so bind can check its root
        // tag directly.
        return bind(inflater.inflate(R.layout.view_user_info, null, false), bindingComponent);
    }

    public static ViewUserInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewUserInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag, otherwise a RuntimeException reports the
        // tag it did find.
        if ("layout/view_user_info_0".equals(view.getTag())) {
            return new ViewUserInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
