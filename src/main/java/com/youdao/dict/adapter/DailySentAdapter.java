/*
 * Pager adapter that turns each JSON object in its list into a page. Objects whose style is
 * "daily" become DailySentFragment pages, and all others become DailyWebFragment pages. It keeps a
 * position-to-fragment map of live pages, filled in instantiateItem and emptied in destroyItem, so
 * getFragment can reach a page that currently exists. It also reports primary-page changes to an
 * optional listener.
 */
package com.youdao.dict.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.youdao.dict.YDDict;
import com.youdao.dict.fragment.DailySentFragment;
import com.youdao.dict.fragment.DailyWebFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class DailySentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<JSONObject> data = new ArrayList<JSONObject>();

    private int mCurrentPosition = -1;

    private SparseArray<Fragment> mFragmentRef = new SparseArray<Fragment>();
    private SetPrimaryItemListener mSetPrimaryItemListener;

    public DailySentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not call notifyDataSetChanged; the pager sees the new list only after that is called.
     */
    public void setData(ArrayList<JSONObject> array) {
        data = array;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Web pages get stopAudio before their reference is dropped, so audio is stopped on every
        // web page leaving the pager.
        Fragment fragment = mFragmentRef.get(position);
        if (fragment instanceof DailyWebFragment){
            ((DailyWebFragment)fragment).stopAudio();
        }
        mFragmentRef.remove(position);
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container,
                position);
        mFragmentRef.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if ("daily".equals(data.get(position).optString("style"))) {
            fragment = DailySentFragment.newInstance(new YDDict.YDDaily(data.get(position)));
        } else {
            fragment = DailyWebFragment.newInstance(data.get(position).toString());
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages,
        // so the map above is refilled from the new data.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // mCurrentPosition starts at -1, so the first call always reaches the listener; repeated
        // calls for the same page are dropped.
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mSetPrimaryItemListener != null)
                mSetPrimaryItemListener.setPrimaryItem(container, position, object);
        }
    }

    public Fragment getFragment(int position) {
        return mFragmentRef.get(position);
    }

    public void setPrimaryItemListener(SetPrimaryItemListener listener) {
        mSetPrimaryItemListener = listener;
    }

    public interface SetPrimaryItemListener {
        void setPrimaryItem(ViewGroup container, int position, Object object);
    }
}
