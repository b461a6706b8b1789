/*
 * Data binding class for the column_header layout. It maps seventeen views, from avatar and title
 * to visitNum and the follow buttons, into public final fields. The layout declares no variables
 * and no observable fields, so binding does nothing beyond clearing dirty flags; callers set view
 * content directly through the fields.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.youdao.dict.R;
import com.youdao.dict.widget.FeeStatusView;

public class ColumnHeaderBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slot 0 is the root, so the array needs 18
     * entries: the root plus these 17.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.desc, 3);
        sViewsWithIds.put(R.id.author_parent, 4);
        sViewsWithIds.put(R.id.fans_count, 5);
        sViewsWithIds.put(R.id.author, 6);
        sViewsWithIds.put(R.id.follow_container, 7);
        sViewsWithIds.put(R.id.concerned_col, 8);
        sViewsWithIds.put(R.id.unconcerned_col, 9);
        sViewsWithIds.put(R.id.author_arrow, 10);
        sViewsWithIds.put(R.id.author_container, 11);
        sViewsWithIds.put(R.id.detail_info, 12);
        sViewsWithIds.put(R.id.detail_line_one, 13);
        sViewsWithIds.put(R.id.purchase_status, 14);
        sViewsWithIds.put(R.id.share, 15);
        sViewsWithIds.put(R.id.title_container, 16);
        sViewsWithIds.put(R.id.visit_num, 17);
    }
    // views
    public final TextView author;
    /**
     * Each field's slot matches its entry in sViewsWithIds; for example, author is slot 6 and
     * visitNum is slot 17.
     */
    public final ImageView authorArrow;
    public final LinearLayout authorContainer;
    public final LinearLayout authorParent;
    public final SelectableRoundedImageView avatar;
    public final Button concernedCol;
    public final TextView desc;
    public final LinearLayout detailInfo;
    public final LinearLayout detailLineOne;
    public final TextView fansCount;
    public final FrameLayout followContainer;
    public final FeeStatusView purchaseStatus;
    /**
     * The root is a RelativeLayout in slot 0 and is kept private.
     */
    private final RelativeLayout rootLayout;
    public final ImageView share;
    public final TextView title;
    public final LinearLayout titleContainer;
    public final Button unconcernedCol;
    public final TextView visitNum;
    /**
     * All bits start set, so the first pass counts as dirty.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock leaves hasPendingBindings false afterwards;
        // with nothing to bind, that is all this does.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used. Setting it and requesting a rebind makes
                // hasPendingBindings true until the next pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        // Any bit still set counts as pending, so the initial all-ones value reports true until
        // the first pass.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so changes are never handled and false is returned.
        switch (localFieldId) {
        }
        return false;
    }

    public ColumnHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills an 18-slot array by walking the view tree from root; a view of the wrong type
        // would throw at the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.author = (TextView) bindings[6];
        this.authorArrow = (ImageView) bindings[10];
        this.authorContainer = (LinearLayout) bindings[11];
        this.authorParent = (LinearLayout) bindings[4];
        this.avatar = (SelectableRoundedImageView) bindings[1];
        this.concernedCol = (Button) bindings[8];
        this.desc = (TextView) bindings[3];
        this.detailInfo = (LinearLayout) bindings[12];
        this.detailLineOne = (LinearLayout) bindings[13];
        this.fansCount = (TextView) bindings[5];
        this.followContainer = (FrameLayout) bindings[7];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's layout tag once it has been mapped.
        this.rootLayout.setTag(null);
        this.purchaseStatus = (FeeStatusView) bindings[14];
        this.share = (ImageView) bindings[15];
        this.title = (TextView) bindings[2];
        this.titleContainer = (LinearLayout) bindings[16];
        this.unconcernedCol = (Button) bindings[9];
        this.visitNum = (TextView) bindings[17];
        // Stores this binding on the root so it can be looked up from the view.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every variable id is refused with false.
        return false;
    }
    public static ColumnHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates through DataBindingUtil, which attaches the new view to root when attachToRoot is
     * true.
     */
    public static ColumnHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ColumnHeaderBinding)DataBindingUtil.inflate(inflater, R.layout.column_header, root, attachToRoot, bindingComponent);
    }
    public static ColumnHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ColumnHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked and bound by bind.
        return bind(inflater.inflate(R.layout.column_header, null, false), bindingComponent);
    }
    public static ColumnHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ColumnHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only views inflated from column_header carry this tag; any other view throws a
        // RuntimeException naming the tag it found.
        if (!"layout/column_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ColumnHeaderBinding(bindingComponent, view);
    }
}
