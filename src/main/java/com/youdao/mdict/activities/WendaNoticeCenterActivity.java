package com.youdao.mdict.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.youdao.mdict.fragments.WendaLikeFragment;
import com.youdao.mdict.fragments.WendaQuestionStateFragment;

/**
 * The wenda notice center: one page a kind of notice (news of the user's questions, likes of the
 * user's answers). Its fragments ask getTabCount() whether they are the only page, to speak up
 * with toasts only then.
 */
public class WendaNoticeCenterActivity extends ActionBarActivity {
    private final Fragment[] mTabs = {new WendaQuestionStateFragment(), new WendaLikeFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mTabs[position];
            }

            @Override
            public int getCount() {
                return mTabs.length;
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public int getTabCount() {
        return mTabs.length;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
