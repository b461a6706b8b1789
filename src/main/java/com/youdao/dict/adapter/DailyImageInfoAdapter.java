package com.youdao.dict.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.youdao.dict.fragment.DailyImageInfoFragment;

import java.util.List;

/** One page a picture of a picture set; each page shows its image URL centred inside. */
public class DailyImageInfoAdapter extends FragmentPagerAdapter {

    private List<String> mImages;

    private long mGeneration;

    public DailyImageInfoAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImages(List<String> images) {
        mImages = images;
        mGeneration++;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return (mGeneration << 32) + position;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return DailyImageInfoFragment.newInstance(mImages.get(position), true);
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are recreated when a new picture set arrives
        return POSITION_NONE;
    }
}
