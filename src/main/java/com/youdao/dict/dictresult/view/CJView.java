/*
 * Shows a CJ entity by inflating the process_cj binding layout into this LinearLayout and
 * attaching the entity to it. It can also flatten the entity into newline-separated text. setData
 * keeps the entity in a field that getResult reads, so the text only exists after a non-null
 * entity has been set. Old children are cleared on each setData, so the layout never stacks.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.databinding.ProcessCjBinding;
import com.youdao.dict.dictresult.model.CJEntity;
import com.youdao.dict.dictresult.utils.DictResultUtils;

import java.util.List;

/**
 * process the cj info item
 *
 */
public class CJView extends LinearLayout {

    /**
     * Last value given to setData, possibly null; source for getResult.
     */
    CJEntity data;

    public CJView(Context context) {
        super(context);
        init();
    }

    public CJView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CJView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Empty; all building happens in setData.
     */
    private void init() {

    }

    /**
     * Null clears children, hides the view with GONE and returns false; a non-null entity is
     * bound, shown and gives true.
     */
    public boolean setData(CJEntity cjEntity) {
        boolean result = false;
        data = cjEntity;
        if (cjEntity == null) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            // The inflated layout is attached to this view directly because attachToParent is
            // true.
            ProcessCjBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.process_cj, this, true);
            binding.setCjEntity(cjEntity);
            result = true;
            setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * One output line per tr entry across all words and trs groups, each made by
     * DictResultUtils.extractFromLi from l.i. Any exception while walking, such as a null data or
     * null list, is caught and makes the whole result null.
     */
    public String getResult() {
        StringBuilder builder = new StringBuilder();
        String result = null;
        try {
            List<CJEntity.WordEntity> entities = data.getWord();
            for (CJEntity.WordEntity entity: entities) {
                List<CJEntity.WordEntity.TrsEntity> trsEntities = entity.getTrs();
                for (CJEntity.WordEntity.TrsEntity trsEntity: trsEntities) {
                    List<CJEntity.WordEntity.TrsEntity.TrEntity> trEntities = trsEntity.getTr();
                    for (CJEntity.WordEntity.TrsEntity.TrEntity trEntity :trEntities) {
                        builder.append(DictResultUtils.extractFromLi(trEntity.getL().getI())).append("\n");
                    }
                }
            }
        } catch (Throwable e) {
            return null;
        }
        // Trimming removes the trailing newline; an entity with no tr entries yields an empty
        // string.
        result = builder.toString().trim();
        return result;
    }
}
