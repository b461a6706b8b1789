/*
 * Binds a CFEntity model to a layout made of a LinearLayout container and five DictLiResultView
 * rows. The constructor looks up the six views by index, clears their tags and calls
 * invalidateAll. setCfEntity stores the model, sets a dirty bit and asks for a rebind.
 * executeBindings then takes and clears the dirty bits under a lock. It walks the model to the
 * first five Tr entries of the first Trs of the first Word and gives each row a list and a
 * visibility. The static inflate and bind methods build instances, and bind first checks the root
 * view's tag.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

/**
 * Passes 0 to the superclass as the count of observable fields, so no model field is watched for
 * its own changes, and only setCfEntity or invalidateAll cause a rebind.
 */
public class ProcessCfBinding extends ViewDataBinding {

    /**
     * Both lookup tables are null: the layout has no included layouts and no extra views found by
     * id, so mapBindings finds the six views only through their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final com.youdao.dict.dictresult.view.DictLiResultView resultView1;
    private final com.youdao.dict.dictresult.view.DictLiResultView resultView2;
    private final com.youdao.dict.dictresult.view.DictLiResultView resultView3;
    private final com.youdao.dict.dictresult.view.DictLiResultView resultView4;
    private final com.youdao.dict.dictresult.view.DictLiResultView resultView5;
    private com.youdao.dict.dictresult.model.CFEntity mCfEntity;
    private final android.widget.LinearLayout container;
    /**
     * Bit 0x1 means the entity changed and bit 0x2 means a full rebind. The starting value of -1
     * has every bit set until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ProcessCfBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six is the size of the result array: index 0 is the root container and indices 1 to 5
        // are the five result rows. Each cast depends on the layout putting those view types at
        // those indices.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.container = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings used to find the view, so the tag slot is free
        // again.
        this.container.setTag(null);
        this.resultView1 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[1];
        this.resultView1.setTag(null);
        this.resultView2 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[2];
        this.resultView2.setTag(null);
        this.resultView3 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[3];
        this.resultView3.setTag(null);
        this.resultView4 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[4];
        this.resultView4.setTag(null);
        this.resultView5 = (com.youdao.dict.dictresult.view.DictLiResultView) bindings[5];
        this.resultView5.setTag(null);
        // Links this binding to the root view through the library's root tag, so the binding can
        // later be found from the view.
        setRootTag(root);
        // Makes sure the first executeBindings pass fills in the data and also sets the text
        // colors.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the bits to 0x2 rather than adding to them. Since executeBindings tests the data
        // blocks with the mask 0x3, 0x2 alone is enough to run every block.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left unhandled counts as pending, including the starting value of -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 3 :
                setCfEntity((com.youdao.dict.dictresult.model.CFEntity) variable);
                return true;
            default :
                variableSet = false;
        }
            return variableSet;
    }

    public void setCfEntity(com.youdao.dict.dictresult.model.CFEntity CfEntity) {
        // The field is written outside the lock and only the dirty bit is set inside it.
        // notifyPropertyChanged tells listeners on this binding, and requestRebind schedules
        // executeBindings. For example, setCfEntity(null) sets 0x1, and the next pass hides the
        // container and gives all five rows a null list.
        this.mCfEntity = CfEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.youdao.dict.dictresult.model.CFEntity getCfEntity() {
        return mCfEntity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to handle and
        // false is always returned.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits together under the lock. A setCfEntity that arrives during
        // this pass then sets a new bit and causes another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<com.youdao.dict.dictresult.model.CFEntity.WordEntity> cfEntityWord = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity word = null;
        java.util.List<com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity> wordEntityTrs = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity trsEntity = null;
        java.util.List<com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity> trsEntityTr = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity trTr0 = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity trTr1 = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity trTr2 = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity trTr3 = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity trTr4 = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity.LEntity tr0LEntity = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity.LEntity tr1LEntity = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity.LEntity tr2LEntity = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity.LEntity tr3LEntity = null;
        com.youdao.dict.dictresult.model.CFEntity.WordEntity.TrsEntity.TrEntity.LEntity tr4LEntity = null;
        java.util.List<java.lang.Object> tr0Items = null;
        java.util.List<java.lang.Object> tr1Items = null;
        java.util.List<java.lang.Object> tr2Items = null;
        java.util.List<java.lang.Object> tr3Items = null;
        java.util.List<java.lang.Object> tr4Items = null;
        int cfEntityVisibility = 0;
        int tr0Visibility = 0;
        int tr1Visibility = 0;
        int tr2Visibility = 0;
        int tr3Visibility = 0;
        int tr4Visibility = 0;
        // A local copy keeps one model for the whole pass even if the field is replaced meanwhile.
        com.youdao.dict.dictresult.model.CFEntity mCfEntity = this.mCfEntity;

        // Runs when either the entity changed (0x1) or a full rebind was asked for (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            if (mCfEntity != null) {
                // read mCfEntity.Word
                cfEntityWord = mCfEntity.getWord();
            }
            boolean cfEntityIsNull = mCfEntity == null;
            if ((dirtyFlags & 0x3L) != 0) {
                if (cfEntityIsNull) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            // The library's getFromList returns null for a null list or an index out of range. An
            // empty Word list therefore gives a null word, and every later step is skipped without
            // an exception.
            if (cfEntityWord != null) {
                // read mCfEntity.Word.get(0)
                word = getFromList(cfEntityWord, 0);
            }
            // 8 is View.GONE, 0 is View.VISIBLE
            cfEntityVisibility = cfEntityIsNull ? 8 : 0;
            if (word != null) {
                // read mCfEntity.Word.get(0).Trs
                wordEntityTrs = word.getTrs();
            }
            if (wordEntityTrs != null) {
                // read mCfEntity.Word.get(0).Trs.get(0)
                trsEntity = getFromList(wordEntityTrs, 0);
            }
            if (trsEntity != null) {
                // read mCfEntity.Word.get(0).Trs.get(0).Tr
                trsEntityTr = trsEntity.getTr();
            }
            // Each of the five entries is read with its own index. If Tr holds three entries,
            // trTr3 and trTr4 come back null, their item lists stay null, and rows four and five
            // are hidden.
            if (trsEntityTr != null) {
                // read mCfEntity.Word.get(0).Trs.get(0).Tr.get(0..4)
                trTr0 = getFromList(trsEntityTr, 0);
                trTr2 = getFromList(trsEntityTr, 2);
                trTr1 = getFromList(trsEntityTr, 1);
                trTr4 = getFromList(trsEntityTr, 4);
                trTr3 = getFromList(trsEntityTr, 3);
            }
            if (trTr0 != null) {
                tr0LEntity = trTr0.getL();
            }
            if (trTr2 != null) {
                tr2LEntity = trTr2.getL();
            }
            if (trTr1 != null) {
                tr1LEntity = trTr1.getL();
            }
            if (trTr4 != null) {
                tr4LEntity = trTr4.getL();
            }
            if (trTr3 != null) {
                tr3LEntity = trTr3.getL();
            }
            if (tr0LEntity != null) {
                tr0Items = tr0LEntity.getI();
            }
            if (tr2LEntity != null) {
                tr2Items = tr2LEntity.getI();
            }
            if (tr1LEntity != null) {
                tr1Items = tr1LEntity.getI();
            }
            if (tr4LEntity != null) {
                tr4Items = tr4LEntity.getI();
            }
            if (tr3LEntity != null) {
                tr3Items = tr3LEntity.getI();
            }
            // A row is hidden only when its item list is null. An empty but non-null list keeps
            // the row visible.
            boolean tr0ItemsIsNull = tr0Items == null;
            boolean tr2ItemsIsNull = tr2Items == null;
            boolean tr1ItemsIsNull = tr1Items == null;
            boolean tr4ItemsIsNull = tr4Items == null;
            boolean tr3ItemsIsNull = tr3Items == null;
            if ((dirtyFlags & 0x3L) != 0) {
                if (tr0ItemsIsNull) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (tr2ItemsIsNull) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (tr1ItemsIsNull) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (tr4ItemsIsNull) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (tr3ItemsIsNull) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            // a result view is hidden when its list is missing
            tr0Visibility = tr0ItemsIsNull ? 8 : 0;
            tr2Visibility = tr2ItemsIsNull ? 8 : 0;
            tr1Visibility = tr1ItemsIsNull ? 8 : 0;
            tr4Visibility = tr4ItemsIsNull ? 8 : 0;
            tr3Visibility = tr3ItemsIsNull ? 8 : 0;
        }

    // Rows are matched to entries by position: resultView1 shows entry 0 and resultView5 shows
    // entry 4. The reads above run in a mixed order, but the variables carry the right index. Each
    // null list is passed on together with the GONE visibility.
    if ((dirtyFlags & 0x3L) != 0) {
        this.container.setVisibility(cfEntityVisibility);
        this.resultView1.setVisibility(tr0Visibility);
        this.resultView1.setResultList(tr0Items);
        this.resultView2.setVisibility(tr1Visibility);
        this.resultView2.setResultList(tr1Items);
        this.resultView3.setVisibility(tr2Visibility);
        this.resultView3.setResultList(tr2Items);
        this.resultView4.setVisibility(tr3Visibility);
        this.resultView4.setResultList(tr3Items);
        this.resultView5.setVisibility(tr4Visibility);
        this.resultView5.setResultList(tr4Items);
    }
    // Colors are set only on the 0x2 bit, that is, on the first pass or after invalidateAll, and
    // not when only setCfEntity ran.
    if ((dirtyFlags & 0x2L) != 0) {
        this.resultView1.setTextColor(getColorFromResource(resultView1, R.color.black));
        this.resultView2.setTextColor(getColorFromResource(resultView2, R.color.black));
        this.resultView3.setTextColor(getColorFromResource(resultView3, R.color.black));
        this.resultView4.setTextColor(getColorFromResource(resultView4, R.color.black));
        this.resultView5.setTextColor(getColorFromResource(resultView5, R.color.black));
    }
    }
    /**
     * Instantiates a binding for Android View views
     * @param inflater The LayoutInflater used to inflate the views
     * @param root The parent view of the inflated layout
     * @param attachToRoot Whether the inflated layout should be attached to root
     * @return An instance of the ProcessCfBinding view
     */
    public static ProcessCfBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Instantiates a binding for Android View views
     * @param inflater The LayoutInflater used to inflate the views
     * @param root The parent view of the inflated layout
     * @param attachToRoot Whether the inflated layout should be attached to root
     * @param bindingComponent The bindings to use
     * @return An instance of the ProcessCfBinding view
     */
    public static ProcessCfBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates process_cf and creates the binding for it, which is then cast
        // to this class.
        return (ProcessCfBinding)DataBindingUtil.inflate(inflater, R.layout.process_cf, root, attachToRoot, bindingComponent);
    }
    /**
     * Instantiates a binding for Android View views
     * @param inflater The LayoutInflater used to inflate the views
     * @return An instance of the ProcessCfBinding view
     */
    public static ProcessCfBinding inflate(LayoutInflater inflater) {
        // Falls back to the default component and inflates without a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Instantiates a binding for Android View views
     * @param inflater The LayoutInflater used to inflate the views
     * @param bindingComponent The bindings to use
     * @return An instance of the ProcessCfBinding view
     */
    public static ProcessCfBinding inflate(LayoutInflater inflater,
            DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, then passes the new root to bind, which checks
        // the tag.
        return bind(inflater.inflate(R.layout.process_cf, null, false), bindingComponent);
    }
    /**
     * Binds the passed in view to a ProcessCfBinding.
     * @param view The root view to bind the layout to
     * @return An instance of the ProcessCfBinding view
     */
    public static ProcessCfBinding bind(View view) {
        // Uses the default component and checks the tag the same way as the two-argument bind.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds the passed in view to a ProcessCfBinding.
     * @param view The root view to bind the layout to
     * @param bindingComponent The bindings to use
     * @return An instance of the ProcessCfBinding view
     */
    public static ProcessCfBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of the inflated process_cf layout carries this tag. Any other view, or one
        // whose tag has already been cleared, fails with a RuntimeException that shows the tag it
        // found.
        if (!"layout/process_cf_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The constructor finds the child views, clears their tags and queues the first full bind.
        return new ProcessCfBinding(bindingComponent, view);
    }
}
