/*
 * A LinearLayout that shows one CF entity by inflating the process_cf data-binding layout into
 * itself and binding the entity to it, and that can also turn the same entity back into plain
 * text. setData stores the entity that getResult later walks, so getResult only gives text after a
 * non-null setData. Every setData call removes earlier children first, so the view holds at most
 * one inflated layout.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.databinding.ProcessCfBinding;
import com.youdao.dict.dictresult.model.CFEntity;
import com.youdao.dict.dictresult.utils.DictResultUtils;

import java.util.List;

/**
 * process the cf info item
 *
 */
public class CFView extends LinearLayout {

    /**
     * Entity from the last setData call, null included; getResult reads it.
     */
    CFEntity data;

    public CFView(Context context) {
        super(context);
        init();
    }

    public CFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Does nothing; the layout is only built in setData.
     */
    private void init() {

    }

    /**
     * Returns true when a non-null entity was bound and the view made visible; null empties the
     * view, sets it GONE so it takes no space, and returns false.
     */
    public boolean setData(CFEntity cfEntity) {
        boolean result = false;
        data = cfEntity;
        if (cfEntity == null) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            // attachToParent true adds the inflated tree as a child of this view.
            ProcessCfBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.process_cf, this, true);
            binding.setCfEntity(cfEntity);
            result = true;
            setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Walks word, then trs, then tr, and writes one line per tr from DictResultUtils.extractFromLi
     * on its l.i list; two words with one tr each give "a\nb". A null anywhere on that path, data
     * included, is caught and returns null instead of partial text.
     */
    public String getResult() {
        StringBuilder builder = new StringBuilder();
        String result = null;
        try {
            List<CFEntity.WordEntity> entities = data.getWord();
            for (CFEntity.WordEntity entity: entities) {
                List<CFEntity.WordEntity.TrsEntity> trsEntities = entity.getTrs();
                for (CFEntity.WordEntity.TrsEntity trsEntity: trsEntities) {
                    List<CFEntity.WordEntity.TrsEntity.TrEntity> trEntities = trsEntity.getTr();
                    for (CFEntity.WordEntity.TrsEntity.TrEntity trEntity :trEntities) {
                        builder.append(DictResultUtils.extractFromLi(trEntity.getL().getI())).append("\n");
                    }
                }
            }
        } catch (Throwable e) {
            return null;
        }
        // trim drops the final newline; with no tr entries the result is "", not null.
        result = builder.toString().trim();
        return result;
    }
}
