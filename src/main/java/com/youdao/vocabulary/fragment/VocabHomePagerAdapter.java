package com.youdao.vocabulary.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 词本页面的ViewPager适配器: the pages in the order they are added, each with its tab title. The
 * listener hears which page becomes the primary one.
 */
public class VocabHomePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private SetPrimaryItemListener mPrimaryItemListener;
    private Object mPrimaryItem;

    public VocabHomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    public void setPrimaryItemListener(SetPrimaryItemListener listener) {
        mPrimaryItemListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // the ViewPager sets the primary item on every layout; the listener hears only a change of it
        if (mPrimaryItemListener != null && object != mPrimaryItem) {
            mPrimaryItem = object;
            mPrimaryItemListener.setPrimaryItem(container, position, object);
        }
    }

    public interface SetPrimaryItemListener {
        void setPrimaryItem(ViewGroup container, int position, Object object);
    }
}
