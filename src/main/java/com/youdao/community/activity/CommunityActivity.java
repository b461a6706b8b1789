/*
 * Hosts a single CommunityFragment in R.id.fragment under a toolbar and passes the launch extras
 * to it as arguments. Back presses, the Up button and activity results all go to that fragment
 * first. onResume and onPause are forwarded to the lifecycle listener registered on the
 * CommunityContext singleton, if one is set.
 */
package com.youdao.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.youdao.community.R;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;

public class CommunityActivity extends AppCompatActivity {
    private CommunityFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        // After a recreation, the fragment manager has already restored the fragment and the
        // lookup finds it. Skipping the transaction then avoids stacking a second fragment, and
        // the restored one keeps its state.
        if (getCommunityFragment() == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            fragment = new CommunityFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            t.replace(R.id.fragment, fragment);
            t.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The field was set in onCreate, either to a new fragment or to the restored one. The
        // activity closes only when the fragment reports it did not consume the back press.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * @return 当前Activity所包含的CommunityFragment
     */
    private CommunityFragment getCommunityFragment() {
        // The lookup runs only while the field is null; after that the same instance is returned.
        if (fragment == null) {
            fragment = (CommunityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This local holds the same instance as the field and passes results on, such as the login
        // screen's request code 2.
        CommunityFragment fragment = getCommunityFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as a back press, so the fragment gets to consume it first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        CommunityContext.LifeCycleListener lifeCycleListener = CommunityContext.getInstance()
                .getLifeCycleListener();
        if (lifeCycleListener != null) {
            lifeCycleListener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommunityContext.LifeCycleListener lifeCycleListener = CommunityContext.getInstance()
                .getLifeCycleListener();
        if (lifeCycleListener != null) {
            lifeCycleListener.onPause();
        }
    }
}
