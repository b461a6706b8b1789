/*
 * Binds one translation item (a TrEntity), its position index and the list size to the
 * process_jc_tr layout, and hands the item's first exam entry to a nested ProcessJcExamBinding
 * placed inside examContainer. Each of the three setters sets its own dirty bit (index 1, size 2,
 * entity 4), and bit 8 means a full rebind. executeBindings redoes only the groups whose mask
 * matches: the number text (9), the number visibility (10), and the line text, root visibility and
 * exam entry (12). It then runs the nested binding's pending work, and invalidateAll and
 * hasPendingBindings cover the nested binding as well.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.JCEntity;

import java.util.List;

public class ProcessJcTrBinding extends ViewDataBinding {
    /**
     * Five slots in all; slot 3, the container, includes process_jc_exam, whose binding is stored
     * in slot 4.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView examLi;
    private final LinearLayout examContainer;
    private final ProcessJcExamBinding examBinding;
    public final TextView num;
    private int mIndex;
    private int mSize;
    private JCEntity.WordEntity.TrsEntity.TrEntity mTrEntity;
    private long mDirtyFlags = -1;
    private final RelativeLayout rootLayout;

    static {
        // Arguments: the container's index, the included layout's name, the slot for its binding,
        // and its layout resource.
        sIncludes.setIncludes(3, new String[]{"process_jc_exam"}, new int[]{4}, new int[]{R.layout.process_jc_exam});
    }

    public ProcessJcTrBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot order: 0 root, 1 num, 2 examLi, 3 examContainer, 4 the nested binding.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.examLi = (TextView) bindings[2];
        this.examLi.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.examContainer = (LinearLayout) bindings[3];
        this.examContainer.setTag(null);
        this.examBinding = (ProcessJcExamBinding) bindings[4];
        // Registers the nested binding as a child of this one.
        setContainedBinding(this.examBinding);
        this.num = (TextView) bindings[1];
        this.num.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        // Invalidates the nested binding too, so a full rebind reaches the exam section.
        this.examBinding.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // The binding is still pending if its own flags are clear but the nested binding has work
        // left.
        return this.examBinding.hasPendingBindings();
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 8:
                // Unboxing a null Integer here throws NullPointerException.
                setIndex(((Integer) variable).intValue());
                return true;
            case 16:
                setSize(((Integer) variable).intValue());
                return true;
            case 19:
                setTrEntity((JCEntity.WordEntity.TrsEntity.TrEntity) variable);
                return true;
            default:
                return false;
        }
    }

    public void setIndex(int Index) {
        this.mIndex = Index;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    public int getIndex() {
        return this.mIndex;
    }

    public void setSize(int Size) {
        this.mSize = Size;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public int getSize() {
        return this.mSize;
    }

    public void setTrEntity(JCEntity.WordEntity.TrsEntity.TrEntity TrEntity) {
        this.mTrEntity = TrEntity;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    public JCEntity.WordEntity.TrsEntity.TrEntity getTrEntity() {
        return this.mTrEntity;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String trEntityLI0 = null;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity trEntityExamI0 = null;
        int index = this.mIndex;
        Spanned trEntityLI0Html = null;
        boolean trEntityLI0JavaLangObjectNull = false;
        JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity trEntityExam = null;
        List<String> trEntityLI = null;
        int size = this.mSize;
        String numText = null;
        int numVisibility = 0;
        int rootVisibility = 0;
        List<JCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity> trEntityExamI = null;
        JCEntity.WordEntity.TrsEntity.TrEntity.LEntity trEntityL = null;
        JCEntity.WordEntity.TrsEntity.TrEntity trEntity = this.mTrEntity;
        if ((dirtyFlags & 9) != 0) {
            // The index is zero-based and the label is one-based: index 0 shows "1." and index 2
            // shows "3.".
            numText = (index + 1) + ".";
        }
        if ((dirtyFlags & 10) != 0) {
            // The number shows only when there is more than one item; size 0 or 1 gives GONE (8).
            boolean sizeAboveOne = size > 1;
            if ((dirtyFlags & 10) != 0) {
                if (sizeAboveOne) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            numVisibility = sizeAboveOne ? 0 : 8;
        }
        // Mask 12 is bit 4 (the entity changed) or bit 8 (a full rebind).
        if ((dirtyFlags & 12) != 0) {
            if (trEntity != null) {
                trEntityExam = trEntity.getExam();
                trEntityL = trEntity.getL();
            }
            boolean trEntityJavaLangObjectNull = trEntity == null;
            if ((dirtyFlags & 12) != 0) {
                if (trEntityJavaLangObjectNull) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if (trEntityExam != null) {
                trEntityExamI = trEntityExam.getI();
            }
            if (trEntityL != null) {
                trEntityLI = trEntityL.getI();
            }
            // A null entity hides the whole row.
            rootVisibility = trEntityJavaLangObjectNull ? 8 : 0;
            if (trEntityExamI != null) {
                // Only the first exam entry and the first line are used; later elements of either
                // list are never shown.
                trEntityExamI0 = getFromList(trEntityExamI, 0);
            }
            if (trEntityLI != null) {
                trEntityLI0 = getFromList(trEntityLI, 0);
            }
            trEntityLI0JavaLangObjectNull = trEntityLI0 == null;
            if ((dirtyFlags & 12) != 0) {
                if (trEntityLI0JavaLangObjectNull) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
        }
        if ((dirtyFlags & 12) != 0) {
            // A missing line becomes "" before it is parsed. HTML markup in the line is rendered
            // as styled spans.
            String trEntityLI0Text = trEntityLI0JavaLangObjectNull ? "" : trEntityLI0;
            trEntityLI0Html = Html.fromHtml(trEntityLI0Text);
        }
        if ((dirtyFlags & 12) != 0) {
            TextViewBindingAdapter.setText(this.examLi, trEntityLI0Html);
            this.rootLayout.setVisibility(rootVisibility);
            // Passes the first exam entry, or null, to the nested binding, which hides its own
            // root when given null. This call only marks the nested binding dirty;
            // executeBindingsOn below applies it in the same pass.
            this.examBinding.setIEntity(trEntityExamI0);
        }
        if ((dirtyFlags & 9) != 0) {
            // Runs when bit 1 (the index changed) or bit 8 (a full rebind) is set.
            TextViewBindingAdapter.setText(this.num, numText);
        }
        if ((dirtyFlags & 10) != 0) {
            this.num.setVisibility(numVisibility);
        }
        // Runs on every pass, after this binding's own views are written; the nested binding
        // checks its own flags to decide what to redo.
        executeBindingsOn(this.examBinding);
    }

    public static ProcessJcTrBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcTrBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The returned binding is the one DataBindingUtil creates for R.layout.process_jc_tr,
        // hence the cast.
        return (ProcessJcTrBinding) DataBindingUtil.inflate(inflater, R.layout.process_jc_tr, root, attachToRoot, bindingComponent);
    }

    public static ProcessJcTrBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcTrBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout params from a parent are not applied, then checks the
        // tag through bind.
        return bind(inflater.inflate(R.layout.process_jc_tr, null, false), bindingComponent);
    }

    public static ProcessJcTrBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcTrBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view that is not the root of process_jc_tr throws a RuntimeException that reports the
        // tag found.
        if ("layout/process_jc_tr_0".equals(view.getTag())) {
            return new ProcessJcTrBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
