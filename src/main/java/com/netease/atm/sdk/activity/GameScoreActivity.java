/*
 * Shows a two-page task screen. Page 0 holds the task explanation: a WebView when the network
 * check passes, or an error text when it fails. Page 1 holds the score history list. onCreate
 * builds the views in initView, starts the background score fetch in initData, then wires the two
 * tab labels to the pager. Tab clicks, swipes and the opening page all go through changeSelected,
 * and onDestroy tears down the WebView if one was created.
 */
package com.netease.atm.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.atm.sdk.http.HttpUtils;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.ui.GameHeaderLayout;
import com.netease.atm.sdk.ui.ScoreHistoryLayout;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SDKNetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class GameScoreActivity extends Activity {
    /**
     * Boolean intent extra key; when true the screen opens on the score history page instead of
     * the task page.
     */
    public static final String SELECT_SCORE_LIST = "seclect score list";

    /**
     * Prebuilt pager pages in fixed order: index 0 is mTaskLayout and index 1 is mScoreListLayout,
     * and the tab handlers hard-code these indices.
     */
    private ArrayList<View> mViews;
    private ViewPager mViewPager;
    private LinearLayout mTaskLayout;
    private ScoreHistoryLayout mScoreListLayout;

    private TextView mTabTaskIntroduce;
    private TextView mTabScoreHistoryList;

    /**
     * Stays null when the network check fails, which is why onDestroy tests it before cleanup.
     */
    private WebView mWebView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = getApplicationContext();
        this.setContentView(ResourceUtil.getTypeLayout(mContext, "atm_game_score"));
        this.overridePendingTransition(
                ResourceUtil.getTypeAnim(mContext, "atm_fade_in"),
                ResourceUtil.getTypeAnim(mContext, "atm_fade_out")
        );
        // initView must run before the click listeners are set, since it assigns the tab fields
        // they attach to.
        initView();
        initData();
        mTabTaskIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0, true);
                changeSelected(true);
            }
        });
        mTabScoreHistoryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1, true);
                changeSelected(false);
            }
        });
        GameHeaderLayout headerLayout = (GameHeaderLayout)findViewById(ResourceUtil.getTypeId(mContext, "atm_score_header"));
        headerLayout.setTitle("我的任务");
    }

    private void initView() {
        mTabTaskIntroduce = (TextView)findViewById(ResourceUtil.getTypeId(mContext, "atm_tab_1"));
        mTabScoreHistoryList = (TextView)findViewById(ResourceUtil.getTypeId(mContext, "atm_tab_2"));
        mTabTaskIntroduce.setText("任务说明");
        mTabScoreHistoryList.setText("赚取记录");
        mViewPager = (ViewPager)findViewById(ResourceUtil.getTypeId(mContext, "atm_tab_view_pager"));

        mTaskLayout = (LinearLayout)getLayoutInflater().inflate(
                ResourceUtil.getTypeLayout(mContext, "atm_game_score_task_detail"), null);


        mScoreListLayout = new ScoreHistoryLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Converts 10 dp to pixels with rounding: at density 2.0 this gives 20.5, truncated to 20
        // px, and at 1.5 it gives 15.5, truncated to 15 px.
        int value = (int) (10f * getResources().getDisplayMetrics().density + 0.5f);
        layoutParams.leftMargin = value;
        layoutParams.rightMargin = value;

        // The task layout gets one child: the WebView loading the task URL when the network is
        // normal, otherwise a centered black error text, both with the same side margins.
        if (SDKNetworkUtil.isNetworkNormal(mContext)){
            mWebView = new WebView(getApplicationContext());
            mWebView.loadUrl(GameDataFetcher.getTaskIntroduceUrl());
            mTaskLayout.addView(mWebView, layoutParams);
        }else{
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(15f);
            textView.setGravity( Gravity.CENTER );
            textView.setText("你的网络有问题，请检查你的网络设置");
            mTaskLayout.addView(textView, layoutParams);
        }


        mViews = new ArrayList<>();
        mViews.add(mTaskLayout);
        mViews.add(mScoreListLayout);

        mViewPager.setAdapter(new TabPagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes as well as tab clicks.
                changeSelected(position == 0);
            }
        });

        // The first page and highlight are set after the adapter is attached; without the extra
        // the screen starts on the task page.
        if (getIntent().getBooleanExtra(SELECT_SCORE_LIST, false)){
            changeSelected(false);
            mViewPager.setCurrentItem(1);
        }else{
            changeSelected(true);
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Loads the score list off the main thread and passes it to the history layout in
     * onPostExecute, which runs on the UI thread.
     */
    private void initData() {
        // 访问接口
        new AsyncTask<Void, Void, List<Score>>() {
            @Override
            protected List<Score> doInBackground(Void ... params) {
                List<Score> data = new ArrayList<>();
                try {
                    // The empty list is replaced by the fetch result; on an HTTP code error the
                    // result becomes null instead, and that null is what setScoreList receives.
                    data = GameDataFetcher.fetchScoreList();
                } catch (HttpUtils.HttpCodeException e) {
                    SDKLogger.i(GameScoreActivity.class, "getScoreInfo httpUtils get data error: " + e.getMessage());
                    data = null;
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<Score> s) {
                SDKLogger.i(GameScoreActivity.class, "set score list");
                mScoreListLayout.setScoreList(s);
            }
        }.execute();
    }

    /**
     * true highlights the task tab with the tab color and the first underline; false does the same
     * for the history tab. The other tab turns black and its underline goes INVISIBLE, which keeps
     * its space. The null check covers calls made before initView has found the tabs.
     */
    private void changeSelected(boolean isPicking){
        if (mTabTaskIntroduce == null || mTabScoreHistoryList == null){
            return;
        }
        if (isPicking){
            mTabTaskIntroduce.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_tab")));
            mTabScoreHistoryList.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_black")));
            findViewById(ResourceUtil.getTypeId(mContext, "atm_underline_1")).setVisibility(View.VISIBLE);
            findViewById(ResourceUtil.getTypeId(mContext, "atm_underline_2")).setVisibility(View.INVISIBLE);
        }else{
            mTabTaskIntroduce.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_black")));
            mTabScoreHistoryList.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_tab")));
            findViewById(ResourceUtil.getTypeId(mContext, "atm_underline_1")).setVisibility(View.INVISIBLE);
            findViewById(ResourceUtil.getTypeId(mContext, "atm_underline_2")).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before destroying it, then clears the field.
        if (mTaskLayout != null && mWebView != null){
            mTaskLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Serves the prebuilt views without recreating them. instantiateItem adds the view at that
     * position and returns it as the page key, so isViewFromObject compares by identity.
     * destroyItem only detaches the view and leaves it in mViews for reuse.
     */
    private class TabPagerAdapter extends PagerAdapter{
        @Override
        public void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public View instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
