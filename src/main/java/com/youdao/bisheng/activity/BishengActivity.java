/*
 * Hosts one BishengFragment in the layout's content container, records a page view each time the
 * activity starts, and reports its simple class name as its controller id.
 */
package com.youdao.bisheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.youdao.bisheng.fragment.BishengFragment;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictBaseFragmentActivity;
import com.youdao.dict.statistics.Stats;

public class BishengActivity extends DictBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bisheng);

        Fragment mainFragment = new BishengFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, mainFragment, "bisheng").commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page-view event is sent from onStart rather than onCreate, so it fires again each
        // time the activity comes back to the foreground.
        Stats.doPageViewStatistics("tab_cloudlibrary");
    }

    @Override
    public String getControllerId() {
        return BishengActivity.class.getSimpleName();
    }
}
