/*
 * Displays one word entry: a returned phrase, a phonetic line, a bracketed origin, and the first
 * translation group, which is handled by a nested ProcessJcTrsBinding. Calling setWordEntity
 * records the entity, raises bit 0x1 and requests a rebind. executeBindings then reads the word's
 * fields with a null check at each step, sets the texts and visibilities, and passes trs[0] to the
 * nested binding before flushing it. The nested binding shares this binding's invalidation,
 * pending check and flush. The dirty state lives in mDirtyFlags, which is guarded by the object's
 * monitor.
 */
package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public class ProcessJcWordBinding extends android.databinding.ViewDataBinding  {

    /**
     * Five binding slots. The single nested process_jc_trs inclusion goes in slot 4 of the root.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0,
            new String[] {"process_jc_trs"},
            new int[] {4},
            new int[] {R.layout.process_jc_trs});
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final com.youdao.dict.databinding.ProcessJcTrsBinding mboundView01;
    public final android.widget.TextView origin;
    public final android.widget.TextView phonesup;
    public final android.widget.TextView returnPhrase;
    // variables
    private com.youdao.dict.dictresult.model.JCEntity.WordEntity mWordEntity;

    public ProcessJcWordBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The slots are laid out as 0 root, 1 returnPhrase, 2 phonesup, 3 origin and 4 the nested
        // translation group. The casts depend on this order.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (com.youdao.dict.databinding.ProcessJcTrsBinding) bindings[4];
        setContainedBinding(this.mboundView01);
        this.origin = (android.widget.TextView) bindings[3];
        this.origin.setTag(null);
        this.phonesup = (android.widget.TextView) bindings[2];
        this.phonesup.setTag(null);
        this.returnPhrase = (android.widget.TextView) bindings[1];
        this.returnPhrase.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the full-refresh bit 0x2. The nested group is then invalidated so that
                // the one scheduled pass refreshes both bindings.
                mDirtyFlags = 0x2L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports true if this binding or the nested group still has work to flush.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Only variable id 22 is accepted. Any other id returns false, and a value of the
            // wrong type fails the cast.
            case 22 :
                setWordEntity((com.youdao.dict.dictresult.model.JCEntity.WordEntity) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setWordEntity(com.youdao.dict.dictresult.model.JCEntity.WordEntity WordEntity) {
        // Null is allowed. It hides the root and clears the nested group on the next pass.
        this.mWordEntity = WordEntity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public com.youdao.dict.dictresult.model.JCEntity.WordEntity getWordEntity() {
        return mWordEntity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing inside the entity is observed, so any later change inside it needs another
        // setter call or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared while holding the lock, so a setter call made
            // during the pass schedules a new pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity> wordEntityTrs = null;
        int wordEntityVisible = 0;
        int wordEntityOriginVisible = 0;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.ReturnPhraseEntity wordEntityReturnPhrase = null;
        java.lang.String wordEntityOriginFormatWordEntityOrigin = null;
        java.lang.String wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOrigin = null;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.TrsEntity wordEntityTrsI = null;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity wordEntity = mWordEntity;
        com.youdao.dict.dictresult.model.JCEntity.WordEntity.ReturnPhraseEntity.LEntity wordEntityReturnPhraseLI = null;
        java.lang.String wordEntityOriginWordEntityOrigin = null;
        java.lang.String wordEntityPhonesup = null;
        java.lang.String wordEntityReturnPhraseLIString = null;

        // All derived values are computed only if bit 0x1 or 0x2 is set. Otherwise the locals keep
        // their defaults, and the apply block is skipped too.
        if ((dirtyFlags & 0x3L) != 0) {

                if (wordEntity != null) {
                    // read wordEntity.returnPhrase
                    wordEntityReturnPhrase = wordEntity.getReturnPhrase();
                    // read wordEntity.trs
                    wordEntityTrs = wordEntity.getTrs();
                    // read wordEntity.phonesup
                    wordEntityPhonesup = wordEntity.getPhonesup();
                    // read wordEntity.origin
                    wordEntityOriginWordEntityOrigin = wordEntity.getOrigin();
                }

                // read wordEntity != null
                boolean wordEntityJavaLangObjectNull = false;
                wordEntityJavaLangObjectNull = (wordEntity) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(wordEntityJavaLangObjectNull) {
                        // Bits 0x4 to 0x80 are scratch marks for this pass only. Of these, only
                        // 0x8 (origin non-null) is read later.
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // The phrase text is reached through returnPhrase, then l, then i, with a null
                // check at each step. If any step is null, the text is set to null.
                if (wordEntityReturnPhrase != null) {
                    // read wordEntity.returnPhrase.l
                    wordEntityReturnPhraseLI = wordEntityReturnPhrase.getL();
                }
                // Only the first translation group is shown. For an empty or null trs list the
                // value here is null, which makes the nested binding hide its own root.
                if (wordEntityTrs != null) {
                    // read wordEntity.trs[0]
                    wordEntityTrsI = getFromList(wordEntityTrs, 0);
                }

                // read wordEntity != null ? View.VISIBLE : View.GONE
                wordEntityVisible = ((wordEntityJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read wordEntity.origin != null
                boolean wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOriginJavaLangObjectNull = false;
                wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOriginJavaLangObjectNull = (wordEntityOriginWordEntityOrigin) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOriginJavaLangObjectNull) {
                        dirtyFlags |= 0x80L;
                    if((dirtyFlags & 0x3L) != 0) {
                        // In this binding it is bit 0x8, not 0x80, that gates the formatting step
                        // below.
                        dirtyFlags |= 0x8L;
                    }
                }
                else {
                        dirtyFlags |= 0x40L;
                    if((dirtyFlags & 0x3L) != 0) {
                        dirtyFlags |= 0x4L;
                    }
                }
            }

                if (wordEntityReturnPhraseLI != null) {
                    // read wordEntity.returnPhrase.l.i
                    wordEntityReturnPhraseLIString = wordEntityReturnPhraseLI.getI();
                }
                // read wordEntity.origin != null ? View.VISIBLE : View.GONE
                wordEntityOriginVisible = ((wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOriginJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                if ((dirtyFlags & 0x8L) != 0) {
                    // read String.format("[%s]", wordEntity.origin)
                    wordEntityOriginFormatWordEntityOrigin = String.format("[%s]", wordEntityOriginWordEntityOrigin);
                }
                // read wordEntity.origin != null ? String.format("[%s]", wordEntity.origin) : ""
                wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOrigin = ((wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOriginJavaLangObjectNull) ? (wordEntityOriginFormatWordEntityOrigin) : (""));
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // The root is set to GONE when there is no word entity.
                this.mboundView0.setVisibility(wordEntityVisible);
                // This sets bit 0x1 on the nested binding and schedules it. The executeBindingsOn
                // call below then flushes that work within this same pass.
                this.mboundView01.setTrsEntity(wordEntityTrsI);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.origin, wordEntityOriginAndroidStringEmptyJavaLangStringWordEntityOrigin);
            this.origin.setVisibility(wordEntityOriginVisible);
            // phonesup is shown exactly as it is, with no brackets added and no change to
            // visibility.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phonesup, wordEntityPhonesup);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.returnPhrase, wordEntityReturnPhraseLIString);
        }
        executeBindingsOn(mboundView01);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ProcessJcWordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcWordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (ProcessJcWordBinding) DataBindingUtil.inflate(inflater, R.layout.process_jc_word, root, attachToRoot,
                bindingComponent);
    }

    public static ProcessJcWordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcWordBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.process_jc_word, null, false), bindingComponent);
    }

    public static ProcessJcWordBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProcessJcWordBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws an exception if the root tag does not name this layout, rather than mapping views
        // that do not belong to it.
        if (!"layout/process_jc_word_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProcessJcWordBinding(bindingComponent, view);
    }
}
