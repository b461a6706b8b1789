/*
 * A relative layout that shows typo suggestions when a word has no web definition. After inflation
 * it finds the typo view and its container; setData hands the JSON to the typo view, logs a
 * statistic with the suggestion count when that succeeds, and shows or hides the container to
 * match.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;

import org.json.JSONObject;

public class DictNoWebDefinition extends RelativeLayout {

    private DictTyposView mTypoWidget;
    private LinearLayout mListContainer;

    /**
     * Works only after onFinishInflate has set mTypoWidget; an earlier call would hit a null
     * field.
     */
    public void setOnTypoClickedListener(DictTyposView.OnTypoClickListener l) {
        mTypoWidget.setOnTypoClickedListener(l);
    }

    public DictNoWebDefinition(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DictNoWebDefinition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DictNoWebDefinition(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTypoWidget = (DictTyposView) findViewById(R.id.typo);
        mListContainer = (LinearLayout) findViewById(R.id.typo_container);
    }

    public boolean setData(String word, JSONObject json) {
        boolean isSuccess = mTypoWidget.setData(json);
        if (isSuccess) {
            Stats.doTypoShowStatistics(word, mTypoWidget.getTypoView().getChildCount());
        }
        mListContainer.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        return isSuccess;
    }

}
