/*
 * Binds an FCEntity to the process_fc layout, taking data only from word[0] and its first two trs
 * entries. Each of the two entries feeds a text view with its pos and a DictLiResultView with the
 * list l.i of its tr[0], and a LinearLayout whose visibility follows that list. The root
 * LinearLayout is hidden when the entity is null. setFcEntity or invalidateAll sets dirty bits
 * under the object lock and requests a rebind. executeBindings later takes and clears those bits,
 * walks the entity path with a null check at each step and pushes the values into the seven views.
 * Static inflate and bind methods build the binding from a LayoutInflater or from an already
 * inflated root view.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.FCEntity;

public class ProcessFcBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings below creates no nested bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * No view is looked up by id; all seven views are found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    // views
    private final android.widget.LinearLayout mboundView0;

    private final android.widget.LinearLayout mboundView1;

    private final android.widget.TextView mboundView2;

    private final com.youdao.dict.dictresult.view.DictLiResultView mboundView3;

    private final android.widget.LinearLayout mboundView4;

    private final android.widget.TextView mboundView5;

    private final com.youdao.dict.dictresult.view.DictLiResultView mboundView6;

    // variables
    private FCEntity mFcEntity;

    // runtime
    private long mDirtyFlags = -1;

    /**
     * Expects a root inflated from process_fc; bind checks the root's tag before calling this.
     */
    public ProcessFcBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the seven tagged views into an array indexed by binding index, which fixes
        // which cast below applies to which slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tags only served to locate views for mapBindings, so each one is cleared once its
        // view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[6];
        this.mboundView6.setTag(null);
        // Stores this binding on the root view, so a later lookup from that view finds it.
        setRootTag(root);
        // Schedules the first full bind; without it the views keep their layout defaults until a
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the initial -1 and any 0x1 are replaced by 0x2
                // alone. executeBindings treats 0x2 as covering both the data reads and the
                // one-time text colors.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, whether 0x1 from setFcEntity or 0x2 from invalidateAll, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        
            // 6 is the id of the FcEntity variable. A value of another type makes the cast throw
            // ClassCastException, and any other id returns false.
            case 6 :
                setFcEntity((FCEntity) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * The entity is stored before bit 0x1 is set, so a rebind that picks up the bit also reads the
     * new value. Passing null is accepted and hides the root view at the next bind.
     */
    public void setFcEntity(FCEntity FcEntity) {
        this.mFcEntity = FcEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners with id 6 before queuing the rebind; the views themselves change only
        // when executeBindings runs.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public FCEntity getFcEntity() {
        return mFcEntity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so there is nothing to react to and no change is
        // reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step. A setFcEntity arriving during the bind
        // sets fresh bits and requests another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String fcEntityWord0Trs0Pos = null;
        java.util.List<com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity.TrEntity> fcEntityWord0Trs0Tr = null;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity fcEntityWord0Trs0 = null;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity.TrEntity.LEntity fcEntityWord0Trs0Tr0L = null;
        int fcEntityJavaLangObjectNullViewGONEViewVISIBLE = 0;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity.TrEntity fcEntityWord0Trs1Tr0 = null;
        java.util.List<java.lang.Object> fcEntityWord0Trs1Tr0LI = null;
        java.util.List<java.lang.Object> fcEntityWord0Trs0Tr0LI = null;
        int fcEntityWord0Trs0Tr0LIJavaLangObjectNullViewGONEViewVISIBLE = 0;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity fcEntityWord0Trs1 = null;
        java.lang.String fcEntityWord0Trs1Pos = null;
        int fcEntityWord0Trs0PosJavaLangObjectNullViewGONEViewVISIBLE = 0;
        int fcEntityWord0Trs1PosJavaLangObjectNullViewGONEViewVISIBLE = 0;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity.TrEntity fcEntityWord0Trs0Tr0 = null;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity fcEntityWord0 = null;
        com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity.TrEntity.LEntity fcEntityWord0Trs1Tr0L = null;
        int fcEntityWord0Trs1Tr0LIJavaLangObjectNullViewGONEViewVISIBLE = 0;
        java.util.List<com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity> fcEntityWord0Trs = null;
        java.util.List<com.youdao.dict.dictresult.model.FCEntity.WordEntity.TrsEntity.TrEntity> fcEntityWord0Trs1Tr = null;
        // The field is read once, so the whole pass works on one entity even if it is replaced
        // meanwhile.
        com.youdao.dict.dictresult.model.FCEntity fcEntity = mFcEntity;
        java.util.List<com.youdao.dict.dictresult.model.FCEntity.WordEntity> fcEntityWord = null;

        // Bit 0x1 means the entity changed and 0x2 means everything was invalidated. With neither
        // bit set, no value is computed and no view is touched.
        if ((dirtyFlags & 0x3L) != 0) {



                if (fcEntity != null) {
                    // read fcEntity.word
                    fcEntityWord = fcEntity.getWord();
                }


                // read fcEntity == null
                boolean fcEntityJavaLangObjectNull = (fcEntity) == (null);
                if ((dirtyFlags & 0x3L) != 0) {
                    if (fcEntityJavaLangObjectNull) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                // read fcEntity == null ? View.GONE : View.VISIBLE
                fcEntityJavaLangObjectNullViewGONEViewVISIBLE = ((fcEntityJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            if((dirtyFlags & 0x3L) != 0) {
                // getFromList returns null for an index out of range. An empty word list therefore
                // leaves word0 null, and every value derived from it stays null too.
                if(fcEntityWord != null) {
                    // read fcEntity.word[0]
                    fcEntityWord0 = getFromList(fcEntityWord, 0);
                }

                    if (fcEntityWord0 != null) {
                        // read fcEntity.word[0].trs
                        fcEntityWord0Trs = fcEntityWord0.getTrs();
                    }

                if((dirtyFlags & 0x3L) != 0) {
                    // Only the first two trs entries are read. With a one-element trs, trs[1] is
                    // null, so the second pos and list stay null and their views end up GONE in
                    // the bind below.
                    if(fcEntityWord0Trs != null) {
                        // read fcEntity.word[0].trs[0]
                        fcEntityWord0Trs0 = getFromList(fcEntityWord0Trs, 0);
                        // read fcEntity.word[0].trs[1]
                        fcEntityWord0Trs1 = getFromList(fcEntityWord0Trs, 1);
                    }
                }

                if((dirtyFlags & 0x3L) != 0) {
                    // pos and tr are read from the same entry, so a missing trs[0] nulls both the
                    // text and the list of the first pair.
                    if(fcEntityWord0Trs0 != null) {
                        // read fcEntity.word[0].trs[0].pos
                        fcEntityWord0Trs0Pos = fcEntityWord0Trs0.getPos();
                        // read fcEntity.word[0].trs[0].tr
                        fcEntityWord0Trs0Tr = fcEntityWord0Trs0.getTr();
                    }
                }

                if((dirtyFlags & 0x3L) != 0) {
                    if(fcEntityWord0Trs1 != null) {
                        // read fcEntity.word[0].trs[1].pos
                        fcEntityWord0Trs1Pos = fcEntityWord0Trs1.getPos();
                        // read fcEntity.word[0].trs[1].tr
                        fcEntityWord0Trs1Tr = fcEntityWord0Trs1.getTr();
                    }
                }


                // read fcEntity.word[0].trs[0].pos == null
                boolean fcEntityWord0Trs0PosJavaLangObjectNull = (fcEntityWord0Trs0Pos) == (null);
                // read fcEntity.word[0].trs[1].pos == null
                boolean fcEntityWord0Trs1PosJavaLangObjectNull = (fcEntityWord0Trs1Pos) == (null);
                if ((dirtyFlags & 0x3L) != 0) {
                    if (fcEntityWord0Trs0PosJavaLangObjectNull) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (fcEntityWord0Trs1PosJavaLangObjectNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }

                    // Only tr[0] is taken from each list; any further tr entries have no effect on
                    // the views.
                    if(fcEntityWord0Trs0Tr != null) {
                        // read fcEntity.word[0].trs[0].tr[0]
                        fcEntityWord0Trs0Tr0 = getFromList(fcEntityWord0Trs0Tr, 0);
                    }
                    if(fcEntityWord0Trs1Tr != null) {
                        // read fcEntity.word[0].trs[1].tr[0]
                        fcEntityWord0Trs1Tr0 = getFromList(fcEntityWord0Trs1Tr, 0);
                    }


                // read fcEntity.word[0].trs[0].pos == null ? View.GONE : View.VISIBLE
                fcEntityWord0Trs0PosJavaLangObjectNullViewGONEViewVISIBLE = ((fcEntityWord0Trs0PosJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read fcEntity.word[0].trs[1].pos == null ? View.GONE : View.VISIBLE
                fcEntityWord0Trs1PosJavaLangObjectNullViewGONEViewVISIBLE = ((fcEntityWord0Trs1PosJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // Only l of tr[0] is read, and its list i is what the matching DictLiResultView
            // displays.
            if((dirtyFlags & 0x3L) != 0) {
                if(fcEntityWord0Trs0Tr0 != null) {
                    // read fcEntity.word[0].trs[0].tr[0].l
                    fcEntityWord0Trs0Tr0L = fcEntityWord0Trs0Tr0.getL();
                }
                if(fcEntityWord0Trs1Tr0 != null) {
                    // read fcEntity.word[0].trs[1].tr[0].l
                    fcEntityWord0Trs1Tr0L = fcEntityWord0Trs1Tr0.getL();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(fcEntityWord0Trs0Tr0L != null) {
                    // read fcEntity.word[0].trs[0].tr[0].l.i
                    fcEntityWord0Trs0Tr0LI = fcEntityWord0Trs0Tr0L.getI();
                }
                if(fcEntityWord0Trs1Tr0L != null) {
                    // read fcEntity.word[0].trs[1].tr[0].l.i
                    fcEntityWord0Trs1Tr0LI = fcEntityWord0Trs1Tr0L.getI();
                }


                // read fcEntity.word[0].trs[0].tr[0].l.i == null
                boolean fcEntityWord0Trs0Tr0LIJavaLangObjectNull = (fcEntityWord0Trs0Tr0LI) == (null);
                // read fcEntity.word[0].trs[1].tr[0].l.i == null
                boolean fcEntityWord0Trs1Tr0LIJavaLangObjectNull = (fcEntityWord0Trs1Tr0LI) == (null);
                if ((dirtyFlags & 0x3L) != 0) {
                    if (fcEntityWord0Trs0Tr0LIJavaLangObjectNull) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (fcEntityWord0Trs1Tr0LIJavaLangObjectNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // read fcEntity.word[0].trs[0].tr[0].l.i == null ? View.GONE : View.VISIBLE
                fcEntityWord0Trs0Tr0LIJavaLangObjectNullViewGONEViewVISIBLE = ((fcEntityWord0Trs0Tr0LIJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read fcEntity.word[0].trs[1].tr[0].l.i == null ? View.GONE : View.VISIBLE
                fcEntityWord0Trs1Tr0LIJavaLangObjectNullViewGONEViewVISIBLE = ((fcEntityWord0Trs1Tr0LIJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            }
            }
        }
        // All view values are written together, once per pass. Each visibility is GONE exactly
        // when its source value is null. For example, an entity whose trs[0].pos is null but whose
        // trs[0].tr[0].l.i is set keeps mboundView1 visible and hides mboundView2.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView0.setVisibility(fcEntityJavaLangObjectNullViewGONEViewVISIBLE);
            // mboundView1 follows the first list, not the pos text, so it can stay visible while
            // mboundView2 is hidden.
            this.mboundView1.setVisibility(fcEntityWord0Trs0Tr0LIJavaLangObjectNullViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, fcEntityWord0Trs0Pos);
            this.mboundView2.setVisibility(fcEntityWord0Trs0PosJavaLangObjectNullViewGONEViewVISIBLE);
            // Receives null whenever any link from word down to l.i is missing.
            this.mboundView3.setResultList(fcEntityWord0Trs0Tr0LI);
            // mboundView4 is driven by trs[1].tr[0].l.i, just as mboundView1 is driven by the
            // first entry's list.
            this.mboundView4.setVisibility(fcEntityWord0Trs1Tr0LIJavaLangObjectNullViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, fcEntityWord0Trs1Pos);
            this.mboundView5.setVisibility(fcEntityWord0Trs1PosJavaLangObjectNullViewGONEViewVISIBLE);
            this.mboundView6.setResultList(fcEntityWord0Trs1Tr0LI);
        }
        // Only bit 0x2, set by invalidateAll, reaches here. A plain setFcEntity sets 0x1 alone and
        // leaves the colors from the last full bind in place.
        if ((dirtyFlags & 0x2L) != 0) {

            // getColorFromResource resolves the color through the given view's own context.
            this.mboundView3.setTextColor(getColorFromResource(this.mboundView3, R.color.black));
            this.mboundView6.setTextColor(getColorFromResource(this.mboundView6, R.color.black));
        }
    }

    /**
     * Uses the default DataBindingComponent registered with DataBindingUtil.
     */
    public static ProcessFcBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil.inflate inflates process_fc into root and returns the binding it creates for
     * that layout.
     */
    public static ProcessFcBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (ProcessFcBinding) DataBindingUtil.inflate(inflater, R.layout.process_fc, root, attachToRoot,
                bindingComponent);
    }

    /**
     * With no parent given, the layout is inflated detached and then passed to bind, which checks
     * the root tag.
     */
    public static ProcessFcBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessFcBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.process_fc, null, false), bindingComponent);
    }

    public static ProcessFcBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessFcBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout's root carries the tag layout/process_fc_0. Any other view fails here with a
        // RuntimeException instead of a wrong cast inside the constructor.
        if (!"layout/process_fc_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProcessFcBinding(bindingComponent, view);
    }
}
