/*
 * Dictionary lookup screen for quick lookups; it behaves as DictQueryActivity but asks
 * DictActivityManager to run its quick-dict exit check whenever it stops, and logs its task id on
 * create and destroy.
 */
package com.youdao.dict.activity;

import android.os.Bundle;

import com.youdao.common.log.YLog;

public class QuickDictQueryDetailActivity extends DictQueryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.d("jumpMore", "taskId : " + "QuickDictQueryDetailActivity" + " --- " + getTaskId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        DictActivityManager.getInstance().onStopWithAppExitCheckForQuickDict(QuickDictQueryDetailActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.d("jumpMore", "taskId : " + "onDestroy" + " --- " + getTaskId());
    }
}
