/*
 * A LinearLayout that shows an FC entity by inflating the process_fc binding layout into itself
 * and binding the entity, and that also rebuilds the entity as plain text. setData saves the
 * entity and getResult walks the saved value, so calling getResult before a non-null setData
 * yields null. Children are removed at the start of each setData, so one layout is shown at a
 * time.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.databinding.ProcessFcBinding;
import com.youdao.dict.dictresult.model.FCEntity;
import com.youdao.dict.dictresult.utils.DictResultUtils;

import java.util.List;

/**
 * process the fc info item
 *
 */
public class FCView extends LinearLayout {

    /**
     * Holds the last setData argument, null included.
     */
    FCEntity data;

    public FCView(Context context) {
        super(context);
        init();
    }

    public FCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Empty; inflation is left to setData.
     */
    private void init() {

    }

    /**
     * Binds and shows a non-null entity and returns true; null removes children, sets GONE and
     * returns false.
     */
    public boolean setData(FCEntity fcEntity) {
        boolean result = false;
        data = fcEntity;
        if (fcEntity == null) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            // With attachToParent true the new layout becomes a child of this view.
            ProcessFcBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.process_fc, this, true);
            binding.setFcEntity(fcEntity);
            result = true;
            setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Writes one line per tr entry of every trs of every word, using DictResultUtils.extractFromLi
     * on l.i. A null at any level, including no data, is caught and the result is null rather than
     * partial text.
     */
    public String getResult() {
        StringBuilder builder = new StringBuilder();
        String result = null;
        try {
            List<FCEntity.WordEntity> entities = data.getWord();
            for (FCEntity.WordEntity entity: entities) {
                List<FCEntity.WordEntity.TrsEntity> trsEntities = entity.getTrs();
                for (FCEntity.WordEntity.TrsEntity trsEntity: trsEntities) {
                    List<FCEntity.WordEntity.TrsEntity.TrEntity> trEntities = trsEntity.getTr();
                    for (FCEntity.WordEntity.TrsEntity.TrEntity trEntity :trEntities) {
                        builder.append(DictResultUtils.extractFromLi(trEntity.getL().getI())).append("\n");
                    }
                }
            }
        } catch (Throwable e) {
            return null;
        }
        // trim strips the final newline; with no entries the text is "".
        result = builder.toString().trim();
        return result;
    }
}
