/*
 * A query input that records a statistics event whenever the user pastes through the text context
 * menu, then lets the normal paste go ahead.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.dict.statistics.Stats;

public class StatsPasteEditText extends DictQueryInputView {

	public StatsPasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public StatsPasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatsPasteEditText(Context context) {
		super(context);
	}
	
	
    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
            	Stats.doEventStatistics("paste", "paste_translate", null);
                break;
        }
        return super.onTextContextMenuItem(id);
    }


}
