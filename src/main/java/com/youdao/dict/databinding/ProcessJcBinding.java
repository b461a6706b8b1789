/*
 * Binds a JCEntity to the process_jc layout, whose root LinearLayout holds an included
 * process_jc_word layout with its own binding. The root is hidden when the entity is null, and
 * only word[0] of the entity is handed to the included binding through setWordEntity. setJcEntity
 * sets bit 0x1, while invalidateAll sets 0x2 and also invalidates the child. executeBindings
 * clears the bits, pushes the values and then runs the child's pending bindings in the same pass.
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
import com.youdao.dict.dictresult.model.JCEntity;

public class ProcessJcBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    static {
        // Room for two binding slots: the root and the one include.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        // Declares that view 0 holds the include process_jc_word, whose binding goes into slot 1
        // of the mapped array.
        sIncludes.setIncludes(0, 
            new String[] {"process_jc_word"},
            new int[] {1},
            new int[] {R.layout.process_jc_word});
    }

    /**
     * No view is looked up by id.
     */
    private static final SparseIntArray sViewsWithIds = null;

    // views
    private final com.youdao.dict.databinding.ProcessJcWordBinding mboundView0;

    private final android.widget.LinearLayout mboundView01;

    // variables
    private JCEntity mJcEntity;

    // runtime
    private long mDirtyFlags = -1;

    public ProcessJcBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Places the include's binding at index 1 and the root LinearLayout at index 0, as
        // declared in sIncludes.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (com.youdao.dict.databinding.ProcessJcWordBinding) bindings[1];
        // Registers the child as contained in this binding, so a rebind the child requests is
        // routed through this binding.
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // As in the other bindings, assigning 0x2 replaces the initial -1 and any pending
                // 0x1.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, since its views are not covered by this binding's 0x2 bit.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here, because this binding's
        // executeBindings is what runs it.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        
            // 11 is the id of the JcEntity variable. Other ids return false, and a value that is
            // not a JCEntity makes the cast throw ClassCastException.
            case 11 :
                setJcEntity((JCEntity) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setJcEntity(JCEntity JcEntity) {
        this.mJcEntity = JcEntity;
        synchronized(this) {
            // Bit 0x1 alone is enough to pass the 0x3 check in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public JCEntity getJcEntity() {
        return mJcEntity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change is reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a concurrent setJcEntity marks the binding
            // again and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int jcEntityJavaLangObjectNullViewGONEViewVISIBLE = 0;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity jcEntityWord0 = null;

        com.youdao.dict.dictresult.model.JCEntity jcEntity = mJcEntity;
        java.util.List<com.youdao.dict.dictresult.model.JCEntity.WordEntity> jcEntityWord = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (jcEntity != null) {
                    // read jcEntity.word
                    jcEntityWord = jcEntity.getWord();
                }


                // read jcEntity == null
                boolean jcEntityJavaLangObjectNull = (jcEntity) == (null);
                if ((dirtyFlags & 0x3L) != 0) {
                    if (jcEntityJavaLangObjectNull) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                // read jcEntity == null ? View.GONE : View.VISIBLE
                jcEntityJavaLangObjectNullViewGONEViewVISIBLE = ((jcEntityJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            if((dirtyFlags & 0x3L) != 0) {
                // getFromList gives null for an empty list, so an entity with no words hands null
                // to the include.
                if(jcEntityWord != null) {
                    // read jcEntity.word[0]
                    jcEntityWord0 = getFromList(jcEntityWord, 0);
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Passes only the first word. With a non-null entity and an empty word list, the root
            // stays visible while the include receives null.
            this.mboundView0.setWordEntity(jcEntityWord0);
            this.mboundView01.setVisibility(jcEntityJavaLangObjectNullViewGONEViewVISIBLE);
        }
        // Runs the include's own bindings now, so it reflects the word set just above within this
        // same pass, even when this binding's bits were clear.
        executeBindingsOn(mboundView0);
    }

    public static ProcessJcBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (ProcessJcBinding) DataBindingUtil.inflate(inflater, R.layout.process_jc, root, attachToRoot,
                bindingComponent);
    }

    public static ProcessJcBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.process_jc, null, false), bindingComponent);
    }

    public static ProcessJcBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root without the tag layout/process_jc_0 is rejected with a RuntimeException.
        if (!"layout/process_jc_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProcessJcBinding(bindingComponent, view);
    }
}
