/*
 * Binds the layout_dict_baike card: a LinearLayout root with a card-title include and a "more"
 * include, plus three text views found by id. The constructor maps six slots, registers both
 * includes as children and marks everything dirty. Child changes set bit 1 or 2 through
 * onFieldChange. executeBindings clears all flags and flushes the two children, and invalidateAll
 * and hasPendingBindings also reach into both children.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.widget.YTextView;

public class LayoutDictBaikeBinding extends ViewDataBinding {
    /**
     * Records that the root (slot 0) holds two includes, stored in slots 1 and 2.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps tv_word, tv_content and tv_source to slots 3, 4 and 5.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LayoutDictCardTitleBinding layoutCardTitle;
    public final LayoutDictMoreBinding layoutMore;
    /**
     * Bit 1 belongs to the card-title child, bit 2 to the "more" child, and 4 marks a full
     * invalidation. The field starts at -1 until the constructor's invalidateAll runs.
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    public final YTextView tvContent;
    public final TextView tvSource;
    public final TextView tvWord;

    static {
        // Six slots: 0 is the root, 1–2 are the includes, and 3–5 are the id'd text views. The
        // constructor passes the same count to mapBindings.
        sIncludes = new IncludedLayouts(6);
        // Names, slots and layout resources are matched by position, so the card title goes in
        // slot 1 and "more" in slot 2.
        sIncludes.setIncludes(0, new String[]{"layout_dict_card_title", "layout_dict_more"}, new int[]{1, 2}, new int[]{R.layout.layout_dict_card_title, R.layout.layout_dict_more});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_word, 3);
        sViewsWithIds.put(R.id.tv_content, 4);
        sViewsWithIds.put(R.id.tv_source, 5);
    }

    public LayoutDictBaikeBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed local fields, matching cases 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.layoutCardTitle = (LayoutDictCardTitleBinding) bindings[1];
        // Links the card-title binding to this one as its parent.
        setContainedBinding(this.layoutCardTitle);
        this.layoutMore = (LayoutDictMoreBinding) bindings[2];
        setContainedBinding(this.layoutMore);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's binding tag after mapping.
        this.mboundView0.setTag(null);
        this.tvContent = (YTextView) bindings[4];
        this.tvSource = (TextView) bindings[5];
        this.tvWord = (TextView) bindings[3];
        // Stores this binding on the root so later bind lookups on the same view return this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 4, since both children are invalidated directly below rather than
            // through their bits.
            this.mDirtyFlags = 4;
        }
        this.layoutCardTitle.invalidateAll();
        this.layoutMore.invalidateAll();
        // Called after the flags and children are marked, so the requested pass sees all of them
        // dirty.
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work if either child still has pending bindings, even when this
        // binding's own flags are zero.
        if (this.layoutCardTitle.hasPendingBindings() || this.layoutMore.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Local field 0 is layoutCardTitle and 1 is layoutMore, and any other id is ignored with
     * false.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLayoutCardTitle((LayoutDictCardTitleBinding) object, fieldId);
            case 1:
                return onChangeLayoutMore((LayoutDictMoreBinding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only fieldId 0 counts as a change, and it sets bit 1. For example, a title-child update with
     * fieldId 0 makes mDirtyFlags |= 1 and returns true, while fieldId 3 returns false.
     */
    private boolean onChangeLayoutCardTitle(LayoutDictCardTitleBinding LayoutCardTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Same rule for the "more" child, using bit 2.
     */
    private boolean onChangeLayoutMore(LayoutDictMoreBinding LayoutMore, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        synchronized (this) {
            // Reads and zeroes the flags under the lock, so a change made during the children's
            // pass sets bits again for the next pass.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Flushes both children, title first, which is the only binding work this layout does.
        executeBindingsOn(this.layoutCardTitle);
        executeBindingsOn(this.layoutMore);
    }

    public static LayoutDictBaikeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDictBaikeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutDictBaikeBinding) DataBindingUtil.inflate(inflater, R.layout.layout_dict_baike, root, attachToRoot, bindingComponent);
    }

    public static LayoutDictBaikeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDictBaikeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent, so the caller must attach the returned root.
        return bind(inflater.inflate(R.layout.layout_dict_baike, null, false), bindingComponent);
    }

    public static LayoutDictBaikeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDictBaikeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for this layout and throws on any other tag.
        if ("layout/layout_dict_baike_0".equals(view.getTag())) {
            return new LayoutDictBaikeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
