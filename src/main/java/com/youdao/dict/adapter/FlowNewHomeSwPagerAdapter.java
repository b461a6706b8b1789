package com.youdao.dict.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.youdao.dict.controller.FlowNewEntranceControler;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home screen: the recommend page and one page an entrance. Each page shown gets the
 * gap below the entrance tab strip from the controller.
 */
public class FlowNewHomeSwPagerAdapter extends FragmentStatePagerAdapter {

    private FlowNewEntranceControler mControler;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public FlowNewHomeSwPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(FlowNewEntranceControler controler, List<Fragment> fragments) {
        mControler = controler;
        mFragments = fragments;
        notifyDataSetChanged();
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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mControler != null) {
            mControler.checkAddTabGap((Fragment) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mFragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
