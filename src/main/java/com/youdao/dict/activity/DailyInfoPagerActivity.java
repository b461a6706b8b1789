/*
 * Shows a swipeable pager of daily feed items, each rendered by a fragment from DailySentAdapter,
 * with toolbar buttons for back, share and save. onCreate reads the launching intent and starts
 * GetContentTask, which builds a list of JSON items from one of three sources: a serialized
 * sub-list, the local home database filtered by type, or a network fetch by page id. Its
 * onPostExecute hands the list to the adapter, binds the pager and indicator, and jumps to the
 * item whose title matches the entry title. Page changes reach pageSelected, which updates the
 * shared fields enterId, dataVersion, pageStartTime and currentImageUrl that feed reading-time and
 * page-view statistics. onResume and onPause bracket analytics for the current fragment, and back
 * navigation first lets each cached web fragment consume the press.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.adapter.DailySentAdapter;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.fragment.DailySentFragment;
import com.youdao.dict.fragment.DailyWebFragment;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.tools.SerializableUtil;
import com.youdao.note.share.YNoteShareClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the adapter's primary-item listener and as DailySentFragment's swap handler, so
 * fragments call back into this activity.
 */
public class DailyInfoPagerActivity extends DictToolBarActivity implements View.OnClickListener,
        DailySentAdapter.SetPrimaryItemListener, DailySentFragment.onSwapHandlerListener {

    /**
     * Items backing the pager, indexed by page position in pageSelected; null until GetContentTask
     * finishes.
     */
    private ArrayList<JSONObject> data;

    private ViewPager mPager;

    private UnderlinePageIndicator mIndicator;

    private DailySentAdapter mAdapter;

    /**
     * Intent key for a serialized InfolineElement list; when it is present, the pager shows those
     * elements instead of database content.
     */
    public static final String SUB_LIST = "sub_list";

    private ImageButton mSaveView;

    private SharedPreferences prefs;

    /**
     * First entry of the selected item's "image" array, or empty when the item has none; only
     * pageSelected updates it.
     */
    private String currentImageUrl;

    private YNoteShareClient mYNoteShareClient;

    /**
     * Favorite state passed to the fragment's save(); it changes only through setIsFavorite.
     */
    private boolean mIsSave;

    private String enterTitle;
    /**
     * Id of the item being read; -1 means unknown, and in that case no reading-duration statistic
     * is sent.
     */
    private long enterId;
    private long dataVersion;
    /**
     * Holds the reading start timestamp, but is briefly overwritten with the elapsed duration just
     * before each timing statistic is sent.
     */
    private long pageStartTime;
    private String type;

    /**
     * When false, leaving this screen also starts MainActivity, so the user does not fall out of
     * the app.
     */
    private boolean hasPreActivity = false;
    private boolean noBottomAd = false;
    private boolean noMenu = false;

    // 设置该页面需要预加载的数量
    private static final int FRAGMENT_CACHE_LIMIT = 1;

    private String mUrl,mSumarry;
    private List<InfolineElement> mList;
    private InfolineElement mData;

    /**
     * Cleared on the first setPrimaryItem callback.
     */
    private boolean mIsFirstCreate = true;
    /**
     * Stays -1 until a page is recorded; pageSelected compares against it to avoid sending slide
     * statistics for a page that is already current.
     */
    private int mCurrentPageIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_daily_info;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The flag is read straight from the intent, so the layout decision does not depend on
        // whether onCreate has stored it yet.
        noBottomAd = getIntent().getBooleanExtra("no_bottom_ad", false);
        if (noBottomAd) {
            super.setContentView(layoutResID);
        } else {
            // Otherwise the layout is wrapped by InjectBottomAd; onResume, onPause and onDestroy
            // then refresh, cache and destroy that ad under the same flag.
            InjectBottomAd.setContentView(layoutResID, this);
        }
    }

    /**
     * Wires the navigation, share and save buttons to onClick; each lookup is null-checked, so
     * mSaveView stays null when the toolbar layout has no save button.
     */
    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        final View navigateView = getToolbar().findViewById(R.id.toolbar_navigation);
        if (navigateView != null) {
            navigateView.setOnClickListener(this);
        }
        final View shareView = getToolbar().findViewById(R.id.share);
        if (shareView != null) {
            shareView.setOnClickListener(this);
        }
        mSaveView = (ImageButton) getToolbar().findViewById(R.id.savetoynote);
        if (mSaveView != null) {
            mSaveView.setOnClickListener(this);
        }
    }

    /**
     * Records the favorite state used by the next save and swaps the star icon to match.
     */
    public void setIsFavorite(boolean isfavorite) {
        mIsSave = isfavorite;
        if (!isfavorite) {
            mSaveView.setImageResource(R.drawable.icon_sw_favorites);
        } else {
            mSaveView.setImageResource(R.drawable.icon_star05);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictApplication.getInstance().setAdPositoin(6);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        noBottomAd = getIntent().getBooleanExtra("no_bottom_ad", false);
        noMenu = getIntent().getBooleanExtra("no_menu",false);

        // Registers with DictActivityManager; onDestroy unregisters it.
        DictActivityManager.getInstance().onCreate(this);
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        // The listener goes on the indicator, which forwards the pager's page events once
        // onPostExecute calls setViewPager.
        mIndicator.setOnPageChangeListener(mPageChangeListener);

        mAdapter = new DailySentAdapter(getSupportFragmentManager());
        mAdapter.setPrimaryItemListener(this);
        mPager = (ViewPager) findViewById(R.id.pager);
        Intent intent = getIntent();
        hasPreActivity = intent.getBooleanExtra("hasPreActivity", false);
        setPushData(intent);

        // A data URI is treated as a deep link: its host is the page id, and type stays null, so
        // GetContentTask takes its network branch.
        Uri uri = intent.getData();
        if (uri != null) {
            String pageId = uri.getHost();
            if (pageId == null) {
                finish();
            }
            new GetContentTask(pageId, null).execute();
        } else {
            type = intent.getStringExtra("type");
            enterTitle = intent.getStringExtra("enterTitle");
            // If reading these extras throws, they fall back to -1 and 0, which turns off
            // reading-time statistics.
            try {
                enterId = intent.getLongExtra("id", -1);
                dataVersion = intent.getIntExtra("version", 0);
            } catch (Exception e) {
                enterId = -1;
                dataVersion = 0;
            }
            mUrl = intent.getStringExtra("url");
            mSumarry = intent.getStringExtra("summary");

            // With a sub-list, the task converts those elements instead of loading by type; mData,
            // when present, is later passed to Utils.addElementToJson together with whatever list
            // was loaded.
            mList = (List<InfolineElement>) SerializableUtil.getSerializableArrayExtra(intent, SUB_LIST);
            mData = (InfolineElement) intent.getSerializableExtra("data");
            if (mList != null) {
                GetContentTask task = new GetContentTask(null, type);
                task.setIsFromSubList(true);
                task.execute();
            } else {
                new GetContentTask(null, type).execute();
            }
        }
        // Uses the "typeName" extra as the title, otherwise the default string resource.
        String typeName = intent.getStringExtra("typeName");
        if (!TextUtils.isEmpty(typeName)) {
            setTitle(typeName);
        } else {
            setTitle(getString(R.string.see_the_world));
        }
    }

    /**
     * Returns false; the bottom ad on this screen is handled through InjectBottomAd in
     * setContentView and the lifecycle methods.
     */
    @Override
    protected boolean showBottomAd() {
        return false;
    }

    /**
     * A reused instance only repeats the push handling; the pager contents are not reloaded.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setPushData(intent);
    }

    /**
     * Creates the share client lazily, once; onDestroy releases it if it was created.
     */
    public YNoteShareClient getYNoteShareClient() {
        if (mYNoteShareClient == null) {
            mYNoteShareClient = YNoteShareClient.create(this, YNoteShareClient.DICT_USER_CODE);
        }
        return mYNoteShareClient;
    }

    /**
     * Copies the new action onto the activity's intent. For a push-launched daily it records click
     * and page-view statistics, then refreshes that item in the background when an infoId is
     * given.
     */
    private void setPushData(Intent intent) {
        getIntent().setAction(intent.getAction());
        YDDict.YDDaily pushDaily = (YDDict.YDDaily) intent.getSerializableExtra("pushDaily");
        String abtest = intent.getStringExtra("abtest");
        String infoId = intent.getStringExtra("infoId");
        if (pushDaily != null) {
            String pushFrom = intent.getStringExtra(PushMessageFactory.PushMessage.PUSH_FROM);
            Stats.doPushEventStatistics("push", "push_daily_click", null, pushDaily.sentence,
                    abtest, infoId, pushFrom);
            Stats.doPushEventStatistics("push", "push_recommendation_click",
                    PushManager.getPushFromWhere(), pushDaily.sentence, abtest, infoId, pushFrom);
            Stats.doSwPageViewStatistics(pushDaily.imgUrl, "push", infoId, null, null, 0);
            if (!TextUtils.isEmpty(infoId)) {
                new UpdateContentTask().execute(infoId);
            }
        }
    }

    public String getCurrentImageUrl() {
        return currentImageUrl;
    }

    @Override
    protected void onResume() {
        // Starts the reading timer, which endAnalytics or pageSelected later turns into a
        // duration.
        pageStartTime = System.currentTimeMillis();
        if (!noBottomAd)
            InjectBottomAd.refreshBottomAD(this);
        super.onResume();
        beginAnalytics();
    }

    @Override
    protected void onPause() {
        if (!noBottomAd)
            InjectBottomAd.cacheAD(this);
        super.onPause();
        endAnalytics();
    }


    /**
     * Returns null until onCreate creates the adapter; otherwise asks the adapter for the fragment
     * at the pager's current item, and callers null-check the result.
     */
    public Fragment getCurrentFragment() {
        return mAdapter == null ? null : mAdapter.getFragment(mPager.getCurrentItem());
    }

    /**
     * Passes every touch to the current DailySentFragment before normal dispatch; its return value
     * is ignored, so the fragment cannot consume the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Fragment curFragment = getCurrentFragment();
        if (curFragment instanceof DailySentFragment) {
            ((DailySentFragment) curFragment).dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns 2 * FRAGMENT_CACHE_LIMIT + 1 = 3 slots for positions current-1, current and
     * current+1, matching the pager's offscreen limit. On page 0 it asks for -1, 0 and 1; whatever
     * the adapter returns is stored as is, and callers skip null entries.
     */
    public Fragment[] getAllAvailableFragments() {
        final Fragment[] fragments = null == mAdapter ? null : new Fragment[FRAGMENT_CACHE_LIMIT * 2
                + 1];
        if (null != fragments) {
            final int begin = mPager.getCurrentItem() - 1;
            for (int i = 0; i <= FRAGMENT_CACHE_LIMIT * 2; ++i) {
                fragments[i] = mAdapter.getFragment(begin + i);
            }
        }
        return fragments;
    }

    private void beginAnalytics() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            DictAnalytics.onResume(currentFragment);
        }
    }

    /**
     * Turns pageStartTime into elapsed milliseconds; for example, resumed at 10000 and paused at
     * 25000 gives 15000, recorded against enterId and dataVersion. It then reports the current
     * fragment's item fields to DictAnalytics.
     */
    private void endAnalytics() {
        if (enterId != -1) {
            pageStartTime = System.currentTimeMillis() - pageStartTime;
            Stats.doTimingStatistics("read_infoline_duration", pageStartTime, String.valueOf(enterId), String.valueOf(dataVersion));
        }
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof DailyWebFragment) {
            JSONObject data = ((DailyWebFragment) currentFragment).getData();
            if (data != null) {
                JSONObject args = new JSONObject();
                // A JSONException from put is swallowed, so whatever keys were already added are
                // still reported.
                try {

                    String style = data.optString("style");
                    args.put("style", style);
                    String infoid = data.optString("id");
                    args.put("infoId", infoid);
                    String title = data.optString("title");
                    args.put("title", title);

                    JSONArray keywords = data.optJSONArray("keywords");
                    String keywordsString = Stats.getMultiValue("keyword", keywords);
                    args.put("keywords", keywordsString);

                    long channelId = data.optLong("channelId");
                    args.put("channel", channelId);
                    String media = data.optString("media");
                    args.put("media", media);
                } catch (JSONException e) {
                    // do nothing
                }
                DictAnalytics.onPause(currentFragment, args);
            }
        } else if (currentFragment instanceof DailySentFragment) {
            // The DailySentFragment item's fields map onto the same argument keys as the web
            // branch.
            YDDict.YDDaily data = ((DailySentFragment) currentFragment).getData();
            if (data != null) {
                JSONObject args = new JSONObject();
                try {

                    args.put("style", data.style);
                    args.put("infoId", data.id);
                    args.put("title", data.sentence);

                    args.put("keywords", data.keywords);

                    args.put("channel", data.channelId);
                    args.put("media", data.media);
                } catch (JSONException e) {
                    // do nothing
                }
                DictAnalytics.onPause(currentFragment, args);
            }
        }
    }

    @Override
    protected void onStop() {
        // QuickQueryService is closed every time the activity stops.
        QuickQueryService.close(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the activity, destroys the share client if it was created, and destroys the
        // injected ad unless it was turned off.
        DictActivityManager.getInstance().onDestroy(this);
        if (mYNoteShareClient != null) {
            mYNoteShareClient.destroy();
        }
        if (!noBottomAd)
            InjectBottomAd.destroy(this);
        super.onDestroy();
    }


    /**
     * Back presses and the toolbar navigation button both go through tryToFinish(false).
     */
    @Override
    public void onBackPressed() {
        tryToFinish(false);
    }

    /**
     * With isExitDirect false, every cached web fragment, including off-screen ones, gets
     * onBackPressed, but only a press handled by the current fragment keeps the activity open.
     * With isExitDirect true, web fragments only stop their audio. Unless kept open, it starts
     * MainActivity when no previous activity exists and then finishes.
     */
    private void tryToFinish(boolean isExitDirect) {
        boolean directReturn = false;
        final Fragment[] fragments = getAllAvailableFragments();
        if (null != fragments) {
            for (final Fragment fragment : fragments) {
                if (null != fragment) {
                    if (!isExitDirect) {
                        final DailyWebFragment currentDailyWebPage = (fragment instanceof DailyWebFragment) ? (DailyWebFragment) fragment
                                : null;
                        if (null != currentDailyWebPage) {
                            final boolean isHandle = currentDailyWebPage.onBackPressed();
                            if (isHandle && fragment == getCurrentFragment()) {
                                directReturn = true;
                            }
                        }
                    } else {
                        final DailyWebFragment currentDailyWebPage = (fragment instanceof DailyWebFragment) ? (DailyWebFragment) fragment
                                : null;
                        if (null != currentDailyWebPage) {
                            currentDailyWebPage.stopAudio();
                        }
                    }
                }
            }
        }

        if (!directReturn) {
            if (!hasPreActivity) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation: {
                onBackPressed();
                break;
            }
            case R.id.share: {
                share();
                break;
            }
            // Saves first, then records a statistic with the current fragment's pid, style and
            // original url.
            case R.id.savetoynote: {
                save();
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof DailySentFragment) {
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "sw_savetonate")
                            .put("infoid", ((DailySentFragment) fragment).getPid())
                            .put("style", ((DailySentFragment) fragment).getStyle())
                            .put("url", ((DailySentFragment) fragment).getOriginalUrl())
                            .build());
                } else if (fragment instanceof DailyWebFragment) {
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "sw_savetonate")
                            .put("infoid", ((DailyWebFragment) fragment).getPid())
                            .put("style", ((DailyWebFragment) fragment).getStyle())
                            .put("url", ((DailyWebFragment) fragment).getOriginalUrl())
                            .build());
                }
                break;
            }
        }
    }

    private void share() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DailySentFragment) {
            ((DailySentFragment) fragment).share();
        } else if (fragment instanceof DailyWebFragment) {
            ((DailyWebFragment) fragment).requestShare();
        }
    }

    /**
     * Requires login; a logged-out user gets a toast and LoginActivity, and nothing is saved.
     * Otherwise the current favorite state is handed to the fragment's save.
     */
    private void save() {

        if (!User.getInstance().isLogin()) {
            DictToast.show(this, R.string.login_first);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DailySentFragment) {
            ((DailySentFragment) fragment).save(mIsSave);
        } else if (fragment instanceof DailyWebFragment) {
            ((DailyWebFragment) fragment).save(mIsSave);
        }
    }

    @Override
    protected boolean isHasTransJS() {
        return true;
    }

    /**
     * Picks its source in this order: the serialized sub-list, then database items for a type,
     * then a network fetch for a page id. If none applies, it returns null.
     */
    class GetContentTask extends UserTask<Void, Void, ArrayList<JSONObject>> {
        private String pageId = null;
        private String type = null;
        private boolean isFromSubList = false;

        public GetContentTask(String pageId, String type) {
            this.pageId = pageId;
            this.type = type;
        }

        public void setIsFromSubList(boolean b) {
            this.isFromSubList = b;
        }

        @Override
        public ArrayList<JSONObject> doInBackground(Void... values) {
            ArrayList<JSONObject> data = null;
            if (isFromSubList) {
                if (mList != null) {

                    ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();

                    // Each element is serialized with Gson and re-parsed into an org.json object;
                    // an element that fails to parse is logged and skipped, so the result can be
                    // shorter than mList.
                    Gson gson = new Gson();
                    for (InfolineElement element : mList) {

                        JSONObject cURRENT_JSON = null;
                        try {

                            String toJson = gson.toJson(element);

                            cURRENT_JSON = new JSONObject(toJson);
                        } catch (JSONException e) {
                            YLog.e(this, e.toString());
                        }
                        if (cURRENT_JSON != null) {
                            jsonObjects.add(cURRENT_JSON);
                        }

                    }
                    data = jsonObjects;
                }

            } else {
                // Loads the database rows for the type, then appends items from the cached
                // "topJson" preference whose style equals the type. For example, with type "x" and
                // stored styles "a" and "x", one item is appended. Any exception leaves just the
                // database items.
                if (type != null) {
                    data =
                            HomeDatabaseStore.getInstance(DailyInfoPagerActivity.this).getJSONByType(
                                    type);
                    try {
                        String topJsonPrefer = prefs.getString("topJson", null);
                        if (topJsonPrefer != null) {
                            JSONArray topJson = new JSONArray(topJsonPrefer);
                            if (topJson != null && topJson.length() > 0) {

                                for (int i = 0; i < topJson.length(); i++) {
                                    JSONObject topObject = topJson.optJSONObject(i);
                                    if (topObject.optString("style").equals(type)) {
                                        data.add(topObject);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //nothing to do
                    }
                } else if (pageId != null) {
                    // Fetches with caching disabled and keeps only the first element of the array
                    // under the first key the response yields; any failure leaves an empty list.
                    data = new ArrayList<JSONObject>();
                    String url =
                            DictSetting.INDEX_URL + "&client=mobile&id=" + pageId
                                    + "&auto=true&update=first&apiversion=2";
                    try {
                        final byte[] raw =
                                new HttpBase(HttpBase.CacheType.DISABLE).getRaw(url);
                        JSONObject rawJson = new JSONObject(new String(raw));
                        Iterator<String> iterator = rawJson.keys();
                        if (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray array = rawJson.optJSONArray(key);
                            if (array.length() > 0) {
                                JSONObject json = array.getJSONObject(0);
                                data.add(json);
                            }
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
            return data;
        }

        @Override
        public void onPostExecute(ArrayList<JSONObject> result) {
            // A null result becomes an empty list, so the adapter and indicator are still set up.
            if (result == null) {
                result = new ArrayList<JSONObject>();
            }

            Utils.addElementToJson(result, mData);

            data = result;
            mAdapter.setData(result);
            mPager.setAdapter(mAdapter);
            // Keeps one page cached on each side, which getAllAvailableFragments mirrors.
            mPager.setOffscreenPageLimit(FRAGMENT_CACHE_LIMIT);
            mIndicator.setViewPager(mPager);
            mIndicator.notifyDataSetChanged();

            // The indicator is shown only when there is more than one page.
            if (mAdapter.getCount() > 1) {
                mIndicator.setFades(false);
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
            // Selects the first item whose "title" equals enterTitle. mCurrentPageIndex is set
            // before setCurrentItem, so if that triggers pageSelected, no slide statistics are
            // sent for this jump.
            if (enterTitle != null) {
                for (int i = 0; i < result.size(); i++) {
                    if (enterTitle.equals(result.get(i).opt("title"))) {
                        mCurrentPageIndex = i;
                        mPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fetches one item by id with client=push and stores the first element under the response's
     * first key in HomeDatabaseStore. It returns a YDDaily, or null on failure; onPostExecute
     * ignores the result, so the database write is the only effect.
     */
    class UpdateContentTask extends UserTask<String, Void, YDDict.YDDaily>{

        @Override
        public YDDict.YDDaily doInBackground(String[] values) {
            String url=new YDUrl.Builder(DictSetting.INDEX_URL).addParam("client", "push")
                    .addEncodedParam("id", values[0])
                    .build().toUrlString(true);
            try {
                byte[] raw = new HttpBase(HttpBase.CacheType.DISABLE).getRaw(url);
                JSONObject object = new JSONObject(new String(raw));
                Iterator<String> keys = object.keys();
                if (keys.hasNext()) {
                    String key=keys.next();
                    JSONArray array = object.optJSONArray(key);
                    if (array.length() > 0) {
                        JSONObject tmp = array.getJSONObject(0);
                        HomeDatabaseStore.getInstance(DailyInfoPagerActivity.this)
                                .putData(tmp.optLong("id"), key, tmp.optString("style"), tmp.toString(), true);
                        return new YDDict.YDDaily(tmp);
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            return null;
        }

        @Override
        public void onPostExecute(YDDict.YDDaily r) {
            
        }
    }

    /**
     * Before the adapter exists, only the index is stored. Otherwise slide statistics are sent
     * only when both the position and the item id differ from the current ones. The previous
     * reading time is then closed, and enterId, dataVersion, the index and the image url move to
     * the new item.
     */
    private void pageSelected(final int position) {
        if (mAdapter == null) {

            mCurrentPageIndex = position;

        } else if (data != null && data.get(position) != null) {

            if (position != mCurrentPageIndex &&
                    enterId != data.get(position).optLong("id")) {

                JSONObject json = data.get(position);
                JSONArray keywords = json.optJSONArray("keywords");
                String keywordsString = Stats.getMultiValue("keyword", keywords);
                String media = json.optString("media");
                long channelId = json.optLong("channelId");
                Stats.doEventNewStatistics("index", "index_detail", type, "slide", json.optString("id"), json.optString("version"), media, keywordsString, channelId, null);
                Stats.doOnlineEventNewStatistics("index", "online_index_detail", type, "slide", json.optString("id"), json.optString("version"), media, keywordsString, channelId, null);

                Fragment fragment = getCurrentFragment();
                if (fragment != null) {
                    long pageId = json.optLong("id");
                    if (fragment instanceof DailySentFragment) {
                        Stats.doSwPageViewStatistics(((DailySentFragment) fragment).getOriginalUrl(), ((DailySentFragment) fragment).getStyle(), pageId + "", media, keywordsString, channelId);
                    } else if (fragment instanceof DailyWebFragment) {
                        Stats.doSwPageViewStatistics(((DailyWebFragment) fragment).getOriginalUrl(), ((DailyWebFragment) fragment).getStyle(), pageId + "", media, keywordsString, channelId);
                    }
                }
            }

            // For example, a page started at 1000 and swiped away at 4000 records 3000 ms for the
            // previous enterId; the timer then restarts for the new page.
            if (enterId != -1) {
                pageStartTime = System.currentTimeMillis() - pageStartTime;
                Stats.doTimingStatistics("read_infoline_duration", pageStartTime, String.valueOf(enterId), String.valueOf(dataVersion));

            }
            pageStartTime = System.currentTimeMillis();

            enterId = data.get(position).optLong("id");
            dataVersion = data.get(position).optLong("version");
            mCurrentPageIndex = position;

            JSONArray array = data.get(position).optJSONArray("image");
            // Takes the first image, or an empty string when the item has no "image" array.
            currentImageUrl = array != null ? array.optString(0) : "";
        }

    }

    /**
     * Only clears the first-create flag; the container and object are not used.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (mIsFirstCreate){
            mIsFirstCreate = false;
        }
    }

    /**
     * Reports false to DailySentFragment's swap-up callback.
     */
    @Override
    public boolean hasHandleSwapUp() {
        return false;
    }
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            pageSelected(position);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Fixed identifier string for this activity.
     */
    @Override
    public String getControllerId() {
        return "DailyInfoPagerActivity";
    }
}
