/*
 * A header carousel that pages through image fragments built from a list of JSON items, with a
 * circle indicator and a caption showing the selected item's title and summary. setData sorts the
 * shared list so "daily" items come first and the rest follow by the leading digit of their style,
 * then refreshes the adapter and the caption. The inner adapter builds pages from that same list
 * and, as the page-change listener, updates the caption, remembers the position and logs
 * statistics. Taps on a page or on the caption open the current item through UriOpener.
 * onFinishInflate creates the adapter and finds the views, so it must run before setData.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.dict.R;
import com.youdao.dict.fragment.HomeImageFragment;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.opener.UriOpener;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeGalaxyView extends LinearLayout implements View.OnClickListener, HomeImagePager.TapListener {

    HomeImagePager mPager;
    CirclePageIndicator mIndicator;
    MyAdapter mAdapter;
    ArrayList<JSONObject> headData = new ArrayList<JSONObject>();
    TextView sentence;
    TextView translate;
    HomeGalaxyListener listener;
    private View mTextContainer;
    /** 日期 */
    private TextView dateText;
    /** 节日 */
    private TextView festivalText;

    public HomeGalaxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeGalaxyView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = (HomeImagePager) findViewById(R.id.flipper);
        // The view must be inflated inside a FragmentActivity; any other context makes this cast
        // throw ClassCastException.
        mAdapter = new MyAdapter(((FragmentActivity) getContext())
                .getSupportFragmentManager());
        mPager.setTapListener(this);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // After setViewPager the indicator receives the pager's page callbacks itself and forwards
        // them to this listener, so the adapter is registered here and not on the pager.
        mIndicator.setOnPageChangeListener(mAdapter);
        View container = findViewById(R.id.galaxy_img_container);

        dateText = (TextView) findViewById(R.id.date);
        festivalText = (TextView) findViewById(R.id.festival);
        sentence = (TextView) findViewById(R.id.sent);
        translate = (TextView) findViewById(R.id.trans);
        mTextContainer = findViewById(R.id.content_container);
        mTextContainer.setOnClickListener(this);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The image area is kept at a 16:9 ratio of the screen width, with integer division: for a
        // width of 1080 px, 1080 * 9 / 16 gives 607.
        params.height = getContext().getResources().getDisplayMetrics().widthPixels * 9 / 16;
        container.setLayoutParams(params);
    }

    public void setContainerBg(int resId) {
        mTextContainer.setBackgroundResource(resId);
    }

    public void setListener(HomeGalaxyListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<JSONObject> headData) {
        // A null list becomes empty so that getCount returns 0. A non-null list is stored and then
        // sorted in place, so the caller's list is reordered too.
        this.headData = headData != null ? headData : new ArrayList<JSONObject>();
        if (headData != null && headData.size() > 1) {
            // Runs n passes of adjacent swaps (a bubble sort). A swap happens only when needSwitch
            // is true, so items with equal keys keep their relative order.
            for (int i = 0; i < headData.size(); i++) {
                for (int j = 1; j < headData.size(); j++) {
                    if (needSwitch(headData.get(j - 1), headData.get(j))) {
                        JSONObject temp = headData.get(j);
                        headData.set(j, headData.get(j - 1));
                        headData.set(j - 1, temp);
                    }

                }
            }
            // The indicator is shown only when there are two or more items. INVISIBLE keeps its
            // space in the layout.
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }
        // Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild every
        // page from the newly sorted list.
        mAdapter.notifyDataSetChanged();
        // The caption uses the adapter's last selected position, which setData does not reset. It
        // is clamped to the new list, and an empty list leaves the caption as it is.
        int current = Math.min(mAdapter.getCurrentPosition(), this.headData.size() - 1);
        if (current >= 0) {
            sentence.setText(this.headData.get(current).optString(
                    "title"));
            translate.setText(this.headData.get(current).optString(
                    "summary"));
        }
    }

    /**
     * Returns true when behind must move ahead of head. A "daily" style always wins. Otherwise the
     * first character of each style is parsed as a digit, and a style that is empty or does not
     * start with a digit falls back to MAX_VALUE and sorts last. Example: head "3a" and behind
     * "1b" give 3 > 1, so they swap. With two "daily" items the first branch returns false, so
     * there is no swap.
     */
    private boolean needSwitch(JSONObject head, JSONObject behind) {

        if ("daily".equals(head.opt("style"))) {
            return false;
        } else if ("daily".equals(behind.opt("style"))) {
            return true;
        } else {
            int headStyle = Integer.MAX_VALUE;
            int behindStyle = Integer.MAX_VALUE;
            try {
                headStyle = Integer.valueOf(head.optString("style").substring(0, 1));
            } catch (Exception e) {
            }
            try {
                behindStyle = Integer.valueOf(behind.optString("style").substring(0, 1));
            } catch (Exception e) {
            }
            return headStyle > behindStyle;
        }
    }

    public void updateDate(String date, String festival) {
        dateText.setText(date);
        festivalText.setText(festival);
    }

    public interface HomeGalaxyListener {
        public void onRefreshClick();
    }

    /**
     * Every method reads the outer headData on each call, so replacing the list and notifying is
     * enough to change the pages.
     */
    public class MyAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {

        /**
         * The last selected page. It starts at 0 and changes only in onPageSelected.
         */
        int position;

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the FragmentManager already holds instead of
            // calling getItem, so the fragment is rebound to the current list entry here.
            HomeImageFragment fragment = (HomeImageFragment) super.instantiateItem(container,
                    position);
            fragment.setData(headData.get(position));
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place, so every page
            // is destroyed and instantiated again on each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        public int getCurrentPosition() {
            return position;
        }

        @Override
        public int getCount() {
            return headData.size();
        }

        @Override
        public Fragment getItem(int position) {
            return HomeImageFragment.newInstance(headData.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
            sentence.setText(headData.get(position).optString("title"));
            translate.setText(headData.get(position).optString("summary"));
            
            String frameType = null;
            // Only the first three positions map to a page-view statistic name. Later positions
            // log only the slide event below.
            switch(position) {
            case 0:
            	 frameType = "index_daily";
            	break;
            case 1:
            	frameType = "index_2ndframe";
            	break;
            case 2:
            	frameType = "index_3rdframe";
            	break;
        }
        
        if(frameType != null) {
        	Stats.doPageViewStatistics(frameType);
        }
        
        // The slide event is logged on every selection, with the position sent as a string.
        Stats.doEventStatistics("index", "index_frame_slide", position +"");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_container:
                onTap();
                break;
        }
    }

    @Override
    public void onTap() {
        // This bounds check covers a pager item that lies beyond a list that has since become
        // shorter.
        if (null != headData && mPager.getCurrentItem() < headData.size()) {
            JSONObject data = headData.get(mPager.getCurrentItem());
            UriOpener.open(getContext(),data);
        }
    }
}
