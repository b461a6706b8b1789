package com.youdao.dict.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.LanguageBean;

import java.util.ArrayList;

/**
 * 简化写法的 「假」 ViewPager, 只有indicator部分
 */
public class SimpleDummyViewPager extends ViewPager {

    private PagerAdapter mPagerAdapter;
    private ArrayList<LanguageBean> mLanguages = new ArrayList<>();

    public SimpleDummyViewPager(Context context) {
        this(context, null);
    }

    public SimpleDummyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the page titles are used; no page views are ever created.
     */
    public void setDummpyAdapter(ArrayList<LanguageBean> _languages) {
        mLanguages = _languages;
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        //create for only once
        if (mPagerAdapter == null) {
            // The adapter is built once; later calls replace mLanguages and notify the adapter.
            // getCount and getPageTitle read mLanguages on each call, so the list must not be null.
            mPagerAdapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    return mLanguages.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mLanguages.get(position).languageText;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Always true, since instantiateItem adds no view and returns only the
                    // position as the page key.
                    return true;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    return position;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {}
            };

            //use super's setAdapter not the overrided version.
            super.setAdapter(mPagerAdapter);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Throws, so setDummpyAdapter is the only way to set an adapter, and it uses
        // super.setAdapter to get past this.
        throw new RuntimeException("this vp does't support setAdapter(PageAdapter) , use setDummpyAdapter()");
    }

}
