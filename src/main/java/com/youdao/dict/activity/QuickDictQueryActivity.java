/*
 * Entry activity for dictionary lookups started from outside the app; on top of
 * QuickDictQueryDetailActivity it resets the startup time calculation, records usage statistics
 * and logs its task id on create and destroy.
 */
package com.youdao.dict.activity;

import android.os.Bundle;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.log.YLog;
import com.youdao.dict.statistics.Stats;

//应用外主动查询
public class QuickDictQueryActivity extends QuickDictQueryDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.d("jumpMore", "taskId : " + "QuickDictQueryActivity" + " --- " + getTaskId());
        DictTimeUtil.clearStartTimeCalculate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the event is counted again each time the activity comes back;
        // from_notify is checked first and wins if both extras are set.
        if (getIntent().getBooleanExtra("from_notify", false)) {
            Stats.doEventStatistics("dict", "quickdict_click", "");
        } else if (getIntent().getBooleanExtra("from_widget", false)) {
            Stats.doEventStatistics("dict", "widget",  "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.d("wll", "onDestroy : " + "taskId : " + "QuickDictQueryActivity" + " --- " + getTaskId());
    }
}
