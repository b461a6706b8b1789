/*
 * Binds a CJEntity to the process_cj layout. The constructor collects six views from the inflated
 * tree. setCjEntity stores the entity and marks it dirty, and executeBindings later follows the
 * first word, first trs, first tr and first exam item to fill a title, a translation, an origin
 * list and a line of text. It hides the root when the entity is null and one section when the exam
 * item is null. mDirtyFlags, changed only while holding the instance lock, is the shared state:
 * setters and invalidateAll set bits, and executeBindings copies and clears them. The static
 * inflate and bind methods are the ways to create instances.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.CJEntity;
import com.youdao.dict.dictresult.view.DictLiResultView;

import java.util.List;

public class ProcessCjBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final DictLiResultView examOrigin;
    public final TextView examTitle;
    public final TextView examTran;
    // views
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final RelativeLayout mboundView2;
    // variables
    private CJEntity mCjEntity;

    public ProcessCjBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Gathers the six tagged views into an array indexed 0 to 5. Both null arguments mean
        // there are no included layouts and no views found only by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.examOrigin = (DictLiResultView) bindings[4];
        // Clears the tag that mapBindings used to find this view, so the view keeps no binding
        // marker.
        this.examOrigin.setTag(null);
        this.examTitle = (TextView) bindings[3];
        this.examTitle.setTag(null);
        this.examTran = (TextView) bindings[5];
        this.examTran.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pending pass binds every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 means "rebind all"; together with the entity bit 0x1 it forms the 0x3 mask
            // that executeBindings tests.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Only variable id 4 is accepted. Any other id leaves the binding untouched and returns
        // false, so callers can tell the variable does not belong here.
        boolean variableSet = true;
        switch (variableId) {
            case 4 :
                setCjEntity((CJEntity) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setCjEntity(CJEntity cjEntity) {
        this.mCjEntity = cjEntity;
        // The field is written before the lock is taken. Only the flag update is synchronized, so
        // executeBindings always sees bit 0x1 for a new value.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        // Schedules executeBindings rather than updating views right away, so several setter calls
        // in a row produce one pass.
        super.requestRebind();
    }

    public CJEntity getCjEntity() {
        return mCjEntity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never forces a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during binding sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CJEntity.WordEntity.TrsEntity.TrEntity tr0 = null;
        boolean examTypeIsNull = false;
        int examItemVisibility = 0;
        Object trLine0 = null;
        CJEntity.WordEntity word0 = null;
        List<Object> examFromLines = null;
        CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity examTranEntity = null;
        int cjEntityVisibility = 0;
        CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity examItem0 = null;
        List<CJEntity.WordEntity.TrsEntity> trsList = null;
        List<CJEntity.WordEntity> words = null;
        CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity.LEntity examFromLine = null;
        String examTranText = null;
        String examType = null;
        List<CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity> examItems = null;
        CJEntity.WordEntity.TrsEntity trs0 = null;
        CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity.LEntity examTranLine = null;
        CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity exam = null;
        CJEntity cjEntity = this.mCjEntity;
        List<CJEntity.WordEntity.TrsEntity.TrEntity> trList = null;
        CJEntity.WordEntity.TrsEntity.TrEntity.LEntity trLine = null;
        List<Object> trLines = null;
        CJEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity examFrom = null;
        String examTitleText = null;

        // The whole lookup runs only when bit 0x1 or 0x2 is set. Each level is null-checked, and
        // getFromList returns null for a null list or an out-of-range index. A missing level
        // therefore leaves every value below it null, and those views are later given null.
        if ((dirtyFlags & 0x3L) != 0) {
            // read cj_entity == null
            boolean cjEntityIsNull = (cjEntity) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(cjEntityIsNull) {
                        // Records which branch the null test took by setting bits in the local
                        // copy of the flags. The same pattern follows for the exam item (0x4/0x8)
                        // and the exam type (0x40/0x80).
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if (cjEntity != null) {
                // read cj_entity.word
                words = cjEntity.getWord();
            }
            // read cj_entity == null ? View.GONE : View.VISIBLE
            cjEntityVisibility = ((cjEntityIsNull) ? (View.GONE) : (View.VISIBLE));
            if((words) != (null)) {
                // read cj_entity.word[0]
                word0 = getFromList(words, 0);
            }
            if((word0) != (null)) {
                // read cj_entity.word[0].trs
                trsList = word0.getTrs();
            }
            if((trsList) != (null)) {
                // read cj_entity.word[0].trs[0]
                trs0 = getFromList(trsList, 0);
            }
            if((trs0) != (null)) {
                // read cj_entity.word[0].trs[0].tr
                trList = trs0.getTr();
            }
            if((trList) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0]
                tr0 = getFromList(trList, 0);
            }
            if((tr0) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam
                exam = tr0.getExam();
                // read cj_entity.word[0].trs[0].tr[0].l
                trLine = tr0.getL();
            }
            if((exam) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i
                examItems = exam.getI();
            }
            if((trLine) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].l.i
                trLines = trLine.getI();
            }
            if((examItems) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0]
                examItem0 = getFromList(examItems, 0);
            }
            if((trLines) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].l.i[0]
                trLine0 = getFromList(trLines, 0);
            }
            if((examItem0) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].n
                examTranEntity = examItem0.getN();
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].examtype
                examType = examItem0.getExamtype();
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].f
                examFrom = examItem0.getF();
            }
            // read cj_entity.word[0].trs[0].tr[0].exam.i[0] == null
            boolean examItemIsNull = (examItem0) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(examItemIsNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((examTranEntity) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].n.l
                examTranLine = examTranEntity.getL();
            }
            // read cj_entity.word[0].trs[0].tr[0].exam.i[0].examtype == null
            examTypeIsNull = (examType) == (null);
            // read cj_entity.word[0].trs[0].tr[0].exam.i[0] == null ? View.GONE : View.VISIBLE
            examItemVisibility = ((examItemIsNull) ? (View.GONE) : (View.VISIBLE));
            if((dirtyFlags & 0x3L) != 0) {
                if(examTypeIsNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((examFrom) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].f.l
                examFromLine = examFrom.getL();
            }
            if((examTranLine) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].n.l.i
                examTranText = examTranLine.getI();
            }
            if((examFromLine) != (null)) {
                // read cj_entity.word[0].trs[0].tr[0].exam.i[0].f.l.i
                examFromLines = examFromLine.getI();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // read examtype == null ? @string/process_li : examtype
            String examTypeOrDefault;
            // Example: an examtype of "X" gives the title "X: ". A null examtype gives the
            // process_li resource text followed by ": ".
            if(examTypeIsNull) {
                examTypeOrDefault = examTitle.getResources().getString(R.string.process_li);
            }
            else {
                examTypeOrDefault = examType;
            }
            examTitleText = String.format("%s: ", examTypeOrDefault);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Receives null when any level of the f.l.i chain is missing.
            this.examOrigin.setResultList(examFromLines);
            TextViewBindingAdapter.setText(this.examTitle, examTitleText);
            TextViewBindingAdapter.setText(this.examTran, examTranText);
            this.mboundView0.setVisibility(cjEntityVisibility);
            // The first element of l.i is typed as Object and cast here, so it must be a
            // CharSequence or null.
            TextViewBindingAdapter.setText(this.mboundView1, (CharSequence) trLine0);
            this.mboundView2.setVisibility(examItemVisibility);
        }
    }

    public static ProcessCjBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument overload does the work.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessCjBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the process_cj layout and returns its
        // binding object.
        return (ProcessCjBinding) DataBindingUtil.inflate(inflater, R.layout.process_cj, root, attachToRoot,
                bindingComponent);
    }

    public static ProcessCjBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessCjBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.process_cj, null, false), bindingComponent);
    }

    public static ProcessCjBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessCjBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects views whose root tag does not match this layout, so bind cannot wrap a view tree
        // from another layout.
        if (!"layout/process_cj_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProcessCjBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
