/*
 * Word result panel for text recognition. Its "more" action opens the full dictionary query screen
 * for the current word, while close does nothing and pronunciation taps only record a statistics
 * event.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.youdao.dict.DictApplication;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.statistics.Stats;

public class OCRResultView extends BaseWordView {

    public OCRResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OCRResultView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showDefaultArrow();
    }

    @Override
    public void close() {
    }

    @Override
    public void cancelAddWordBook() {
        // Cancelling only hides the word book controls.
        hideWordBook();
    }

    @Override
    protected void jumpMore() {
        Intent target = new Intent(getContext(), DictQueryActivity.class);

        DictApplication.getInstance().setQueryWordInMemory(word);
        DictApplication.getInstance().updateLanguage("");
        target.putExtra("query", word);
        target.putExtra("isEditable", true);
        // Needed to start an activity from a context that may not be an Activity.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(target);
        // 点击查看详情
        Stats.doEventStatistics("ocr", "DictDetail_OCR", null);
    }

    @Override
    protected void onPlayPronounce(PronounceType type) {
        // 点击发音
        // 统计相关
        Stats.doEventStatistics("ocr", "VoiceQuery_OCR", null);
    }
}
