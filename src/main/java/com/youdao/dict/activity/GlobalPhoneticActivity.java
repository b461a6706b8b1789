/*
 * Fetches pronunciation data for a word and shows it as a list under a header with the headword,
 * source language and recording count, plus a footer logo that opens an external site. onCreate
 * sets up a custom toolbar, reads the word, builds header and footer, then runs
 * GlobalPhoneticInfoTask, which downloads and parses JSON off the main thread into the volatile
 * globalPhoneticInfo field. Its onPostExecute then fills the views, leaves the screen, or shows a
 * retry panel. The toolbar's mode icon opens a map screen with the same data, whose result either
 * closes this screen or triggers a refetch. Time on screen is measured from onResume and reported
 * when leaving by back or through the map screen.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.PhoneticBaseActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.adapter.GlobalPhoneticAdapter;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.GlobalPhoneticCountryItem;
import com.youdao.dict.model.GlobalPhoneticInfo;
import com.youdao.dict.model.GlobalPhoneticItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 全球发音列表
 *
 */
public class GlobalPhoneticActivity extends PhoneticBaseActivity implements View.OnClickListener {
    /**
     * Boolean extra read from the map screen's result; when true this screen closes as well.
     */
    public static final String PHONETIC_BACK_KEY = "back_query";
    /**
     * Extra carrying the word to look up; readIntent reads it.
     */
    public static final String PHONETIC_WORD_KEY = "word_key";
    /**
     * Request base; the task appends the word URL-encoded as UTF-8.
     */
    public static final String PHONETIC_INFO_URL = DictSetting.INDEX_MAIN_URL +"mvoice?method=getInfo&word=";
    /**
     * Id given to the footer logo so onClick can tell it apart from the toolbar views.
     */
    private static final int FORVO_LAYOUT_ID = 1;
    /**
     * Request code for the map screen, checked in onActivityResult.
     */
    private static final int PHONETIC_MAP_CODE = 0;
    public static final String FORVO_URL = "http://zh.forvo.com";

    private ListView resultListView = null;
    private LinearLayout errorLayout = null;
    private View headView = null;
    private TextView wordTextView = null;
    private TextView sourceTextView = null;
    private TextView phoneticNumTextView = null;
    private ImageView modelView = null;

    private GlobalPhoneticAdapter globalPhoneticAdapter = null;
    /**
     * Written by the background task and read on the main thread, so it is volatile for visibility
     * across threads; the task never resets it to null.
     */
    private volatile GlobalPhoneticInfo globalPhoneticInfo = null;
    private String queryWord = null;
    /**
     * Reset on every onResume; doPageViewStatistics reports the time elapsed since then.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictActivityManager.getInstance().onCreate(this);

        InjectBottomAd.setContentView(R.layout.dict_global_phonetic_activity, this);

        ActionBar actionbar = getSupportActionBar();
        // Without an action bar modelView stays null, which is why showError and hideError check
        // it.
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.dict_global_phonetic_bar);
            modelView = (ImageView) actionbar.getCustomView().findViewById(R.id.im_swich_mode);
            modelView.setOnClickListener(this);
            actionbar.getCustomView().findViewById(R.id.lv_back).setOnClickListener(this);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The custom view's parent is cast to Toolbar so its insets can be zeroed and its
            // background colored.
            View parent = (View) actionbar.getCustomView().getParent();
            Toolbar toolbar = (Toolbar) parent;
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setBackgroundColor(getResources().getColor(R.color.title_black));
        }

        // The word must be read and the views found before fetchContent, because onPostExecute
        // writes into those views and the task needs the word.
        readIntent();
        findViews();
        fetchContent();
    }

    private void readIntent() {
        queryWord = getIntent().getStringExtra(PHONETIC_WORD_KEY);
    }

    private void findViews() {
        resultListView = (ListView) findViewById(R.id.phonetic_result);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        headView = getLayoutInflater().inflate(R.layout.dict_global_phonetic_head, null);
        wordTextView = (TextView) headView.findViewById(R.id.word);
        sourceTextView = (TextView) headView.findViewById(R.id.source);
        phoneticNumTextView = (TextView) headView.findViewById(R.id.phonetic_country_num);

        // Header and footer are added before any adapter is set on the list.
        resultListView.addHeaderView(headView);
        ImageView forvoImageView = new ImageView(this);
        forvoImageView.setId(FORVO_LAYOUT_ID);
        forvoImageView.setOnClickListener(this);
        forvoImageView.setImageResource(R.drawable.logo_forvo);
        resultListView.addFooterView(forvoImageView);
    }

    private void fetchContent() {
        // 展示loadingView，并获取数据
        showRefreshingView();
        GlobalPhoneticInfoTask globalPhoneticInfoTask = new GlobalPhoneticInfoTask();
        globalPhoneticInfoTask.execute(queryWord);
    }

    /**
     * Shows the source line only when the source is not "english" (case-insensitive) and some
     * item's lang equals it exactly; with several matches the last one's Chinese name wins, and
     * with none the line is left unchanged.
     */
    private void setLanguageSource() {
        if(globalPhoneticInfo != null && !globalPhoneticInfo.getSource().equalsIgnoreCase("english")) {
            List<GlobalPhoneticItem> globalPhoneticItems = globalPhoneticInfo.getPhoneticItems();
            for (GlobalPhoneticItem globalPhoneticItem : globalPhoneticItems) {
                if(globalPhoneticInfo.getSource().equals(globalPhoneticItem.getLang())) {
                    sourceTextView.setVisibility(View.VISIBLE);
                    sourceTextView.setText(String.format(
                            getResources().getString(R.string.phonetic_source),
                            globalPhoneticItem.getLangZH()));
                }
            }
        }
    }

