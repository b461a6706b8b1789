/*
 * Shows a JC entity by inflating the process_jc data-binding layout into this LinearLayout and
 * binding the entity to it, and turns the entity back into text lines. Unlike the other entity
 * views here, getResult takes each tr's first l.i element as it is instead of passing the list
 * through DictResultUtils. setData stores the entity that getResult later reads, and each call
 * clears old children first.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.databinding.ProcessJcBinding;
import com.youdao.dict.dictresult.model.JCEntity;

import java.util.List;

/**
 * process the jc info item
 *
 */
public class JCView extends LinearLayout {

    private static final String TAG = "JCView";

    /**
     * Last entity given to setData, possibly null; read by getResult.
     */
    JCEntity data;
    /**
     * Context saved by init from whichever constructor ran.
     */
    Context mContext;

    public JCView(Context context) {
        super(context);
        init(context);
    }

    public JCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Non-null input is bound, shown and returns true; null removes the content, sets GONE and
     * returns false.
     */
    public boolean setData(JCEntity jcEntity) {
        boolean result = false;
        data = jcEntity;
        if (jcEntity == null) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            // attachToParent true makes the inflated layout a child of this view.
            ProcessJcBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.process_jc, this, true);
            binding.setJcEntity(jcEntity);
            result = true;
            setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * One line per tr, walking word, trs and tr in order. Any exception while walking, such as
     * null data or an empty l.i list, is caught and makes the result null.
     */
    public String getResult() {
        StringBuilder builder = new StringBuilder();
        String result = null;
        try {
            List<JCEntity.WordEntity> entities = data.getWord();
            for (JCEntity.WordEntity entity: entities) {
                List<JCEntity.WordEntity.TrsEntity> trsEntities = entity.getTrs();
                for (JCEntity.WordEntity.TrsEntity trsEntity: trsEntities) {
                    List<JCEntity.WordEntity.TrsEntity.TrEntity> trEntities = trsEntity.getTr();
                    // StringBuilder.append(Object) uses String.valueOf, so a non-String first
                    // element is written through its toString.
                    for (JCEntity.WordEntity.TrsEntity.TrEntity trEntity :trEntities) {
                        // JC Li is 1 string
                        builder.append(trEntity.getL().getI().get(0)).append("\n");
                    }
                }
            }
        } catch (Throwable e) {
            return null;
        }
        // trim drops the trailing newline; no tr entries gives "".
        result = builder.toString().trim();
        return result;
    }
}
