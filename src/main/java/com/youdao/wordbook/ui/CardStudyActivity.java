/*
 * Shows a tagged wordbook's words as vertically paged flash cards, with one trailing "study again"
 * page. loadWords asks CardAction for words, and showCardFragment takes a word list and puts it,
 * in loaded or shuffled order, into the pager adapter. Toolbar toggles write into the CardOptions
 * singleton and then reorder or reload. Auto play uses a Timer whose ticks go through MainHandler
 * to scroll the pager. Each selected page can pronounce its word and schedule a delayed flip, and
 * auto play stops at the last word card. The current position is saved per mode and tag, and
 * restored by scrollToLastTimePos.
 */
package com.youdao.wordbook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.VerticalViewPager;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.wordbook.action.CardAction;
import com.youdao.wordbook.model.CardOptions;
import com.youdao.wordbook.model.CardWordModel;
import com.youdao.wordbook.model.LastPosModel;
import com.youdao.wordbook.ui.pref.WordbookCollectionSettingActivity;
import com.youdao.wordbook.widget.CheckImageView;
import com.youdao.wordbook.widget.StudyAgainFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CardStudyActivity extends DictToolBarActivity implements ICardStudyUI, StudyAgainFragment.OnStudyAgainFragmentListener, View.OnClickListener, CardFragment.ICardFragmentListener {
    /**
     * Request codes checked in onActivityResult; either one resyncs the toolbar toggles before the
     * words are reloaded.
     */
    public static final int REQUEST_CODE_SETTING = 0;
    public static final int REQUEST_CODE_LINK_QUERY = 1;

    /**
     * Message kinds handled by MainHandler; MSG_AUTO_FLIP carries the page position in obj.
     */
    private static final int MSG_SCROLL_TO_NEXT = 0;
    private static final int MSG_AUTO_FLIP = 1;

    private VerticalViewPager mCardViewPager;
    /**
     * Created in onInit; it carries the Timer's ticks, which run on the Timer's own thread, and
     * the delayed flip messages over to the thread that created it.
     */
    private MainHandler mMainHanlder;
    /**
     * Non-null only while auto play's paging timer runs; stopAutoPlay cancels it and clears it.
     */
    private Timer mTimer;

    /**
     * Set only when a mode-0 (all words) load arrives; the adapter uses it as the study-again page
     * id in remembered-only mode.
     */
    private int mTotalCnt = 0; // 总共多少张卡片
    /**
     * Tag read from the intent; it scopes loading, the remember count and the saved positions.
     */
    private String mTag = null;
    /**
     * Sort order read from preferences in loadWords, "spell ASC" when the preference is empty.
     */
    private String mOrder = "";
    /**
     * Keeps the loaded order even in random mode, where the adapter holds a shuffled copy;
     * changeToNormalMode restores the pages from this list.
     */
    private List<CardWordModel> mWords; // 当前已加载的单词列表

    @ViewId(R.id.toolbar_exit)
    ImageView mToolBarExit;
    /**
     * The checked states of play, random, voice and mark are read in onClick and copied into
     * CardOptions.
     */
    @ViewId(R.id.toolbar_play)
    CheckImageView mToolBarPlay;
    @ViewId(R.id.toolbar_random)
    CheckImageView mToolBarRandom;
    @ViewId(R.id.toolbar_voice)
    CheckImageView mToolBarVoice;
    @ViewId(R.id.toolbar_mark)
    CheckImageView mToolBarMark;
    @ViewId(R.id.toolbar_setting)
    ImageView mToolBarSetting;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_card_study;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState){
        Intent intent = getIntent();
        mTag = intent.getStringExtra(Params.TAG);
        // Consumed once by showWord, which clears it whether or not the word is found.
        mWordToShow = intent.getStringExtra(Params.WORD);
    }

    @Override
    protected void onInitControls() {
        mToolBarSetting.setOnClickListener(this);
        mToolBarPlay.setOnClickListener(this);
        mToolBarExit.setOnClickListener(this);
        mToolBarRandom.setOnClickListener(this);
        mToolBarVoice.setOnClickListener(this);
        mToolBarMark.setOnClickListener(this);
        // Play, random and voice stay disabled until showCardFragment re-enables them according to
        // the list size.
        enableToolBar(0);
        mCardViewPager = (VerticalViewPager) findViewById(R.id.viewpager_card);
        // Keeps up to four pages on each side attached, so neighbouring card fragments stay in the
        // fragment manager for tag lookups.
        mCardViewPager.setOffscreenPageLimit(4);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mCardViewPager.setAdapter(mAdapter);
        // Each page selection, whether from a swipe, a timer tick or setCurrentItem, runs
        // doOnPagedSelected.
        mCardViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                doOnPagedSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setStatusBarColor(R.color.wb_card_bg);
    }

    @Override
    protected void onInit() {
        // Each session starts in the all-words mode; the mark toggle switches to remembered-only
        // later.
        CardOptions.getInstance().setOnlyRem(false);
        updateUiBySetting();
        mWords = new ArrayList<CardWordModel>();
        mMainHanlder = new MainHandler(this);
        mCardAction = new CardAction(this);
        // Must come after mCardAction is created, because it queries the remember count through
        // it; loadWords also needs it.
        updateUiByRemCnt();
        loadWords();
    }

    /**
     * Dispatches the two message kinds to the activity behind its weak reference, and drops them
     * once that reference is cleared.
     */
    private class MainHandler extends Handler {
        private WeakReference<CardStudyActivity> mRef;

        public MainHandler(CardStudyActivity activity) {
            mRef = new WeakReference<CardStudyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRef.get() == null) {
                return;
            }
            switch (msg.what) {
            case MSG_SCROLL_TO_NEXT:
                mRef.get().scrollToNext();
                break;
            case MSG_AUTO_FLIP:
                // The boxed position set by doOnPagedSelected.
                int pos = (Integer) msg.obj;

                mRef.get().autoFlipCard(pos);
                break;

            default:
                break;
            }

        }
    }

    private ViewPagerAdapter mAdapter;
    private String mWordToShow;
    private CardAction mCardAction = null;

    /**
     * Pages are one card per word plus one trailing study-again page. Because getItemPosition
     * returns POSITION_NONE, each notifyDataSetChanged re-instantiates every page, and
     * instantiateItem swaps in a fresh fragment when a cached one is of the wrong kind.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        private FragmentManager fragmentManager;
        private List<CardWordModel> words = new ArrayList<CardWordModel>();
        private static final int ITEM_TYPE_NONE = -1;
        private static final int ITEM_TYPE_CARD_STUDY = 0;
        private static final int ITEM_TYPE_STUDY_AGAIN = 1;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses the fragment cached under this item id's tag. After the list
            // shrinks, that fragment may be of the other type: with 3 words, positions 0–2 are
            // cards and 3 is study-again; remove one word and position 2 becomes study-again while
            // its cached fragment is a CardFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // 缓存的fragment类型与当前位置需要的类型不一致时，手动替换
            if (getItemType(position) == ITEM_TYPE_CARD_STUDY) {
                // A reused card only needs its model refreshed, which also resets its index and
                // total.
                if (fragment instanceof CardFragment) {
                    ((CardFragment) fragment).updateData(getModel(position));
                } else {
                    fragment = addFragmentManual(container, position, fragment);
                }
            } else if (getItemType(position) == ITEM_TYPE_STUDY_AGAIN) {
                if (!(fragment instanceof StudyAgainFragment)) {
                    fragment = addFragmentManual(container, position, fragment);
                }
            } else {
                // Positions outside the page range get no fragment.
                fragment = null;
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (getItemType(position) == ITEM_TYPE_CARD_STUDY) {
                fragment = CardFragment.newInstance(getModel(position));
                ((CardFragment) fragment).setListener(CardStudyActivity.this);
            } else if (getItemType(position) == ITEM_TYPE_STUDY_AGAIN) {
                fragment = new StudyAgainFragment();
                ((StudyAgainFragment) fragment).setListener(CardStudyActivity.this);
            } else {
                fragment = null;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Example: 5 words give 6 pages, the last one being study-again; 0 words give 0 pages
            // and no study-again page.
            return words.size() > 0 ? words.size() + 1 : words.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces notifyDataSetChanged to destroy and re-create every page, so reordered or
            // removed words never leave stale cards.
            return POSITION_NONE;
        }

        /**
         * Builds the same tag format that FragmentPagerAdapter uses, so getFragment can find pager
         * fragments by position.
         */
        public String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        /**
         * In one transaction, detaches the stale fragment and adds the new one to the pager
         * container under the same tag, so tag lookups keep finding this position's fragment.
         */
        private Fragment addFragmentManual(ViewGroup container, int position, Fragment old) {
            Fragment fragment = getItem(position);
            String tag = old.getTag();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.detach(old);
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commit();
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            long id = super.getItemId(position);
            // In remembered-only mode the study-again page's id is the full-mode count rather than
            // its position. Example: 10 words overall and 3 remembered give pages 0–3, and page 3
            // gets id 10.
            if (CardOptions.getInstance().isOnlyRem() && (position == getCount() - 1 )) {
                return mTotalCnt;
            }
            return id;
        }

        public Fragment getFragment(int position) {
            // Returns null past the last page; the lookup tag is built from the position itself.
            if (position >= getCount()) {
                return null;
            }
            String tag = makeFragmentName(mCardViewPager.getId(), position);
            FragmentManager fm = getSupportFragmentManager();
            return fm.findFragmentByTag(tag);
        }

        private CardWordModel getModel(int position) {
            // Writes into the shared model: index is 1-based and total is the word count. Example:
            // position 0 of 5 words gives index 1 and total 5.
            CardWordModel wordModel = words.get(position);
            wordModel.setIndex(position + 1);
            wordModel.setTotal(getCount() - 1);
            return wordModel;
        }

        public String getWord(int pos) {
            // “再学一遍”页没有对应的单词
            if (pos < 0 || pos >= words.size()) {
                // Returns an empty string for the study-again page or any out-of-range position.
                return "";
            }
            return words.get(pos).getWord();
        }

        /**
         * Linear search for the first exact match; returns -1 when the word is null or absent.
         */
        public int getPos(String word) {
            if (words == null || word == null) {
                return -1;
            }
            for (int i = 0; i < words.size(); i++) {
                if (word.equals(words.get(i).getWord())) {
                    return i;
                }
            }
            return -1;
        }

        public void setData(List<CardWordModel> data) {
            // Null or empty input leaves the previous list and pages unchanged.
            if (data == null || data.size() < 1) {
                return;
            }

            words.clear();
            words.addAll(data);
            notifyDataSetChanged();
        }

        public void remove(int position) {
            // Only word positions, up to getCount()-2, are removable; the study-again position is
            // ignored. Example: 4 words give count 5, so positions 0–3 can be removed.
            if (position <= getCount() - 2) {
                words.remove(position);

                notifyDataSetChanged();
            }
        }

        public List<CardWordModel> getData() {
            return words;
        }

        private int getItemType(int position) {
            if (getCount() == 0) {
                return ITEM_TYPE_NONE;
            } else if (position < getCount() - 1) {
                return ITEM_TYPE_CARD_STUDY;
            } else if (position == getCount() - 1) {
                return ITEM_TYPE_STUDY_AGAIN;
            } else {
                return ITEM_TYPE_NONE;
            }
        }
    }

    private Toast mToast = null;

    private void loadWords() {
        String order = PreferenceSetting.getInstance().getString("collection_sort_method");
        if (TextUtils.isEmpty(order)) {
            order = "spell ASC";
        }
        mOrder = order;
        mCardAction.onLoadWords(mTag, mOrder, getCurrentMode());
    }

    @Override
    public void onStudyAgainClick() {
        // Setting the same adapter again rebuilds all pages, and the pager starts over at the
        // first card.
        showToast(R.string.alert_card_study_again);
        mCardViewPager.setAdapter(mAdapter);
        CardOptions.getInstance().setCurrentPage(0);
    }

    @Override
    public void onRemPlanChange(int pos, String word, boolean removed) {
        // The mark toggle's visibility is refreshed on every change; only in remembered-only mode
        // is a removed word also dropped from the pages and from CardAction's random order.
        updateUiByRemCnt();
        if (removed && CardOptions.getInstance().isOnlyRem()) {
            // 记录移除前的卡片个数
            int cnt = mAdapter.getCount();
            mAdapter.remove(pos);
            // If the removed card was the last word card, moves to the previous one. Example: cnt
            // 5 (4 words), removing pos 3 leaves the study-again page at 3, so the pager goes to
            // 2.
            if (pos == cnt - 2) {
                int newIndex = pos - 1;
                if (newIndex >= 0) {
                    mCardViewPager.setCurrentItem(newIndex);
                }
            }
            mCardAction.updateOnlyRemRandomIndex(pos, word);
        }
    }

    @Override
    public void onUnCenterFragmentClick(int unCenterPos) {
        int currPos = mCardViewPager.getCurrentItem();
        // Only a tap on a directly neighbouring page scrolls to it; taps on the current page or on
        // pages farther away are ignored.
        if (unCenterPos != currPos && Math.abs(currPos - unCenterPos) == 1) {
            mCardViewPager.setCurrentItem(unCenterPos, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result reloads; the two known request codes also resync the voice and
        // random toggles first.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SETTING || requestCode == REQUEST_CODE_LINK_QUERY) {
                updateUiBySetting();
            }
            loadWords();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolbar_exit:
            onBackPressed();
            break;

        case R.id.toolbar_setting:
            WordbookCollectionSettingActivity.goToWordbookSettingActivity(this, "_setting_key", 0);
            Stats.doEntranceEventStatistics("wordbook","wordbook_quick_set","card");
            break;
        case R.id.toolbar_play:
            // The flag is stored before autoPlay runs, because autoPlay checks it; turning play
            // off stops the timer and any pending flip without touching the toggle.
            CardOptions.getInstance().setAutoPlay(mToolBarPlay.isChecked());
            int resId;
            if (mToolBarPlay.isChecked()) {
                resId = R.string.card_study_toast_auto_play_on;
            } else {
                resId = R.string.card_study_toast_auto_play_off;
            }
            showToast(resId);
            if (CardOptions.getInstance().isAutoPlay()) {
                autoPlay();

                Stats.doEventStatistics("wordbook", "wordbook_card_play", null);
            } else {
                stopAutoPlay(false);

                Stats.doEventStatistics("wordbook", "wordbook_card_pause", null);
            }
            break;
        case R.id.toolbar_random:
            int resId2;
            if (mToolBarRandom.isChecked()) {
                resId2 = R.string.card_study_toast_random_on;
            } else {
                resId2 = R.string.card_study_toast_random_off;
            }
            showToast(resId2);
            int mode = getCurrentMode();
            // 保存上一次的位置
            saveLastPos();
            CardOptions.getInstance().setIsRandom(mToolBarRandom.isChecked(), mode);
            if (CardOptions.getInstance().isRandom(mode)) {
                changeToRandomMode();
                Stats.doEventStatistics("wordbook", "wordbook_card_random", "on");
            } else {
                changeToNormalMode();
                Stats.doEventStatistics("wordbook", "wordbook_card_random", "off");
            }
            break;
        case R.id.toolbar_voice:
            int resId3;
            if (mToolBarVoice.isChecked()) {
                resId3 = R.string.card_study_toast_auto_sound_on;
            } else {
                resId3 = R.string.card_study_toast_auto_sound_off;
            }
            showToast(resId3);
            CardOptions.getInstance().setAutoSound(mToolBarVoice.isChecked());
            break;
        case R.id.toolbar_mark:
            showToast(mToolBarMark.isChecked() ? R.string.card_study_toast_change_to_rem
                    : R.string.card_study_toast_change_to_all);
            // The position is saved under the old mode before switching; the reload after
            // setOnlyRem fetches the other mode's list and restores that mode's saved position.
            saveLastPos();
            CardOptions.getInstance().setOnlyRem(mToolBarMark.isChecked());
            updateUiByRemCnt();
            updateUiBySetting();
            loadWords();
            break;
        }
    }

    public void showToast(int resId) {
        DictToast.show(getApplicationContext(), resId);
    }

    /**
     * Play and voice need at least one word; random needs at least two to shuffle. The mark toggle
     * is not affected.
     */
    private void enableToolBar(int size) {
        mToolBarPlay.setEnabled(size >= 1);
        mToolBarRandom.setEnabled(size > 1);
        mToolBarVoice.setEnabled(size >= 1);
    }

    /**
     * 自动播放
     */
    private void autoPlay() {
        // Runs only with the flag on and a word card current. stopAutoPlay clears the flag, so it
        // is set back right after.
        if (CardOptions.getInstance().isAutoPlay() && isCanAutoPlay()) {
            // 停止所有
            stopAutoPlay(false);
            // 需要再次设置回TRUE
            CardOptions.getInstance().setAutoPlay(true);
            // 如果是最后一页则不启动定时器,否则启动定时自动翻页
            if (mCardViewPager.getCurrentItem() != mAdapter.getCount() - 2) {
                // Position count-2 is the last word card, where paging has nowhere to go. The
                // first tick comes after one period, then one every period.
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on its own thread, so the scroll is handed to the handler
                        // instead of moving the pager directly.
                        mMainHanlder.obtainMessage(MSG_SCROLL_TO_NEXT).sendToTarget();
                    }
                }, CardOptions.getInstance().getPeriod(), CardOptions.getInstance().getPeriod());
            }

            // 立即播放发音与自动翻转
            int currPos = mCardViewPager.getCurrentItem();
            // The current page fires no selection event, so its pronounce and flip are triggered
            // by hand.
            doOnPagedSelected(currPos);
        }
    }

    /**
     * Pronounces when auto sound is on. Under auto play, it replaces any pending flip with one for
     * this position after getEachModeShowTime. It always records the current page.
     */
    private void doOnPagedSelected(int position) {
        if (CardOptions.getInstance().isAutoSound()) { // 卡片自动读
            autoPronounce(position);
        }
        if (CardOptions.getInstance().isAutoPlay()) { // 卡片自动翻页的同时自动翻转
            // Drops the earlier page's pending flip, so only the newest selected page flips.
            mMainHanlder.removeMessages(MSG_AUTO_FLIP);
            Message msg = mMainHanlder.obtainMessage(MSG_AUTO_FLIP, position);
            mMainHanlder.sendMessageDelayed(msg, CardOptions.getInstance()
                    .getEachModeShowTime());
        }
        CardOptions.getInstance().setCurrentPage(position);
    }

    private void autoPronounce(int position) {
        Fragment fragment = mAdapter.getFragment(position);
        if (fragment != null && fragment instanceof CardFragment) {
            ((CardFragment)fragment).pronounce();
        }
    }

    private void pronounceAfterPrepared(int position) {
        Fragment fragment = mAdapter.getFragment(position);
        if (fragment != null && fragment instanceof CardFragment) {
            ((CardFragment)fragment).pronounceAfterPrepared();
        }
    }

    private void autoFlipCard(int position) {
        Fragment fragment = mAdapter.getFragment(position);
        if (fragment != null && fragment instanceof CardFragment) {
            ((CardFragment)fragment).autoFlip();
        }
        checkAutoPlayNeedStop(position);
    }

    private void checkAutoPlayNeedStop(int position) {
        // At the last word card the flip is already under way, so auto play stops without
        // cancelling the animation and unchecks the play toggle.
        if (position == mAdapter.getCount() - 2 && CardOptions.getInstance().isAutoPlay()) {
            stopAutoPlay(true, false);
        }
    }

    public void scrollToNext() {
        mCardViewPager.scrollToNext();
    }

    /**
     * 是否可以进行自动播放，条件是没到达最后一页
     *
     * @return 可以返回true，否则返回false
     */
    private boolean isCanAutoPlay() {
        // Needs at least one word, and the current page must not be study-again. Example: 3 words
        // give count 4, so positions 0–2 allow auto play and 3 does not.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            return mCardViewPager.getCurrentItem() <= mAdapter.getCount() - 2;
        } else {
            return false;
        }
    }

    /**
     * 停止自动播放
     */
    private void stopAutoPlay(boolean changeUi) {
        // Stops auto play and also cancels any flip, pending or running.
        stopAutoPlay(changeUi, true);
    }

    private void stopAutoPlay(boolean changeUi, boolean cancelAnim) {
        // Pending ticks are dropped, so no queued scroll moves the pager after stopping.
        mMainHanlder.removeMessages(MSG_SCROLL_TO_NEXT);
        if (cancelAnim) {
            mMainHanlder.removeMessages(MSG_AUTO_FLIP);
            int position = mCardViewPager.getCurrentItem();
            Fragment fragment = mAdapter.getFragment(position);
            if (fragment != null && fragment instanceof CardFragment) {
                ((CardFragment) fragment).cancelFlipAnim();
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // mToolBarPlay按钮为null的时候不恢复未播放状态
        if (changeUi && mToolBarPlay != null) {
            if(mToolBarPlay.isChecked()) {
                mToolBarPlay.setChecked(false);
            }
        }

        // Always clears the flag; callers that keep auto play on must set it again, as autoPlay
        // does.
        CardOptions.getInstance().setAutoPlay(false);
    }

    /**
     * 切换为随机播放模式
     */
    private void changeToRandomMode() {
        // Nothing to shuffle without loaded words.
        if (mWords == null || mWords.size() < 1) {
            return;
        }
        // Shuffles the loaded list, jumps to the first card and stores position 0 with an empty
        // word as the random-order position.
        List<CardWordModel> randomWords = mCardAction.createRandomWords(mWords, getCurrentMode());
        mAdapter.setData(randomWords);
        mCardViewPager.setCurrentItem(0, false);
        CardOptions.getInstance().setLastPos(getCurrentMode(), true, 0, "", mTag);
    }

    /**
     * 切换为正常播放模式
     */
    private void changeToNormalMode() {
        if (mWords != null) {
            // Restores the loaded order, then returns to the saved normal-order position.
            mAdapter.setData(mWords);
            scrollToLastTimePos();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 保存上一次学习的位置
        saveLastPos();
        // Losing focus also stops auto play and unchecks the play toggle.
        if (!hasFocus && CardOptions.getInstance().isAutoPlay()) {
            stopAutoPlay(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation; the card screen slides out toward the top.
        overridePendingTransition(0, R.anim.slide_out_from_top);
    }

    /**
     * 显示卡片
     *
     * @param words 加载到的单词
     * @param loadMode
     *            0.正常加载，1.加载需要记忆的单词
     * @param keepLastPos
     *            加载新的数据后，是否需要保持之前由用户设置的位置
     */
    @Override
    public void showCardFragment(List<CardWordModel> words, int loadMode, boolean keepLastPos) {
        // On an empty result the toggles are disabled, but the adapter keeps its previous pages
        // because nothing new is set.
        if (words == null || words.size() < 1) {
            Toast.makeText(getApplicationContext(), "没有查询到单词", Toast.LENGTH_SHORT).show();
            enableToolBar(0);
            return;
        }

        enableToolBar(words.size());
        boolean isRandom = CardOptions.getInstance().isRandom(loadMode);
        mWords = words;
        // 在正常的加载条件下才记录卡片总数
        if (loadMode == 0) {
            mTotalCnt = mWords.size();
        }
        boolean keepLastPosError = false;
        if (!isRandom) {
            mAdapter.setData(mWords);
        } else {
            List<CardWordModel> randomWords = new ArrayList<CardWordModel>();
            // Tries the saved random order for this mode; when none is usable, a fresh shuffle is
            // made and keepLastPosError forces a start from the first card.
            if (keepLastPos) {
                randomWords = mCardAction.getLocalRandomWords(words, loadMode);

                // 本地没有可用的随机顺序时重新生成
                if (randomWords == null) {
                    keepLastPosError = true;
                    randomWords = mCardAction.createRandomWords(words, loadMode);
                }

            } else {
                randomWords = mCardAction.createRandomWords(words, loadMode);
            }
            mAdapter.setData(randomWords);
        }
        // A requested word that is found has its position stored by showWord, and that position is
        // then restored. Otherwise the pager starts at 0 when keepLastPos is false or the saved
        // random order was missing; in every other case the saved position is restored.
        if (!showWord() && (!keepLastPos || keepLastPosError)) {
            mCardViewPager.setCurrentItem(0, true);
            CardOptions.getInstance().setCurrentPage(0);
        } else {
            scrollToLastTimePos();
        }

    }

    /**
     * Consumes the requested word once. When it is found, its position is stored as the last
     * position so that scrollToLastTimePos lands there.
     */
    private boolean showWord() {
        if (!TextUtils.isEmpty(mWordToShow)) {
            int pos = mAdapter.getPos(mWordToShow);
            mWordToShow = null;
            if (pos != -1) {
                saveLastPos(pos);
                return true;
            }
        }
        return false;
    }

    /**
     * The random toggle follows the flag of the current mode, because random is stored separately
     * per mode.
     */
    private void updateUiBySetting() {
        boolean autoSound = CardOptions.getInstance().isAutoSound();
        mToolBarVoice.setChecked(autoSound);
        boolean isRandom = CardOptions.getInstance().isRandom(getCurrentMode());
        mToolBarRandom.setChecked(isRandom);
    }

    /**
     * 更新复习选框的状态
     */
    private void updateUiByRemCnt() {
        int remCnt = mCardAction.getRemCntByTag(mTag);
        // Visibility only changes in mode 0; in remembered-only mode the toggle stays as it is, so
        // the user can switch back.
        if (getCurrentMode() == 0) {
            if (remCnt <= 0) {
                mToolBarMark.setVisibility(View.INVISIBLE);
            } else {
                mToolBarMark.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveLastPos() {
        // 如果没有卡片，则不能保存当前位置
        if (mAdapter.getCount() == 0) {
            return;
        }
        saveLastPos(mCardViewPager.getCurrentItem());
    }

    private void saveLastPos(int pos) {
        boolean random = CardOptions.getInstance().isRandom(getCurrentMode());
        String word = mAdapter.getWord(pos);
        // The word is empty when the position is the study-again page.
        CardOptions.getInstance().setLastPos(getCurrentMode(), random, pos, word, mTag);
    }

    private void scrollToLastTimePos() {
        // 逻辑：先通过TAG找，如果找到了位置，然后判断这个位置和单词对不对，不对则在整个队列中查找，找到了则设置，否则则取0；
        // 如果第一步没有找到，则取0
        int realPos = 0;
        // The lookup uses the current mode's random flag, so the normal and shuffled orders keep
        // separate positions.
        LastPosModel pos = CardOptions.getInstance().getLastPos(getCurrentMode(), isRandom(), mTag);
        String lastWord;
        int lastPos;
        if (pos == null) {
            realPos = 0;
        } else {
            lastWord = pos.getWord();
            lastPos = pos.getPos();
            // The saved position is trusted only if it is a word card still holding the saved
            // word; otherwise the word is searched for, with 0 as fallback. Example: "apple" saved
            // at 5 but now at 3 gives 3.
            if (lastPos >= mAdapter.getCount() - 1 || !TextUtils.equals(lastWord, mAdapter.getWord(lastPos))) {
                List<CardWordModel> words = mAdapter.getData();
                for (int i = 0; i < words.size(); i++) {
                    if (TextUtils.equals(words.get(i).getWord(), lastWord)) {
                        realPos = i;
                        break;
                    }
                }
            } else {
                realPos = lastPos;
            }
        }
        mCardViewPager.setCurrentItem(realPos, true);
        if (CardOptions.getInstance().isAutoSound()) {
            // The card at the target position may not be ready yet, so the pronunciation waits
            // until it is prepared.
            pronounceAfterPrepared(realPos);
        }
    }

    private int getCurrentMode() {
        // 1 is remembered-only mode, 0 the all-words mode; it selects the saved positions and
        // random flags.
        return CardOptions.getInstance().isOnlyRem() ? 1 : 0;
    }

    private boolean isRandom() {
        boolean random = CardOptions.getInstance().isRandom(getCurrentMode());
        return random;
    }

    /**
     * Intent extra keys read in onReadIntent: the wordbook tag and an optional word to open at.
     */
    public static class Params {
        public static final String TAG = "tag";
        public static final String WORD = "word";
    }
}