    private void setPhoneticInfo() {
        hideError();
        setLanguageSource();
        wordTextView.setText(globalPhoneticInfo.getHeadword());
        SpannableString spannableString = new SpannableString(String.format(getResources()
                .getString(R.string.phonetic_num_tip), globalPhoneticInfo.getTotal()));
        // Colors indices 1 up to 1 plus the digit count of the total: for a total of 125 the end
        // index is 4, covering characters 1 to 3.
        spannableString.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.text_green)),
                        1,
                        String.valueOf(globalPhoneticInfo.getTotal()).length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneticNumTextView.setText(spannableString);
        // A new adapter is built on each successful load, so a refetch replaces the earlier list.
        globalPhoneticAdapter = new GlobalPhoneticAdapter(
                                                this,
                                                globalPhoneticInfo.getPhoneticItems(),
                                                queryWord,
                                                globalPhoneticInfo.isNeedUnfold());
        resultListView.setAdapter(globalPhoneticAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InjectBottomAd.refreshBottomAD(this);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // Reports time on screen before the activity starts finishing.
        doPageViewStatistics();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        InjectBottomAd.cacheAD(this);
    }

    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        InjectBottomAd.destroy(this);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the map screen is handled; a back request reports time and closes
        // this screen, any other OK result refetches, and every other result is ignored.
        if (requestCode == PHONETIC_MAP_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data && data.getBooleanExtra(PHONETIC_BACK_KEY, false)){
                doPageViewStatistics();
                finish();
                return;
            }
            fetchContent();
        }
    }

    @Override
    public void showVoteView(TextView vote, TextView voteNum, int num, boolean isVoteClick) {
        if (vote != null && isVoteClick) {
            vote.setEnabled(false);
            vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_endorse_disable, 0, 0, 0);
            vote.setTextColor(getResources().getColor(R.color.lightgray));
        }
        voteNum.setText(String.valueOf(num));
    }

    @Override
    public void showOpposeView(TextView oppose, boolean isOpposeClick) {
        // Greys and disables the oppose button only after a click; a null button is skipped.
        if (oppose != null && isOpposeClick) {
            oppose.setEnabled(false);
            oppose.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_oppose_disable, 0, 0, 0);
            oppose.setTextColor(getResources().getColor(R.color.lightgray));
        }
    }

    @Override
    public void excuteVoteTask(String word, String lang, GlobalPhoneticCountryItem info, int type) {
        // Runs the base class's VoteTask for the given word, language, item and type.
        VoteTask voteTask = new PhoneticBaseActivity.VoteTask(word, lang, info, type);
        voteTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case FORVO_LAYOUT_ID:
            UrlUtils.openUrl(this, FORVO_URL);
            break;
        case R.id.lv_back:
            onBackPressed();
            break;
        case R.id.im_swich_mode:
            if (globalPhoneticInfo != null) {
                Intent intent = new Intent(this, GlobalMapModeActivity.class);
                intent.putExtra("phonetic_info", globalPhoneticInfo);
                startActivityForResult(intent, PHONETIC_MAP_CODE);
                Stats.doEventStatistics("phonetic", "phonetic_list_switch_click", null);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Takes the word as its first argument; a missing or empty word skips the request entirely.
     * Any exception from encoding, fetching or parsing is logged and swallowed, so in every such
     * case the field keeps its previous value.
     */
    private class GlobalPhoneticInfoTask extends UserTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... queryWord) {
            if(queryWord.length >= 1 && !TextUtils.isEmpty(queryWord[0])) {
                try {
                    YDUrl ydUrl = new YDUrl.Builder(PHONETIC_INFO_URL + URLEncoder.encode(queryWord[0], "utf-8")).build();
                    String url = ydUrl.toUrlString(true);
                    // The response cache is disabled, so each fetch goes to the network.
                    HttpBase httpBase = new HttpBase(HttpBase.CacheType.DISABLE);
                    byte[] content = httpBase.getRaw(url);
                    // The raw bytes are decoded with the platform default charset before parsing.
                    JSONObject json = new JSONObject(new String(content));
                    if(json != null) {
                        GlobalPhoneticInfo info = new GlobalPhoneticInfo();
                        info.setDataFromJSON(json);
                        // Assigned only after parsing completes, so a partly filled object is
                        // never published to the main thread.
                        globalPhoneticInfo = info;
                    }
                } catch (Exception e) {
                    YLog.d(this, "GlobalPhoneticInfoTask error with message : " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            hideRefreshingView();
            if(globalPhoneticInfo != null) {
                if (globalPhoneticInfo.isContainAttributes()) {
                    setPhoneticInfo();
                } else {
                    onBackPressed();
                }
            } else {
                showError();
            }
        }
    }

    /**
     * Hides the mode icon and sets a retry listener each time; retry runs the full fetch again.
     */
    protected void showError() {
        if (modelView != null) {
            modelView.setVisibility(View.GONE);
        }
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    fetchContent();
                }
            });
    }

    protected void hideError() {
        if (modelView != null) {
            modelView.setVisibility(View.VISIBLE);
        }
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the startTime set at the latest onResume, so time spent paused in another screen is not
     * counted.
     */
    private void doPageViewStatistics() {
        Stats.doPageViewStatistics("phonetic_function_time", "list",
                null, null, System.currentTimeMillis() - startTime);
    }

    @Override
    public String getControllerId() {
        return GlobalPhoneticActivity.class.getSimpleName();
    }
}
