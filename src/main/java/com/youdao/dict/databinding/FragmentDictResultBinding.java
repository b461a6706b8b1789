/*
 * Holds typed references to every view and nested binding of the fragment_dict_result layout, and
 * tracks which parts still need a binding pass. The constructor maps the inflated tree into a
 * 20-slot array and copies each slot into a field. It then registers the six included layouts as
 * children and marks everything dirty. Changes reported by a child set one bit in mDirtyFlags
 * through onFieldChange, and executeBindings clears those bits and flushes each child in turn. The
 * static inflate and bind methods are the entry points, and bind rejects any view whose tag is not
 * this layout's.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.widget.DictMultiWebView;
import com.youdao.dict.widget.revision.DictHeaderView;
import com.youdao.dict.widget.revision.HeaderViewPager;

public class FragmentDictResultBinding extends ViewDataBinding {
    /**
     * Tells mapBindings which parent slot holds which included layouts, and which binding slot and
     * layout resource each include gets.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to the binding slots 10–19 that the constructor reads for views found by id
     * rather than by tag.
     */
    private static final SparseIntArray sViewsWithIds;
    public final DictHeaderView dictHeaderView;
    public final ImageView fab;
    public final HeaderViewPager headerViewPager;
    public final ImageView ivScrollBar;
    public final LayoutDictBinding layoutDictTab;
    public final LayoutLanguageBinding layoutLanguageTab;
    public final DictMulteNoOfflineBinding layoutMulteOffline;
    public final TextView layoutNullData;
    public final FrameLayout layoutResult;
    public final LayoutSwitchChineseJapBinding layoutSwitchJapan;
    public final FrameLayout layoutSwitchKeyboardContainer;
    public final LayoutSwitchKeyboardBinding layoutSwitchKeyboardView;
    public final DictTyposBinding layoutTypos;
    public final ListView listViewSuggestHistory;
    /**
     * Bits 1, 2, 4, 8, 16 and 32 belong to the included children with local field ids 0–5, and 64
     * marks a full invalidation. The value starts at -1 and is replaced by 64 when the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags;
    private final RelativeLayout mboundView0;
    private final LinearLayout mboundView2;
    public final ViewPager viewPager;
    public final View viewShadow;
    public final View viewSuggestShadow;
    public final DictMultiWebView webViewHomophone;

    static {
        // Twenty slots: 0–3 are tagged views, 4–9 are included bindings, and 10–19 are views with
        // ids. The same count is passed to mapBindings.
        sIncludes = new IncludedLayouts(20);
        // The FrameLayout in slot 3 holds the keyboard-switch include, which is stored in slot 9.
        sIncludes.setIncludes(3, new String[]{"layout_switch_keyboard"}, new int[]{9}, new int[]{R.layout.layout_switch_keyboard});
        // The LinearLayout in slot 2 holds four includes. The names, slots 4–7 and layout
        // resources are matched by position, so the three arrays must stay in the same order.
        sIncludes.setIncludes(2, new String[]{"layout_language", "dict_typos", "layout_switch_chinese_jap", "dict_multe_no_offline"}, new int[]{4, 5, 6, 7}, new int[]{R.layout.layout_language, R.layout.dict_typos, R.layout.layout_switch_chinese_jap, R.layout.dict_multe_no_offline});
        sIncludes.setIncludes(1, new String[]{"layout_dict"}, new int[]{8}, new int[]{R.layout.layout_dict});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.list_view_suggest_history, 10);
        sViewsWithIds.put(R.id.view_suggest_shadow, 11);
        sViewsWithIds.put(R.id.web_view_homophone, 12);
        sViewsWithIds.put(R.id.dict_header_view, 13);
        sViewsWithIds.put(R.id.layout_result, 14);
        sViewsWithIds.put(R.id.view_pager, 15);
        sViewsWithIds.put(R.id.view_shadow, 16);
        sViewsWithIds.put(R.id.layout_null_data, 17);
        sViewsWithIds.put(R.id.iv_scroll_bar, 18);
        sViewsWithIds.put(R.id.fab, 19);
    }

    public FragmentDictResultBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 is the number of local field ids this binding observes, and it must agree with
        // cases 0–5 in onFieldChange.
        super(bindingComponent, root, 6);
        this.mDirtyFlags = -1;
        // Fills an array indexed by slot number by walking the root view tree. The casts below
        // depend on the slot layout set up in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.dictHeaderView = (DictHeaderView) bindings[13];
        this.fab = (ImageView) bindings[19];
        this.headerViewPager = (HeaderViewPager) bindings[1];
        // Clears the binding tag once the view has been mapped, so the tag no longer marks it as a
        // binding target.
        this.headerViewPager.setTag(null);
        this.ivScrollBar = (ImageView) bindings[18];
        this.layoutDictTab = (LayoutDictBinding) bindings[8];
        // Attaches the included binding to this one so that its changes and rebinds are routed
        // through this parent.
        setContainedBinding(this.layoutDictTab);
        this.layoutLanguageTab = (LayoutLanguageBinding) bindings[4];
        setContainedBinding(this.layoutLanguageTab);
        this.layoutMulteOffline = (DictMulteNoOfflineBinding) bindings[7];
        setContainedBinding(this.layoutMulteOffline);
        this.layoutNullData = (TextView) bindings[17];
        this.layoutResult = (FrameLayout) bindings[14];
        this.layoutSwitchJapan = (LayoutSwitchChineseJapBinding) bindings[6];
        setContainedBinding(this.layoutSwitchJapan);
        this.layoutSwitchKeyboardContainer = (FrameLayout) bindings[3];
        this.layoutSwitchKeyboardContainer.setTag(null);
        this.layoutSwitchKeyboardView = (LayoutSwitchKeyboardBinding) bindings[9];
        setContainedBinding(this.layoutSwitchKeyboardView);
        this.layoutTypos = (DictTyposBinding) bindings[5];
        setContainedBinding(this.layoutTypos);
        this.listViewSuggestHistory = (ListView) bindings[10];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.viewPager = (ViewPager) bindings[15];
        this.viewShadow = (View) bindings[16];
        this.viewSuggestShadow = (View) bindings[11];
        this.webViewHomophone = (DictMultiWebView) bindings[12];
        // Tags the root with this binding instance so that later lookups on the same view return
        // it.
        setRootTag(root);
        // Marks every part dirty so the first binding pass covers the whole tree.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs: bit 64 alone is enough to make hasPendingBindings true,
            // and any child bits are dropped because each child is invalidated directly below.
            this.mDirtyFlags = 64;
        }
        this.layoutLanguageTab.invalidateAll();
        this.layoutTypos.invalidateAll();
        this.layoutSwitchJapan.invalidateAll();
        this.layoutMulteOffline.invalidateAll();
        this.layoutDictTab.invalidateAll();
        this.layoutSwitchKeyboardView.invalidateAll();
        // Requested only after the flags are set, so the pass it triggers sees this binding as
        // dirty.
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Even with no dirty bits here, a pending child still counts as pending for the whole
        // binding.
        if (this.layoutLanguageTab.hasPendingBindings() || this.layoutTypos.hasPendingBindings() || this.layoutSwitchJapan.hasPendingBindings() || this.layoutMulteOffline.hasPendingBindings() || this.layoutDictTab.hasPendingBindings() || this.layoutSwitchKeyboardView.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The layout declares no variables, so every id is rejected with false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Routes by the child's local field id, and each handler sets bit 1 << localFieldId only when
     * fieldId is 0. For example, a change from layoutLanguageTab (id 2, fieldId 0) sets bit 4 and
     * returns true, while any other fieldId returns false and sets nothing.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLayoutMulteOffline((DictMulteNoOfflineBinding) object, fieldId);
            case 1:
                return onChangeLayoutSwitchKeyboardView((LayoutSwitchKeyboardBinding) object, fieldId);
            case 2:
                return onChangeLayoutLanguageTab((LayoutLanguageBinding) object, fieldId);
            case 3:
                return onChangeLayoutTypos((DictTyposBinding) object, fieldId);
            case 4:
                return onChangeLayoutSwitchJapan((LayoutSwitchChineseJapBinding) object, fieldId);
            case 5:
                return onChangeLayoutDictTab((LayoutDictBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeLayoutMulteOffline(DictMulteNoOfflineBinding LayoutMulteOffline, int fieldId) {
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

    private boolean onChangeLayoutSwitchKeyboardView(LayoutSwitchKeyboardBinding LayoutSwitchKeyboardView, int fieldId) {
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

    private boolean onChangeLayoutLanguageTab(LayoutLanguageBinding LayoutLanguageTab, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeLayoutTypos(DictTyposBinding LayoutTypos, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeLayoutSwitchJapan(LayoutSwitchChineseJapBinding LayoutSwitchJapan, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeLayoutDictTab(LayoutDictBinding LayoutDictTab, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        synchronized (this) {
            // Takes the flags and resets them under the same lock, so a change that arrives
            // afterward sets bits again and is not lost.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The only work is to flush each included child, done in a fixed order.
        executeBindingsOn(this.layoutLanguageTab);
        executeBindingsOn(this.layoutTypos);
        executeBindingsOn(this.layoutSwitchJapan);
        executeBindingsOn(this.layoutMulteOffline);
        executeBindingsOn(this.layoutDictTab);
        executeBindingsOn(this.layoutSwitchKeyboardView);
    }

    /**
     * The overloads that take a parent pass the parent and the attach choice on to
     * DataBindingUtil. The others inflate without a parent and then go through bind.
     */
    public static FragmentDictResultBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictResultBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentDictResultBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_dict_result, root, attachToRoot, bindingComponent);
    }

    public static FragmentDictResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictResultBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with a null parent and never attached, so the caller must add the root view to
        // a hierarchy itself.
        return bind(inflater.inflate(R.layout.fragment_dict_result, null, false), bindingComponent);
    }

    public static FragmentDictResultBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDictResultBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root whose tag matches this layout's binding tag is accepted. Any other view,
        // including one with a null tag, throws.
        if ("layout/fragment_dict_result_0".equals(view.getTag())) {
            return new FragmentDictResultBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
