/*
 * Shows one daily item as a two-page vertical pager. Page 0 is a sentence fragment and page 1 a
 * web fragment, and both are built from the same element that arrives serialized in the data
 * extra. The adapter turns that element into JSON once. It keeps attached fragments in a
 * SparseArray so that toolbar share can act on the page on screen. A swipe-up handled by
 * hasHandleSwapUp moves to the web page, and selecting that page logs a statistics event. The back
 * key returns to page 0 before it leaves the activity.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.fragment.DailySentFragment;
import com.youdao.dict.fragment.DailyWebFragment;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.VerticalViewPager2;
import com.youdao.mdict.models.InfolineElement;

public class AdvDailyActivity extends DictToolBarActivity implements View.OnClickListener, DailySentFragment.onSwapHandlerListener {

    /**
     * These are page indices; getCount returns 2, so only these two positions exist.
     */
    private static final int DAILY_PIC_POS = 0;
    private static final int DAILY_WEB_POS = 1;

    private DailyAdAdapter mDailyAdAdapter;

    private VerticalViewPager2 mViewPager;

    private InfolineElement mDailyData;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_adv_daily;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read before setTitle and before the adapter is created, because both use it.
        mDailyData = (InfolineElement) getIntent().getSerializableExtra("data");

        setTitle(getTypeName());

        mViewPager = (VerticalViewPager2) findViewById(R.id.daily_ad_pager);
        mDailyAdAdapter = new DailyAdAdapter(getSupportFragmentManager(), mDailyData);
        mViewPager.setAdapter(mDailyAdAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only arriving at the web page logs an event; scrolling back to page 0 logs
                // nothing.
                if (position == DAILY_WEB_POS) { // 从ad到webview
                    Stats.doEventNewStatistics("index", "adv_daily_scrollup",
                            null, null, String.valueOf(mDailyData.id), String.valueOf(mDailyData.version),
                            mDailyData.media, Stats.getMultiValue("keywords", mDailyData.keywords),
                            mDailyData.channelId, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // Each view is looked up by id and is skipped when the toolbar does not contain it.
        View v = getToolbar().findViewById(R.id.toolbar_navigation);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = getToolbar().findViewById(R.id.share);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * 用 type 作为标题，type 为空的时候就取 “见识世界”
     */
    private String getTypeName() {
        return !TextUtils.isEmpty(mDailyData.type) ? mDailyData.type : getString(R.string.see_the_world);
    }

    @Override
    public void onBackPressed() {
        // On the web page, back scrolls to page 0 with animation; only on page 0 does it close the
        // activity.
        if (mViewPager.getCurrentItem() != DAILY_PIC_POS) {
            mViewPager.setCurrentItem(DAILY_PIC_POS, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;
            case R.id.share:
                requestShare();
                break;
        }
    }

    public void requestShare() {
        // If the current page's fragment is not in the cache, or is neither fragment type, share
        // does nothing.
        Fragment f = mDailyAdAdapter.getFragmentByPos(mViewPager.getCurrentItem());
        if (f instanceof DailySentFragment) {
            ((DailySentFragment) f).share();
        } else if (f instanceof DailyWebFragment) {
            ((DailyWebFragment) f).requestShare();
        }
    }

    @Override
    public boolean hasHandleSwapUp() {
        mViewPager.setCurrentItem(DAILY_WEB_POS, true);
        return true;
    }

    private static class DailyAdAdapter extends FragmentPagerAdapter {

        private String jsonData;

        /**
         * fragment 缓存
         */
        private SparseArray<Fragment> mFragmentRef = new SparseArray<>();

        DailyAdAdapter(FragmentManager fm, InfolineElement infolineElement) {
            super(fm);
            Gson gson = new Gson();
            // The element is serialized once here, and each fragment receives the same JSON string
            // rather than the element object.
            jsonData = gson.toJson(infolineElement);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragmentRef.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem reuses a fragment already held by the FragmentManager and
            // calls getItem only when none exists. Caching its result, rather than getItem's,
            // therefore also catches restored fragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentRef.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            // Any position other than the two pages returns null, which getCount keeps from being
            // requested.
            switch (position) {
                case DAILY_PIC_POS:
                    f = DailySentFragment.newInstance(new YDDict.YDDaily(jsonData));
                    break;
                case DAILY_WEB_POS:
                    f = DailyWebFragment.newInstance(jsonData);
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        Fragment getFragmentByPos(int pos) {
            return mFragmentRef.get(pos);
        }
    }

}
