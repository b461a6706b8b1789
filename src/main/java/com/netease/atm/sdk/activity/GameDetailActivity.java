/*
 * Shows one game's detail page: header, icon, name, description, info rows, screenshots, a task
 * reward note and a download button, with a second pager tab of gifts when the game has any.
 * onCreate reads the game from the launching Intent, then initView picks either a two-tab pager or
 * a plain detail view, and showDetailTab fills the shared detail container in both cases. When the
 * game has gifts, an AsyncTask fetches them off the main thread and hands the list to the gift
 * layout. Each onResume refreshes the download button against the current game.
 */
package com.netease.atm.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.atm.sdk.download.BaseDownloadable;
import com.netease.atm.sdk.download.DownLoadButton;
import com.netease.atm.sdk.download.DownloadWaitList;
import com.netease.atm.sdk.meta.Game;
import com.netease.atm.sdk.meta.GameWrap;
import com.netease.atm.sdk.meta.Gift;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.ui.BasicImageView;
import com.netease.atm.sdk.ui.GameGiftLayout;
import com.netease.atm.sdk.ui.GameHeaderLayout;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.PreferencesUtil;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GameDetailActivity extends Activity {

    private Context mContext;
    /**
     * Stays null when neither Intent extra holds a Game; initView and showDetailTab check for that
     * before touching game fields.
     */
    private Game mGameData;
    /**
     * Only assigned in the gift layout; changeSelected uses null here to do nothing in the plain
     * layout.
     */
    private TextView mDetailTab;
    private TextView mGiftTab;
    private ViewPager mViewPager;
    /**
     * Pages served by TabPagerAdapter: index 0 is the detail container and index 1 the gift
     * layout, matching the positions used by the tab listeners.
     */
    private ArrayList<View> mViews;
    /**
     * Inflated once and used either as pager page 0 or added directly to the main container, so
     * showDetailTab always finds its fields here.
     */
    private View mDetailContainer;
    private GameGiftLayout mGameGiftLayout;
    private DownLoadButton mDownloadButton;
    
    /**
     * initData reads the wrapper back with getSerializableExtra under the same "gameWrapper" key.
     */
    public static final void start(Context context, String appid, String packageName, GameWrap gameWrapper) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("packageName", packageName);
        intent.putExtra("gameWrapper", gameWrapper);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setApplicationContext(this);
        // 强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        
        Intent intent = getIntent();
        // Application context used only for resource id lookups and plain view construction.
        mContext = getApplicationContext();
        setContentView(ResourceUtil.getTypeLayout(mContext, "atm_game_detail"));
        overridePendingTransition(ResourceUtil.getTypeAnim(mContext, "atm_fade_in"),  
                ResourceUtil.getTypeAnim(mContext, "atm_fade_out"));
        String appid = intent.getStringExtra("appid");
        
        // initData must come before initView, because initView chooses its layout from
        // mGameData.isHasGift().
        initData(getIntent());
        initView();
        PreferencesUtil.appendAppid4GameCenterOpenDetailPage(appid);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the button is refreshed on first display as
        // well as on every return to this screen.
        DownloadWaitList.getInstance().scheduleDownload4Login();
        mDownloadButton.onResume(mGameData);
    }

    /**
     * A "gameWrapper" extra wins; otherwise a "downloadable" extra is used only if it is a Game,
     * and anything else leaves mGameData null.
     */
    private void initData(Intent intent) {
        GameWrap gameWrapper = (GameWrap) intent.getSerializableExtra("gameWrapper");
        
        if (gameWrapper != null) {
            mGameData = gameWrapper.getGame();
        } else {
            BaseDownloadable downloadable = (BaseDownloadable) intent
                    .getSerializableExtra("downloadable");
            if (downloadable instanceof Game) {
                mGameData = (Game) downloadable;
            }
        }
    }

    private void initView() {

        LinearLayout mainContainer = (LinearLayout) findViewById(ResourceUtil.getTypeId(
                mContext, "atm_detail_main_container"));
        mDownloadButton = (DownLoadButton) findViewById(ResourceUtil.getTypeId(
                mContext, "atm_detail_download_button"));
        mDetailContainer = this.getLayoutInflater().inflate(
                ResourceUtil.getTypeLayout(mContext, "atm_detail_tab"), null);

        // Shared by both branches; only the plain branch adds a top margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (mGameData != null && mGameData.isHasGift()) {
            final View detailAndGiftView = this.getLayoutInflater().inflate(
                    ResourceUtil.getTypeLayout(mContext, "atm_game_tab"), null);
            mViewPager = (ViewPager) detailAndGiftView.findViewById(ResourceUtil.getTypeId(
                    mContext, "atm_tab_view_pager"));
            mDetailTab = (TextView) detailAndGiftView.findViewById(ResourceUtil.getTypeId(
                    mContext, "atm_tab_1"));
            mDetailTab.setText("内容介绍");
            mGiftTab = (TextView) detailAndGiftView.findViewById(ResourceUtil.getTypeId(
                    mContext, "atm_tab_2"));
            mGiftTab.setText("专属礼包");
            
            // Highlights the detail tab before the pager exists, matching the initial page 0.
            changeSelected(true, detailAndGiftView);
            mViews = new ArrayList<View>();
            // The gift layout's download-or-open action is routed to this page's own download
            // button, so both paths share one download state.
            mGameGiftLayout = new GameGiftLayout(this,
                    new GameGiftLayout.DownloadOrOpenGame() {
                        
                        @Override
                        public void downloadOrOpren() {
                            if (mDownloadButton != null) {
                                mDownloadButton.openOrDownloadOrInstall();
                            } else {
                                SDKLogger.d(GameDetailActivity.class, "down load button is null");
                            }
                        }

                    });
            mViews.add(mDetailContainer);
            mViews.add(mGameGiftLayout);
            mViewPager.setAdapter(new TabPagerAdapter());
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab highlight in step when the user swipes between pages.
                    changeSelected(position == 0, detailAndGiftView);
                }
            });
            mViewPager.setCurrentItem(0);
            mDetailTab.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(0, true);
                    // Called directly as well because ViewPager does not fire onPageSelected when
                    // the tapped page is already current.
                    changeSelected(true, detailAndGiftView);
                }
            });
            mGiftTab.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(1, true);
                    changeSelected(false, 
                            detailAndGiftView);
                    // mGameData is non-null here since this branch requires it; logs event 801 for
                    // the game's ad id on each gift tab tap.
                    GameDataFetcher.notifyLog(mGameData.getAdId(), 801);
                }
            });
            mainContainer.addView(detailAndGiftView, lp);
        } else {
            // The plain layout has no tab strip above it, so a normal margin is added instead.
            lp.topMargin = this.getResources().getDimensionPixelSize(
                    ResourceUtil.getTypeDimen(this, "atm_margin_normal"));
            mainContainer.addView(mDetailContainer, lp);
        }
        GameHeaderLayout header = (GameHeaderLayout) this.findViewById(ResourceUtil.getTypeId(
                this, "atm_detail_header"));
        header.setTitle("游戏详情");
        // Runs after the container is attached; it also looks up the icon and name through the
        // activity, so the content view must already be set.
        showDetailTab();
    }
    
    /**
     * Section titles are set even without game data; the game fields, icon, screenshots, score
     * note and gifts are filled only when mGameData is non-null.
     */
    private void showDetailTab() {
        TextView gameAbstractTitle = (TextView) mDetailContainer.findViewById(ResourceUtil
                .getTypeId(mContext, "atm_game_detail_abstract_title"));
        gameAbstractTitle.setText("内容提要");
        
        TextView gameInfo = (TextView) mDetailContainer.findViewById(ResourceUtil
                .getTypeId(mContext, "atm_game_detail_info_title"));
        gameInfo.setText("信息");
        
        if (mGameData != null) {
            TextView gameAbstract = (TextView) mDetailContainer.findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_abstract"));
            gameAbstract.setText(mGameData.getDetail());

            TextView gameDeveloper = (TextView) mDetailContainer.findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_developer"));
            gameDeveloper.setText("开发商 : " + mGameData.getDeveloper());

            TextView gameUpdateTime = (TextView) mDetailContainer.findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_info_updatetime"));
            gameUpdateTime.setText("更　新 : " + mGameData.getUpdateTime());

            TextView gameVersion = (TextView) mDetailContainer.findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_info_version"));
            gameVersion.setText("版　本 : " + mGameData.getVersion());

            TextView gameSize = (TextView) mDetailContainer.findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_info_size"));
            gameSize.setText("大　小 : " + mGameData.getSize() + "MB");

            // Icon and name are found in the activity layout, not in the detail container.
            BasicImageView gameIcon = (BasicImageView) findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_icon"));
            TextView gameName = (TextView) findViewById(ResourceUtil
                    .getTypeId(mContext, "atm_game_detail_name"));
            LinearLayout mPreviewImage = (LinearLayout) mDetailContainer
                    .findViewById(ResourceUtil.getTypeId(mContext, "atm_detail_preview_image"));

            mDownloadButton.setGame(mGameData);
            gameIcon.loadRoundCornerByUrl(mGameData.getIcon());
            gameName.setText(mGameData.getTitle());
            
            showScoreIntroduce();
            
            // Each screenshot URL becomes a new image appended to the preview row with 12 px right
            // padding as a gap; a null or empty array adds nothing.
            String[] imageUrls = mGameData.getSnapshots();
            if (imageUrls != null && imageUrls.length > 0) {
                for (int i = 0; i < imageUrls.length; i++) {
                    BasicImageView image = new BasicImageView(mContext);
                    image.loadByUrl(imageUrls[i]);
                    image.setPadding(0, 0, 12, 0);
                    mPreviewImage.addView(image);
                }
            }
            
            // Same check that made initView create mGameGiftLayout, so the layout exists here.
            if (mGameData.isHasGift()) {
                getGiftInfo(mGameData.getAdId());
                mGameGiftLayout.setPackageName(mGameData.getPackageName());
            }
        }
    }
    
    /**
     * Fetches gifts in the background; any Throwable is logged and turned into null, and
     * onPostExecute hands the result, null included, to the gift layout on the UI thread.
     */
    private void getGiftInfo(String adId) {
        AsyncTask<String, Void, List<Gift>> asyncTask = new AsyncTask<String, Void, List<Gift>>() {

            @Override
            protected List<Gift> doInBackground(String... adId) {
                List<Gift> giftList = null;
                if (adId != null && adId.length > 0) {
                    try {
                        giftList = GameDataFetcher.fetchGifts(adId[0]);
                    } catch (Throwable t) {
                        SDKLogger.i(GameDetailActivity.class, "getGiftInfo httpUtils get data error: "
                                + t.getMessage());
                        giftList = null;
                    }
                }
                return giftList;
            }
            
            @Override
            protected void onPostExecute(List<Gift> giftList) {
                SDKLogger.i(GameDetailActivity.class, "set gifts");
                mGameGiftLayout.setGifts(giftList);
            }
        };
        asyncTask.execute(new String[]{adId});
    }

    /**
     * The selected tab gets the tab color and a visible underline, the other black text and an
     * INVISIBLE underline, which keeps its layout space; does nothing when the tabs were never
     * created.
     */
    private void changeSelected(boolean selectedDetail, View parent) {
        if (mDetailTab != null && mGiftTab != null) {
            if (selectedDetail) {
                mDetailTab.setTextColor(getResources().getColor(
                        ResourceUtil.getTypeColor(mContext, "atm_color_tab")));
                mGiftTab.setTextColor(getResources().getColor(
                        ResourceUtil.getTypeColor(mContext, "atm_color_black")));
                parent.findViewById(ResourceUtil.getTypeId(mContext,
                        "atm_underline_1")).setVisibility(View.VISIBLE);
                parent.findViewById(ResourceUtil.getTypeId(mContext,
                        "atm_underline_2")).setVisibility(View.INVISIBLE);
            } else {
                mDetailTab.setTextColor(getResources().getColor(
                        ResourceUtil.getTypeColor(mContext, "atm_color_black")));
                mGiftTab.setTextColor(getResources().getColor(
                        ResourceUtil.getTypeColor(mContext, "atm_color_tab")));
                parent.findViewById(ResourceUtil.getTypeId(mContext,
                        "atm_underline_1")).setVisibility(View.INVISIBLE);
                parent.findViewById(ResourceUtil.getTypeId(mContext,
                        "atm_underline_2")).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Shown only when the task is worth at least 1 and not yet done; otherwise the view keeps its
     * layout visibility.
     */
    private void showScoreIntroduce() {
        if (mGameData.getTaskScore() >= 1 && !mGameData.isTaskDone()) {
            TextView textview = (TextView) findViewById(ResourceUtil.getTypeId(
                    mContext, "atm_detail_score_introduce"));
            String splitCode = "{money}";
            String taskDetail = mGameData.getTaskDesc();
            String addScore = "+" + mGameData.getTaskReward() + Score.CURRENCY_NAME;
            if (StringUtil.isNotBlank(taskDetail) && StringUtil.isNotBlank(addScore)) {
                // index is where the first "{money}" starts; after replacement the reward text
                // begins at that same index, so the span covers it exactly.
                int index = taskDetail.indexOf(splitCode);
                if (index >= 0) {
                    String text = taskDetail.replace(splitCode, addScore);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    ForegroundColorSpan coinSpan = new ForegroundColorSpan(Color.parseColor("#F7352F"));
                    // E.g. desc "Play for {money}" with reward 50: index 9, addScore "+50" plus
                    // the currency name, span from 9 to 9 + 3 + name length; only the first
                    // placeholder gets colored.
                    builder.setSpan(coinSpan, index, addScore.length() + index,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    textview.setText(builder);
                } else {
                    textview.setText(taskDetail);
                }
                textview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * instantiateItem adds the stored view and returns it as the page key, so isViewFromObject's
     * identity check matches; destroyItem detaches the view but keeps it in mViews for reuse.
     */
    private class TabPagerAdapter extends PagerAdapter {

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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
}
