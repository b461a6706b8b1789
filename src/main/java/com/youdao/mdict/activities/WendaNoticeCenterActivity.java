package com.youdao.mdict.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.youdao.dict.R;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.WendaLikeFragment;
import com.youdao.mdict.fragments.WendaQuestionStateFragment;

/**
 * The wenda notice center: one page a kind of notice (news of the user's questions, likes of the
 * user's answers). Its fragments ask getTabCount() whether they are the only page, to speak up
 * with toasts only then.
 */
public class WendaNoticeCenterActivity extends DictBaseActivity {
    private final Fragment[] mTabs = {new WendaQuestionStateFragment(), new WendaLikeFragment()};

    @ViewId(R.id.wenda_notice_center_pager)
    private ViewPager mPager;

    public int getTabCount() {
        return mTabs.length;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_wenda_notice_center;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitControls() {
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mTabs[position];
            }

            @Override
            public int getCount() {
                return mTabs.length;
            }
        });
    }

    @Override
    protected void onInit() {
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
