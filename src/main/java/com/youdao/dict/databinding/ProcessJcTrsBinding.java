/*
 * Displays one translation group: a part-of-speech label and up to four translation rows, each row
 * being a nested binding of the process_jc_tr layout. Calling setTrsEntity records the entity,
 * raises dirty bit 0x1 and asks for a rebind. executeBindings then reads the entity's pos and tr
 * list and pushes the results into the label, the root's visibility and the four rows. The rows
 * are invalidated, polled and flushed together with this binding. All pending work is tracked in
 * mDirtyFlags, which is read and changed only while holding the object's monitor.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public class ProcessJcTrsBinding extends android.databinding.ViewDataBinding  {

    /**
     * A table with six binding slots, which records the four inclusions of process_jc_tr inside
     * the root (slot 0) at slots 2 to 5. mapBindings uses it to build the child bindings at
     * exactly those slots.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"process_jc_tr", "process_jc_tr", "process_jc_tr", "process_jc_tr"},
            new int[] {2, 3, 4, 5},
            new int[] {R.layout.process_jc_tr,
                R.layout.process_jc_tr,
                R.layout.process_jc_tr,
                R.layout.process_jc_tr});
        // No views are mapped by id alone, so mapBindings collects only the tagged views and the
        // inclusions.
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * The four rows are kept in a fixed order. Row k receives tr[k] and the index k in
     * executeBindings.
     */
    private final com.youdao.dict.databinding.ProcessJcTrBinding mboundView01;
    private final com.youdao.dict.databinding.ProcessJcTrBinding mboundView02;
    private final com.youdao.dict.databinding.ProcessJcTrBinding mboundView03;
    private final com.youdao.dict.databinding.ProcessJcTrBinding mboundView04;
    public final android.widget.TextView pos;
    // variables
    private com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity mTrsEntity;

    public ProcessJcTrsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array follows the slot layout: 0 is the root, 1 is pos and 2 to 5 are the rows. Each
        // cast below depends on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (com.youdao.dict.databinding.ProcessJcTrBinding) bindings[2];
        // Registers each row as a child of this binding, so it is refreshed as part of this
        // binding's work.
        setContainedBinding(this.mboundView01);
        this.mboundView02 = (com.youdao.dict.databinding.ProcessJcTrBinding) bindings[3];
        setContainedBinding(this.mboundView02);
        this.mboundView03 = (com.youdao.dict.databinding.ProcessJcTrBinding) bindings[4];
        setContainedBinding(this.mboundView03);
        this.mboundView04 = (com.youdao.dict.databinding.ProcessJcTrBinding) bindings[5];
        setContainedBinding(this.mboundView04);
        this.pos = (android.widget.TextView) bindings[1];
        this.pos.setTag(null);
        // Stores this binding on the root view and then schedules the first bind, which replaces
        // the all-ones starting flags with 0x2.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. Bit 0x2 is the full-refresh mark:
                // executeBindings recomputes everything when either bit of 0x3 is set, and only
                // 0x2 causes the row indices to be resent.
                mDirtyFlags = 0x2L;
        }
        // The rows are invalidated before requestRebind so that the single scheduled pass also
        // refreshes them through executeBindingsOn.
        mboundView01.invalidateAll();
        mboundView02.invalidateAll();
        mboundView03.invalidateAll();
        mboundView04.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's own flags under the lock first, then each row in turn. The
            // result is true as soon as any of them has unflushed work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        if (mboundView02.hasPendingBindings()) {
            return true;
        }
        if (mboundView03.hasPendingBindings()) {
            return true;
        }
        if (mboundView04.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Only variable id 20 is accepted. Any other id returns false so the caller knows the
            // value was not used. A value of the wrong type fails the cast with a
            // ClassCastException.
            case 20 :
                setTrsEntity((com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setTrsEntity(com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity TrsEntity) {
        // Null is accepted. On the next pass it hides the whole block and empties every row.
        this.mTrsEntity = TrsEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told about the change. requestRebind only schedules executeBindings, so
        // several setter calls before the pass are merged into one bind.
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    public com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity getTrsEntity() {
        return mTrsEntity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched. Changes made inside the entity after setTrsEntity
        // appear only after the setter or invalidateAll is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setter call made during the pass
            // then raises fresh bits and causes another pass, so the change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int trsEntityTrSize = 0;
        java.util.List<com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity.TrEntity> trsEntityTr = null;
        int trsEntityPosVisible = 0;
        java.lang.String trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPos = null;
        java.lang.String trsEntityPosTrsEntityPos = null;
        java.lang.String trsEntityPosFormatTrsEntityPos = null;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity.TrEntity trsEntityTr4 = null;
        int trsEntityTrVisible = 0;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity.TrEntity trsEntityTr2I = null;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity.TrEntity trsEntityTr1I = null;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity.TrEntity trsEntityTr3I = null;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity trsEntity = mTrsEntity;

        // Every entity-derived local is computed only when bit 0x1 or 0x2 is set. Otherwise they
        // keep their defaults, and the matching apply block below is skipped as well.
        if ((dirtyFlags & 0x3L) != 0) {

                if (trsEntity != null) {
                    // read trsEntity.tr
                    trsEntityTr = trsEntity.getTr();
                    // read trsEntity.pos
                    trsEntityPosTrsEntityPos = trsEntity.getPos();
                }

                // read trsEntity != null
                boolean trsEntityJavaLangObjectNull = false;
                trsEntityJavaLangObjectNull = (trsEntity) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(trsEntityJavaLangObjectNull) {
                        // Bits 0x4 to 0x80 exist only within this pass and record which branch
                        // each null test took. Of these, only 0x80 is read later.
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // getFromList returns null for an index outside the list. With a two-entry tr
                // list, rows 0 and 1 get tr[0] and tr[1], rows 2 and 3 get null, and every row is
                // told the size is 2. Entries after the fourth are never shown. A null list leaves
                // the size at 0.
                if (trsEntityTr != null) {
                    // read trsEntity.tr.size()
                    trsEntityTrSize = trsEntityTr.size();
                    // read trsEntity.tr[0]
                    trsEntityTr1I = getFromList(trsEntityTr, 0);
                    // read trsEntity.tr[3]
                    trsEntityTr4 = getFromList(trsEntityTr, 3);
                    // read trsEntity.tr[2]
                    trsEntityTr3I = getFromList(trsEntityTr, 2);
                    // read trsEntity.tr[1]
                    trsEntityTr2I = getFromList(trsEntityTr, 1);
                }

                // read trsEntityPos != null
                boolean trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPosJavaLangObjectNull = false;
                // read trsEntity != null ? View.VISIBLE : View.GONE
                trsEntityTrVisible = ((trsEntityJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPosJavaLangObjectNull = (trsEntityPosTrsEntityPos) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPosJavaLangObjectNull) {
                        // Bit 0x80 means pos is non-null. It is the only condition under which the
                        // bracketed string is built.
                        dirtyFlags |= 0x80L;
                    if((dirtyFlags & 0x3L) != 0) {
                        dirtyFlags |= 0x20L;
                    }
                }
                else {
                        dirtyFlags |= 0x40L;
                    if((dirtyFlags & 0x3L) != 0) {
                        dirtyFlags |= 0x10L;
                    }
                }
            }

                if ((dirtyFlags & 0x80L) != 0) {
                    // read String.format("[%s]", trsEntityPos)
                    trsEntityPosFormatTrsEntityPos = String.format("[%s]", trsEntityPosTrsEntityPos);
                }
                // read trsEntityPos != null ? View.VISIBLE : View.GONE
                trsEntityPosVisible = ((trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPosJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read trsEntityPos != null ? String.format("[%s]", trsEntityPos) : ""
                trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPos = ((trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPosJavaLangObjectNull) ? (trsEntityPosFormatTrsEntityPos) : (""));
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // When the entity is null the root is set to GONE, so it takes up no space, and
                // the rows receive size 0 and null entries.
                this.mboundView0.setVisibility(trsEntityTrVisible);
                this.mboundView01.setSize(trsEntityTrSize);
                this.mboundView01.setTrEntity(trsEntityTr1I);
                this.mboundView02.setSize(trsEntityTrSize);
                this.mboundView02.setTrEntity(trsEntityTr2I);
                this.mboundView03.setSize(trsEntityTrSize);
                this.mboundView03.setTrEntity(trsEntityTr3I);
                this.mboundView04.setSize(trsEntityTrSize);
                this.mboundView04.setTrEntity(trsEntityTr4);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pos, trsEntityPosAndroidStringEmptyJavaLangStringTrsEntityPos);
            this.pos.setVisibility(trsEntityPosVisible);
        }
        // The row indices never change, so they are sent only on a full refresh (from the
        // constructor or invalidateAll). A call to setTrsEntity alone, which raises only 0x1,
        // skips this step.
        if ((dirtyFlags & 0x2L) != 0) {
                this.mboundView01.setIndex(0);
                this.mboundView02.setIndex(1);
                this.mboundView03.setIndex(2);
                this.mboundView04.setIndex(3);
        }
        // Runs each row's pending work right away, so the rows show their new values in the same
        // pass as the parent.
        executeBindingsOn(mboundView01);
        executeBindingsOn(mboundView02);
        executeBindingsOn(mboundView03);
        executeBindingsOn(mboundView04);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ProcessJcTrsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcTrsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (ProcessJcTrsBinding) DataBindingUtil.inflate(inflater, R.layout.process_jc_trs, root, attachToRoot,
                bindingComponent);
    }

    public static ProcessJcTrsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcTrsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent, then goes through bind, which checks the tag on
        // the root view.
        return bind(inflater.inflate(R.layout.process_jc_trs, null, false), bindingComponent);
    }

    public static ProcessJcTrsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcTrsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects a view whose root tag does not match this layout, throwing an exception rather
        // than mapping the wrong views.
        if (!"layout/process_jc_trs_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProcessJcTrsBinding(bindingComponent, view);
    }
}
