/*
 * Binds one exam entry (an IEntity) to a layout holding a title, an origin list view and a
 * translation line, and hides the whole layout when no entry is set. Setting the entry through
 * setIEntity or setVariable(7, ...) sets dirty bit 1 and asks for a rebind. executeBindings later
 * takes and clears the dirty flags under the lock, reads the exam type and the F and N sub-entries
 * while skipping any null link, and writes the results into the views. The static inflate and bind
 * methods build instances from the process_jc_exam layout.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.JCEntity;
import com.youdao.dict.dictresult.view.DictLiResultView;

import java.util.List;

public class ProcessJcExamBinding extends ViewDataBinding {
    /**
     * This layout includes no other layouts and has no id-only views, so mapBindings gets null for
     * both.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final DictLiResultView examOrigin;
    public final TextView examTitle;
    public final TextView examTran;
    private JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity mIEntity;
    /**
     * Bit 1 means the entry changed and bit 2 means everything must be rebound; executeBindings
     * tests the two together with mask 3.
     */
    private long mDirtyFlags = -1;
    private final RelativeLayout rootLayout;

    public ProcessJcExamBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects 4 tagged views from the layout: 0 is the root, 1 the title, 2 the origin list
        // and 3 the translation; the casts below depend on that order.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.examOrigin = (DictLiResultView) bindings[2];
        this.examOrigin.setTag(null);
        this.examTitle = (TextView) bindings[1];
        this.examTitle.setTag(null);
        this.examTran = (TextView) bindings[3];
        this.examTran.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes every view, hiding the root even if no
        // entry is ever set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; bit 2 alone already passes the mask 3 check in
            // executeBindings.
            this.mDirtyFlags = 2;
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
     * Only id 7 is accepted, and any other id returns false. A value of the wrong type for id 7
     * throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 7:
                setIEntity((JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity) variable);
                return true;
            default:
                return false;
        }
    }

    public void setIEntity(JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity IEntity) {
        // Only the flag update is done under the lock; the field itself is written before it.
        this.mIEntity = IEntity;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity getIEntity() {
        return this.mIEntity;
    }

    /**
     * No observable fields are bound, so a field change never triggers a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are read and cleared in one locked step, so a setter that runs during this
            // pass sets fresh bits for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int rootVisibility = 0;
        String examTitleText = null;
        String iEntityNLI = null;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity.LEntity iEntityFL = null;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity iEntityN = null;
        String iEntityExamtype = null;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity iEntityF = null;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity.LEntity iEntityNL = null;
        List<Object> iEntityFLI = null;
        boolean iEntityExamtypeJavaLangObjectNull = false;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity iEntity = this.mIEntity;
        // With a null entry all the locals stay null, so the origin list gets null, the
        // translation is cleared and the root is hidden.
        if ((dirtyFlags & 3) != 0) {
            if (iEntity != null) {
                iEntityN = iEntity.getN();
                iEntityExamtype = iEntity.getExamtype();
                iEntityF = iEntity.getF();
            }
            boolean iEntityJavaLangObjectNull = iEntity != null;
            if ((dirtyFlags & 3) != 0) {
                if (iEntityJavaLangObjectNull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if (iEntityN != null) {
                iEntityNL = iEntityN.getL();
            }
            iEntityExamtypeJavaLangObjectNull = iEntityExamtype == null;
            // 0 is View.VISIBLE and 8 is View.GONE.
            rootVisibility = iEntityJavaLangObjectNull ? 0 : 8;
            if ((dirtyFlags & 3) != 0) {
                if (iEntityExamtypeJavaLangObjectNull) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if (iEntityF != null) {
                iEntityFL = iEntityF.getL();
            }
            if (iEntityNL != null) {
                iEntityNLI = iEntityNL.getI();
            }
            if (iEntityFL != null) {
                iEntityFLI = iEntityFL.getI();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // Falls back to the default label when no exam type is given
            String examType = iEntityExamtypeJavaLangObjectNull
                    ? this.examTitle.getResources().getString(R.string.process_li) : iEntityExamtype;
            examTitleText = String.format("%s: ", examType);
        }
        if ((dirtyFlags & 3) != 0) {
            this.examOrigin.setResultList(iEntityFLI);
            TextViewBindingAdapter.setText(this.examTitle, examTitleText);
            TextViewBindingAdapter.setText(this.examTran, iEntityNLI);
            this.rootLayout.setVisibility(rootVisibility);
        }
    }

    /**
     * Uses the app-wide default DataBindingComponent.
     */
    public static ProcessJcExamBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcExamBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ProcessJcExamBinding) DataBindingUtil.inflate(inflater, R.layout.process_jc_exam, root, attachToRoot, bindingComponent);
    }

    public static ProcessJcExamBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcExamBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through the same tag check as bind.
        return bind(inflater.inflate(R.layout.process_jc_exam, null, false), bindingComponent);
    }

    public static ProcessJcExamBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcExamBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of process_jc_exam carries this tag; any other view throws a
        // RuntimeException that reports the tag actually found.
        if ("layout/process_jc_exam_0".equals(view.getTag())) {
            return new ProcessJcExamBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
