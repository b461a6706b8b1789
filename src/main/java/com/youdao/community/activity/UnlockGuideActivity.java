/*
 * Shows three fixed guide pictures in a swipeable pager with a circle page indicator and reports
 * back whether the user accepted. onAgree puts GET_IT true and close puts it false, both with
 * RESULT_OK, so a caller must read the extra rather than the result code to tell them apart.
 */
package com.youdao.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.DictBaseActivity;

public class UnlockGuideActivity extends DictBaseActivity {
    /**
     * Boolean result extra: true from onAgree, false from close.
     */
    public static final String GET_IT = "get_it";
    private ViewPager pager;
    private CirclePageIndicator indicator;

    @Override
    protected void onReadIntent(Bundle bundle) {

    }

    @Override
    protected void onInitControls() {

    }

    @Override
    protected void onInit() {
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side alive, so with three pages the neighbours are ready when
        // swiped to.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new ImageAdapter());
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set so it can read the page count.
        indicator.setViewPager(pager);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_unlock_guide;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it reports GET_IT false like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always returns a result through close rather than finishing without one.
        close();
    }

    private class ImageAdapter extends PagerAdapter {

        /**
         * Page count and order come from this array.
         */
        private int[] mImagesRes = {R.drawable.profile_intro_01, R.drawable.profile_intro_02, R.drawable.profile_intro_03};

        @Override
        public int getCount() {
            return mImagesRes.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setImageResource(mImagesRes[position]);
            container.addView(img, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }

    /**
     * Takes a View, as click handlers do, and returns true for GET_IT.
     */
    public void onAgree(View v) {
        Intent intent = new Intent();
        intent.putExtra(GET_IT, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void close() {
        Intent intent = new Intent();
        intent.putExtra(GET_IT, false);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }
}
