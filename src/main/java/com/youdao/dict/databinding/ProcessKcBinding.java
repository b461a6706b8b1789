/*
 * Binds a KCEntity to the views of the process_kc layout, showing a part-of-speech label and up to
 * two translation entries, each with an optional example. The constructor finds the fourteen
 * views, clears their tags and calls invalidateAll, so the first pass always runs. setKcEntity
 * stores the entity, sets a dirty bit and asks for a rebind. executeBindings then reads and clears
 * mDirtyFlags under the lock, walks the entity from its first word and first trs entry down to
 * texts and lists, and pushes these into the views. A null at any step of that chain leaves every
 * value below it null and hides the matching section.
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
import com.youdao.dict.dictresult.model.KCEntity;
import com.youdao.dict.dictresult.view.DictLiResultView;

import java.util.List;

/**
 * Public handles cover the six views callers may touch directly; private handles cover the
 * containers whose visibility and content the binding controls.
 */
public class ProcessKcBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the two title views, which are found by resource id rather than by binding tag, to
     * slots 12 and 13 of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 means the entity changed and bit 2 means a full invalidation. Starting at -1 keeps
     * every bit set until the constructor's invalidateAll replaces it with 2. Higher bits are set
     * only inside executeBindings, to record which branch a value took.
     */
    private long mDirtyFlags = -1L;
    public final DictLiResultView examOrigin;
    public final DictLiResultView examOrigin1;
    public final TextView examTitle;
    public final TextView examTitle1;
    public final TextView examTran;
    public final TextView examTran1;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final LinearLayout mboundView2;
    private final DictLiResultView mboundView3;
    private final RelativeLayout mboundView4;
    private final LinearLayout mboundView7;
    private final DictLiResultView mboundView8;
    private final RelativeLayout mboundView9;
    /**
     * Read once per executeBindings pass. It may be null, which hides the whole layout.
     */
    private KCEntity mKcEntity;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.exam_title, 12);
        sViewsWithIds.put(R.id.exam_title1, 13);
    }

    public ProcessKcBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 14-slot array: slots 0 to 11 hold tagged views, and 12 and 13 hold the titles
        // listed in sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.examOrigin = (DictLiResultView) bindings[5];
        this.examOrigin.setTag(null);
        this.examOrigin1 = (DictLiResultView) bindings[10];
        this.examOrigin1.setTag(null);
        this.examTitle = (TextView) bindings[12];
        // The two titles get no setTag call because they were found by id and no value is bound
        // into them.
        this.examTitle1 = (TextView) bindings[13];
        this.examTran = (TextView) bindings[6];
        this.examTran.setTag(null);
        this.examTran1 = (TextView) bindings[11];
        this.examTran1.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (DictLiResultView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (RelativeLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView7 = (LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (DictLiResultView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (RelativeLayout) bindings[9];
        this.mboundView9.setTag(null);
        setRootTag(root);
        // Queues the first pass with bit 2, so the colour step in executeBindings runs even before
        // any entity is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, but bit 2 still passes the mask-3 check, so every
            // entity-derived value is recomputed as well.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, that is, between a setKcEntity or invalidateAll and the
     * next executeBindings.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean z = true;
        switch (variableId) {
            // Variable id 12 is routed to setKcEntity; any other id returns false so the caller
            // knows it was not accepted. A value of another type fails the cast.
            case 12:
                setKcEntity((KCEntity) variable);
                break;
            default:
                z = false;
                break;
        }
        return z;
    }

    public void setKcEntity(KCEntity KcEntity) {
        // Only the flag update is synchronized, and the views change later in executeBindings, not
        // here.
        this.mKcEntity = KcEntity;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public KCEntity getKcEntity() {
        return this.mKcEntity;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so edits inside an already-set KCEntity do not trigger
        // a rebind; setKcEntity must be called again.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags under the lock means a setKcEntity that arrives during
            // this pass sets bit 1 anew and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean posNotNull = false;
        String pos = null;
        String posText = null;
        String posFinal = null;
        int rootVisibility = 0;
        int posVisibility = 0;
        int tr0Visibility = 0;
        int tr1Visibility = 0;
        int tr0ExamVisibility = 0;
        int tr1ExamVisibility = 0;
        List<KCEntity.WordEntity> word = null;
        KCEntity.WordEntity word0 = null;
        List<KCEntity.WordEntity.TrsEntity> word0Trs = null;
        KCEntity.WordEntity.TrsEntity trs0 = null;
        List<KCEntity.WordEntity.TrsEntity.TrEntity> tr = null;
        KCEntity.WordEntity.TrsEntity.TrEntity tr0 = null;
        KCEntity.WordEntity.TrsEntity.TrEntity tr1 = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity tr0Exam = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity tr1Exam = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.LEntity tr0L = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.LEntity tr1L = null;
        List<Object> tr0LI = null;
        List<Object> tr1LI = null;
        List<KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity> tr0ExamList = null;
        List<KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity> tr1ExamList = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity tr0Exam0 = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity tr1Exam0 = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity tr0Exam0F = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity tr1Exam0F = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity tr0Exam0N = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity tr1Exam0N = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity.LEntity tr0Exam0FL = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.FEntity.LEntity tr1Exam0FL = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity.LEntity tr0Exam0NL = null;
        KCEntity.WordEntity.TrsEntity.TrEntity.ExamEntity.IEntity.NEntity.LEntity tr1Exam0NL = null;
        List<Object> tr0Exam0FLI = null;
        List<Object> tr1Exam0FLI = null;
        String tr0Exam0NLI = null;
        String tr1Exam0NLI = null;
        KCEntity kcEntity = this.mKcEntity;
        // Bit 1 or bit 2 causes every entity-derived value to be recomputed; otherwise all of them
        // keep their defaults of null and 0 and none is applied to the views.
        if ((dirtyFlags & 3) != 0) {
            if (kcEntity != null) {
                word = kcEntity.getWord();
            }
            boolean kcEntityNull = kcEntity == null;
            if ((dirtyFlags & 3) != 0) {
                if (kcEntityNull) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            if (word != null) {
                // getFromList returns null when the list is null or the index is outside it, so an
                // empty word list behaves like a missing one.
                word0 = getFromList(word, 0);
            }
            // 8 is View.GONE and 0 is View.VISIBLE, so with no entity the root layout collapses.
            rootVisibility = kcEntityNull ? 8 : 0;
            if (word0 != null) {
                word0Trs = word0.getTrs();
            }
            if (word0Trs != null) {
                trs0 = getFromList(word0Trs, 0);
            }
            if (trs0 != null) {
                // pos and tr both come from the first trs entry only; later entries are not read.
                pos = trs0.getPos();
                tr = trs0.getTr();
            }
            posNotNull = pos != null;
            boolean posNull = pos == null;
            // Of these branch bits, only 128 is read later, to decide whether the part of speech
            // gets formatted.
            if ((dirtyFlags & 3) != 0) {
                if (posNotNull) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (posNull) {
                    dirtyFlags |= 32768;
                } else {
                    dirtyFlags |= 16384;
                }
            }
            if (tr != null) {
                tr0 = getFromList(tr, 0);
                // Only the first two translations are shown. With a one-item list tr1 is null, so
                // tr1Visibility becomes 8 and the second block (mboundView7) is hidden while the
                // first stays visible.
                tr1 = getFromList(tr, 1);
            }
            posVisibility = posNull ? 8 : 0;
            boolean tr0Null = tr0 == null;
            boolean tr1Null = tr1 == null;
            if ((dirtyFlags & 3) != 0) {
                if (tr0Null) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (tr1Null) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if (tr0 != null) {
                tr0Exam = tr0.getExam();
                tr0L = tr0.getL();
            }
            if (tr1 != null) {
                tr1Exam = tr1.getExam();
                tr1L = tr1.getL();
            }
            tr0Visibility = tr0Null ? 8 : 0;
            tr1Visibility = tr1Null ? 8 : 0;
            if (tr0Exam != null) {
                tr0ExamList = tr0Exam.getI();
            }
            if (tr0L != null) {
                tr0LI = tr0L.getI();
            }
            if (tr1Exam != null) {
                tr1ExamList = tr1Exam.getI();
            }
            if (tr1L != null) {
                tr1LI = tr1L.getI();
            }
            if (tr0ExamList != null) {
                tr0Exam0 = getFromList(tr0ExamList, 0);
            }
            if (tr1ExamList != null) {
                tr1Exam0 = getFromList(tr1ExamList, 0);
            }
            if (tr0Exam0 != null) {
                tr0Exam0F = tr0Exam0.getF();
                tr0Exam0N = tr0Exam0.getN();
            }
            // The example rows (mboundView4 and mboundView9) depend on whether the first example
            // item exists, not on whether its texts are present.
            boolean tr0ExamNull = tr0Exam0 == null;
            boolean tr1ExamNull = tr1Exam0 == null;
            if ((dirtyFlags & 3) != 0) {
                if (tr0ExamNull) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (tr1ExamNull) {
                    dirtyFlags |= 8192;
                } else {
                    dirtyFlags |= 4096;
                }
            }
            if (tr1Exam0 != null) {
                tr1Exam0F = tr1Exam0.getF();
                tr1Exam0N = tr1Exam0.getN();
            }
            if (tr0Exam0F != null) {
                tr0Exam0FL = tr0Exam0F.getL();
            }
            if (tr0Exam0N != null) {
                tr0Exam0NL = tr0Exam0N.getL();
            }
            tr0ExamVisibility = tr0ExamNull ? 8 : 0;
            tr1ExamVisibility = tr1ExamNull ? 8 : 0;
            if (tr1Exam0F != null) {
                tr1Exam0FL = tr1Exam0F.getL();
            }
            if (tr1Exam0N != null) {
                tr1Exam0NL = tr1Exam0N.getL();
            }
            if (tr0Exam0FL != null) {
                tr0Exam0FLI = tr0Exam0FL.getI();
            }
            if (tr0Exam0NL != null) {
                // The translated side of an example is a single string for a TextView, while the
                // original side is a list handed to DictLiResultView.
                tr0Exam0NLI = tr0Exam0NL.getI();
            }
            if (tr1Exam0FL != null) {
                tr1Exam0FLI = tr1Exam0FL.getI();
            }
            if (tr1Exam0NL != null) {
                tr1Exam0NLI = tr1Exam0NL.getI();
            }
        }
        // the part of speech is only formatted when it is present
        if ((dirtyFlags & 128) != 0) {
            // For example, a pos of "n." becomes "[n.]".
            posFinal = String.format("[%s]", new Object[]{pos});
        }
        if ((dirtyFlags & 3) != 0) {
            // With no pos the text is set to the empty string, and posVisibility hides the label.
            posText = posNotNull ? posFinal : "";
        }
        if ((dirtyFlags & 3) != 0) {
            // Nulls left by a missing step are passed through unchanged, so each view receives
            // null rather than keeping content from a previous entity.
            this.examOrigin.setResultList(tr0Exam0FLI);
            this.examOrigin1.setResultList(tr1Exam0FLI);
            TextViewBindingAdapter.setText(this.examTran, tr0Exam0NLI);
            TextViewBindingAdapter.setText(this.examTran1, tr1Exam0NLI);
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.mboundView1, posText);
            this.mboundView1.setVisibility(posVisibility);
            this.mboundView2.setVisibility(tr0Visibility);
            this.mboundView3.setResultList(tr0LI);
            this.mboundView4.setVisibility(tr0ExamVisibility);
            this.mboundView7.setVisibility(tr1Visibility);
            this.mboundView8.setResultList(tr1LI);
            this.mboundView9.setVisibility(tr1ExamVisibility);
        }
        if ((dirtyFlags & 2) != 0) {
            // Colours depend on no data, so they are applied only when bit 2 is set, not on each
            // setKcEntity.
            this.mboundView3.setTextColor(getColorFromResource(this.mboundView3, R.color.black));
            this.mboundView8.setTextColor(getColorFromResource(this.mboundView8, R.color.black));
        }
    }

    public static ProcessKcBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessKcBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which attaches the view to root when asked and returns
        // the binding for this layout.
        return (ProcessKcBinding) DataBindingUtil.inflate(inflater, R.layout.process_kc, root, attachToRoot, bindingComponent);
    }

    public static ProcessKcBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessKcBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container's layout params are applied, and then binds the
        // resulting root.
        return bind(inflater.inflate(R.layout.process_kc, null, false), bindingComponent);
    }

    public static ProcessKcBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessKcBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag is the process_kc layout marker; any other view causes a
        // RuntimeException that names the tag it found.
        if ("layout/process_kc_0".equals(view.getTag())) {
            return new ProcessKcBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
