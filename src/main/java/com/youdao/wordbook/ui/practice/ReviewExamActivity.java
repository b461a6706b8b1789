/*
 * Runs a flash-card review of wordbook entries, showing the words in a card stack in groups of at
 * most 30. The word list comes from the launching intent or saved state. When neither provides
 * one, it is loaded in the background from WordbookDataStore by tag, and reviewNextGroup then
 * gives the adapter one slice per group. The remember and forget buttons act on the adapter and
 * advance the stack, and taps closer than 400 ms apart are dropped. When remembering leaves the
 * adapter empty, a group-finished or day-finished panel replaces the card area, and the
 * auto-pronounce flag is kept in PreferenceSetting and mirrored to the adapter and toolbar toggle.
 */
package com.youdao.wordbook.ui.practice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.tools.NumericConvertUtils;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.wordbook.adapter.ReviewExamAdapter;
import com.youdao.wordbook.ui.WordListActivity;
import com.youdao.wordbook.ui.pref.WordbookCollectionSettingActivity;
import com.youdao.wordbook.widget.CheckImageView;
import com.youdao.wordbook.widget.ReviewExamStackView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 生词复习，刷卡
 */
public class ReviewExamActivity extends DictToolBarActivity implements View.OnClickListener {

    @ViewId(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewId(R.id.toolbar_voice)
    private CheckImageView mToolbarVoice;
    @ViewId(R.id.card_stack)
    private ReviewExamStackView mCardStackView;
    
    @ViewId(R.id.done_number)
    private TextView mDoneNum;
    @ViewId(R.id.undo_number)
    private TextView mUndoNum;
    @ViewId(R.id.today_number)
    private TextView mTodayNum;
    @ViewId(R.id.group_hint)
    private TextView mGroupHint;
    
    @ViewId(R.id.review_content_view_group)
    private ViewGroup mContent;
    @ViewId(R.id.group_finish_view_group)
    private ViewGroup mGroupFinish;
    @ViewId(R.id.today_finish_view_group)
    private ViewGroup mTodayFinish;

    private ReviewExamAdapter mAdapter;

    /**
     * Stays null until words arrive from the intent, saved state or the background load; every
     * group slice is taken from this list.
     */
    private ArrayList<String> mWords = null;
    private String mTag;
    private String mFrom;
    /**
     * Index of the group now on screen; -1 means none yet, so the first reviewNextGroup call moves
     * it to 0.
     */
    private int mPageIndex = -1;
    private final int MAX_PAGE_SIZE = 30;
    /**
     * Time in milliseconds of the last accepted card switch; starting at 0 lets the first tap
     * through.
     */
    long mLastCardSwitchTime = 0;
    final long MIN_CARD_SWITCH_TIME = 400;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_review_exam;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent, so a recreated activity keeps the word
        // list it already had instead of reloading it. The entrance statistic is sent only on a
        // fresh launch. mPageIndex is not saved, so a recreated activity starts again at the first
        // group.
        if (savedInstanceState != null) {
            mTag = savedInstanceState.getString("tag");
            mWords = savedInstanceState.getStringArrayList("words");
            mFrom = savedInstanceState.getString("from");
        } else {
            mTag = getIntent().getStringExtra("tag");
            mWords = getIntent().getStringArrayListExtra("words");
            mFrom = getIntent().getStringExtra("from");
            Stats.doEntranceEventStatistics("wordbook", "wordbook_review", mFrom);
        }
    }

    @Override
    protected void onInitControls() {
        initToolbar();
        setStatusBarColor(R.color.wb_card_bg);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        findViewById(R.id.toolbar_setting).setOnClickListener(this);
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.remember).setOnClickListener(this);
        findViewById(R.id.continue_review).setOnClickListener(this);
        findViewById(R.id.finish_review).setOnClickListener(this);
        mToolbarVoice.setOnClickListener(this);
    }

    @Override
    protected void onInit() {
        mAdapter = new ReviewExamAdapter(this);
        // Reads the stored auto-pronounce flag into the adapter and toolbar, so it has to come
        // after the adapter is created.
        updateSettings();
        mCardStackView.setAdapter(mAdapter);
        mCardStackView.setDataBinder(mAdapter);

        // A list exists here only after startReview with words or after restoring saved state; a
        // tag launch leaves it null, and the list is then fetched off the main thread.
        if (mWords == null) {
            new UserTask<Void, Void, ArrayList<String>>() {
                @Override
                public ArrayList<String> doInBackground(final Void... params) {
                    List<String> list = WordbookDataStore.getInstance().getNeedToRemList(mTag);
                    return new ArrayList<String>(list);
                }

                @Override
                public void onPostExecute(final ArrayList<String> result) {
                    mWords = result;
                    // Resets to -1 so that reviewNextGroup lands on group 0 of the loaded list.
                    mPageIndex = -1;
                    reviewNextGroup();
                }
            }.execute();
        } else {
            reviewNextGroup();
        }
        // The inflated day-finished layout becomes the card stack's empty view.
        mCardStackView.setEmptyView(getLayoutInflater().inflate(R.layout.view_review_exam_today_finish, null));
    }

    private void addDebugData(){
        mWords = new ArrayList<String>();
        String[] test = {"apple", "boy", "cat", "dog", "egg", "front", "go", "high", "ill", "jacket",
                        "kill", "lost", "man", "name", "observe", "port", "quick", "raise", "slow", "type",
                        "user","valid","wrong","xframe","year","zoo"};
        for (int i=0; i<3; i++) {
            Collections.addAll(mWords, test);
        }
    }

    private void  reviewNextGroup(){

        // Worked example with 70 words: group 0 takes 0 to 30 and group 1 takes 30 to 60. For
        // group 2, end is 90, which is not below 70, so it takes 60 to 70. An empty list gives
        // start 0 and an empty slice.
        mPageIndex++;
        int end = (mPageIndex + 1) * MAX_PAGE_SIZE;
        int start =  mPageIndex * MAX_PAGE_SIZE;
        if (end < mWords.size()) {
            mAdapter.setData(mWords.subList(start, end));
        } else {
            mAdapter.setData(mWords.subList(start,  mWords.size()));
        }
        // The next-section event is skipped for the first group, so only continuations are
        // counted.
        if (mPageIndex != 0) {
            Stats.doEventStatistics("wordbook", "wordbook_review_next_section", null);
        }
    }

    private boolean hasNextGroup(){
        // True while words remain past the current group. With 70 words it checks 60 < 70 after
        // group 1 and is true, then checks 90 < 70 after group 2 and is false.
        return (mPageIndex + 1) * MAX_PAGE_SIZE < mWords.size();
    }

    private void showGroupFinishView(){
        // The hint shows the 1-based group number, converted by NumericConvertUtils.toChinese.
        mGroupHint.setText(getString(R.string.review_group_hint, NumericConvertUtils.toChinese(mPageIndex + 1)));
        // Every completed group counts as a full 30, so with 70 words after group 0 the done count
        // reads 30 and the remaining count reads 40.
        mDoneNum.setText(String.valueOf((mPageIndex + 1) * MAX_PAGE_SIZE));
        // Shows what is left of the word list after the groups done so far.
        mUndoNum.setText(String.valueOf(mWords.size() - (mPageIndex + 1) * MAX_PAGE_SIZE));
        mContent.setVisibility(View.GONE);
        mGroupFinish.setVisibility(View.VISIBLE);
        mTodayFinish.setVisibility(View.GONE);
    }

    private void showTodayFinishView(){
        mTodayNum.setText(String.valueOf(mWords.size()));
        mContent.setVisibility(View.GONE);
        mGroupFinish.setVisibility(View.GONE);
        mTodayFinish.setVisibility(View.VISIBLE);
    }

    private void showContentView(){
        mContent.setVisibility(View.VISIBLE);
        mGroupFinish.setVisibility(View.GONE);
        mTodayFinish.setVisibility(View.GONE);
    }

    private void forgetWord(){
        if(switchable()){
            mAdapter.forget();
            // The stack only advances, exiting left, while more than one card remains; with a
            // single card left, forget is still applied but no switch is shown.
            if(mAdapter.getCount() > 1){
                mCardStackView.setAnimExitLeft(true);
                mCardStackView.showNext();
            }
        }
    }

    private void rememberWord(){
        if(switchable()) {
            mAdapter.remember();
            // A zero count ends the group, and hasNextGroup then picks between the group-finished
            // panel and the day-finished panel.
            if (mAdapter.getCount() > 0) {
                mCardStackView.setAnimExitLeft(false);
                mCardStackView.showNext();
            } else if (hasNextGroup()) {
                showGroupFinishView();
            } else {
                showTodayFinishView();
            }
        }
    }

    /** 两次切卡间隔不足 MIN_CARD_SWITCH_TIME 时忽略 */
    private boolean switchable(){
        final long curTime = System.currentTimeMillis();
        // Example: taps at 1000 and 1300 ms are 300 apart, so the second is ignored and the stamp
        // stays 1000. A tap at 1500 is 500 apart and is accepted. Rejected taps never move the
        // stamp.
        if (curTime - mLastCardSwitchTime > MIN_CARD_SWITCH_TIME) {
            mLastCardSwitchTime = curTime;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation:
            case R.id.finish_review:
                onBackPressed();
                break;
            case R.id.toolbar_setting:
                gotoSettings();
                break;
            case R.id.toolbar_voice:
                // The check state read here becomes the new auto-pronounce setting, which is saved
                // and applied to the adapter.
                final boolean auto = mToolbarVoice.isChecked();
                setAutoPronounce(auto);
                break;
            case R.id.forget:
                forgetWord();
                break;
            case R.id.remember:
                rememberWord();
                break;
            case R.id.continue_review:
                // Loads the next slice into the adapter before the card area replaces the
                // group-finished panel.
                reviewNextGroup();
                showContentView();
                break;

        }
    }

    /**
     * 按生词本标签开始复习生词
     *
     * @param context
     *            起始Activity
     * @param tag
     *            生词本标签
     * @param from
     *            入口来源，通知栏进入时为"push"
     */
    public static void startReview(final Context context, final String tag, final String from) {
        // Leaves the words extra unset, so onInit loads the list for this tag from
        // WordbookDataStore.
        final Intent i = new Intent(context, ReviewExamActivity.class);
        i.putExtra("tag", tag);
        i.putExtra("from", from);
        context.startActivity(i);
    }

    /**
     * 按给定生词列表开始复习生词
     *
     * @param context
     *            起始Activity
     * @param words
     *            生词列表
     * @param from
     *            入口来源，通知栏进入时为"push"
     */
    public static void startReview(final Context context, final ArrayList<String> words, final String from) {
        final Intent intent = new Intent(context, ReviewExamActivity.class);
        // Supplies the list directly, so no tag is set and no background load happens.
        intent.putStringArrayListExtra("words", words);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tag", mTag);
        // Storing the list lets onReadIntent restore it, so onInit skips the background query
        // after recreation.
        outState.putStringArrayList("words", mWords);
        outState.putString("from", mFrom);
    }

    private void gotoSettings() {
        WordbookCollectionSettingActivity.goToWordbookSettingActivity(this, "_setting_key", 0);
        Stats.doEntranceEventStatistics("wordbook", "wordbook_quick_set", "review");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after finishing. When the review was opened from a push
        // entrance, the word list screen is started next and is also marked as coming from push.
        overridePendingTransition(0, R.anim.slide_out_from_top);
        if ("push".equals(mFrom)) {
            final Intent intent = new Intent(this, WordListActivity.class);
            intent.putExtra("from", "push");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the auto-pronounce flag on return, since the settings screen opened by
        // gotoSettings can change it.
        updateSettings();
    }

    private void updateSettings() {
        final boolean autoPronounce = PreferenceSetting.getInstance().getBoolean("note_auto_pronounce");
        mAdapter.setAutoPronounce(autoPronounce);
        mToolbarVoice.setChecked(autoPronounce);
    }

    private void setAutoPronounce(final boolean auto) {
        final int resId = auto ? R.string.card_study_toast_auto_sound_on : R.string.card_study_toast_auto_sound_off;
        // The toast confirms the new state before it is saved to PreferenceSetting, logged and
        // applied to the adapter.
        SingleToast.show(this, resId, Toast.LENGTH_SHORT);

        PreferenceSetting.getInstance().putBoolean("note_auto_pronounce", auto);
        Stats.doEntranceEventStatistics("wordbook", "wordbook_pronounce_auto", "review", auto ? "on" : "off");
        mAdapter.setAutoPronounce(auto);
    }

}
