/*
 * Shows one wordbook card as a page: the CardWordModel passed through the arguments names a word,
 * queryNotes asks QueryService for its local dictionary entry, and gotRenderEvent hands the result
 * to doAfterQuery, which caches it in mDictEntity and fills CardWordView. mDictEntity stays null
 * until a result arrives, and the mark, more and pending-pronounce paths all wait on it.
 * Bottom-bar taps add the word to or remove it from the review plan, open practice or open the
 * full definition. A tap on the card flips it only when its index matches the shared current page
 * in CardOptions; otherwise the listener is told so the pager can move.
 */
package com.youdao.wordbook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictLinkQueryActivity;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.CardWordView;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.wordbook.model.CardOptions;
import com.youdao.wordbook.model.CardWordModel;
import com.youdao.wordbook.ui.practice.PracticeActivity;
import com.youdao.wordbook.widget.CardContainer;
import com.youdao.wordbook.widget.CheckImageView;

import java.util.ArrayList;
import java.util.List;

public class CardFragment extends DictBaseFragment implements View.OnClickListener,
        QueryEventHandler, CardWordView.ICardWordViewCallback, CardContainer.ICardContainerCallback {

    /**
     * Bundle key that newInstance writes the card word under and onCreate reads it back from.
     */
    private static final String WORD = "_word";
    private static final int FLIP_ROTATE_ANIM_LAST = 300;

    @ViewId(R.id.bottom_bar_mark)
    CheckImageView mMarkBtn;
    @ViewId(R.id.bottom_bar_middle)
    CheckImageView mMiddleBtn;
    @ViewId(R.id.bottom_bar_more)
    ImageView mMoreBtn;

    CardWordView mWordView;
    CardContainer mCardContainer;

    /**
     * Its index is 1-based: with index 3 and total 10 the indicator reads "3 / 10", while the page
     * checks and listener calls use 2.
     */
    private CardWordModel mCardWord;
    /**
     * Null means no query result yet; updateData resets it to null whenever the card word changes.
     */
    private YDLocalDictEntity mDictEntity;
    /**
     * Kept so gotRenderEvent can match responses by identity and drop those for requests that were
     * since replaced.
     */
    private DictRequest mRequest = null;

    private ICardFragmentListener mListener;

    /**
     * Set when pronunciation is asked for before the entry has loaded; doAfterQuery clears it and
     * pronounces once.
     */
    boolean mPronounceAfterPrepared = false;

    /**
     * A null word leaves the bundle empty, so mCardWord stays null and updateUI does nothing until
     * updateData supplies a word.
     */
    public static CardFragment newInstance(CardWordModel word) {
        CardFragment fragment = new CardFragment();
        Bundle bundle = new Bundle();
        if (word != null) {
            bundle.putSerializable(WORD, word);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mCardWord = (CardWordModel) arguments.getSerializable(WORD);
        }
    }

    public void setListener(ICardFragmentListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card, container, false);

        mWordView = (CardWordView) v.findViewById(R.id.word_view);
        mWordView.setCallback(this);

        mCardContainer = (CardContainer) v.findViewById(R.id.card_container);
        mCardContainer.setCallback(this);

        return v;
    }

    /**
     * Each field is restored only while it is still null, so a word already read from the
     * arguments in onCreate wins over the saved one.
     */
    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (mDictEntity == null) {
                mDictEntity = (YDLocalDictEntity) savedInstanceState
                        .getSerializable("mDictEntity");
            }

            if (mCardWord == null) {
                mCardWord = (CardWordModel) savedInstanceState
                        .getSerializable("mCardWord");
            }
        }
    }

    /**
     * The keys here must match those read back in onReadBundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDictEntity != null) {
            outState.putSerializable("mDictEntity", mDictEntity);
        }

        if (mCardWord != null) {
            outState.putSerializable("mCardWord", mCardWord);
        }
    }

    @Override
    protected void onInitControls() {
        updateUiBySetting();

        mMoreBtn.setOnClickListener(this);
        mMarkBtn.setOnClickListener(this);
        // Taps do not toggle the middle button; its checked state comes from updateUiBySetting and
        // onModeChanged and picks the practice mode in goToPracticeActivity.
        mMiddleBtn.enableClickToggle(false);
        mMiddleBtn.setOnClickListener(this);
        mCardContainer.setOnClickListener(this);
    }

    @Override
    protected void onInit() {
        updateUI(false);
    }

    /**
     * With needQuery false and an entry already cached, the cached entry is rendered again instead
     * of issuing a second query.
     */
    private void updateUI(boolean needQuery) {
        if (mCardWord == null || mWordView == null) {
            return;
        }

        String generatePageNumber = mCardWord.getIndex() + " / "
                + mCardWord.getTotal();
        mWordView.setPageIndicator(generatePageNumber);

        // A rem_status of -1 leaves the mark unchecked; any other value checks it.
        boolean isWord = mCardWord.getRem_status() != -1;
        mMarkBtn.setChecked(isWord);

        if (needQuery || mDictEntity == null) {
            queryNotes(mCardWord.getWord());
        } else { // unnecessary to query twice
            doAfterQuery(mDictEntity);
        }
    }

    @Override
    public void onClick(View v) {

        String msg;
        switch (v.getId()) {
        case R.id.bottom_bar_mark:
            // Without a loaded entry there is no word to add, so the checked state is inverted
            // back and nothing else happens.
            if (mDictEntity == null) {
                mMarkBtn.setChecked(!mMarkBtn.isChecked());
                return;
            }
            // The checked state at this point decides the action: checked adds the word to the
            // review plan, unchecked removes it.
            if (mMarkBtn.isChecked()) {
                List<String> words = new ArrayList<String>();
                words.add(mDictEntity.word);
                WordbookDataStore.getInstance().addWordsToRemPlan(words);
                msg = getString(R.string.alert_add_to_review_plan);
                Stats.doEntranceEventStatistics("wordbook", "review_plan_add",
                        "card");
            } else {
                List<String> words = new ArrayList<String>();
                words.add(mDictEntity.word);
                WordbookDataStore.getInstance()
                        .removeWordsFromRemPlan(words);
                msg = getString(R.string.alert_remove_review_plan);
                Stats.doEntranceEventStatistics("wordbook", "review_plan_remove",
                        "card");
            }
            // The listener gets the zero-based position and isRemove true when the mark ended up
            // unchecked.
            if (mListener != null) {
                mListener.onRemPlanChange(mCardWord.getIndex() - 1,
                        mDictEntity.word, !mMarkBtn.isChecked());
            }
            showToast(msg);
            return;
        case R.id.card_container:
            // A tap on the centered card flips it; a tap on any other card only asks the listener
            // to bring that card forward.
            if (isInViewPagerCenter()) {
                autoFlip();
            } else {
                notifyViewPager();
            }
            break;
        case R.id.bottom_bar_middle:
            goToPracticeActivity();
            break;
        case R.id.bottom_bar_more:
            if (mDictEntity == null) {
                break;
            }
            DictLinkQueryActivity.linkQueryForResult(getActivity(), mDictEntity.word, 1);
            Stats.doEntranceEventStatistics("dict","wordbook_show_defination_click", "card");
            break;
        default:
            break;
        }
    }

    private void showToast(String msg) {
        DictToast.show(getActivity(), msg);
    }

    @Override
    public boolean onInterceptTouchEvent(int action) {
        // Cards that are not the current page take every touch for themselves, so their content
        // does not react and the tap reaches the container's click handler.
        if (!isInViewPagerCenter()) {
            return true;
        }

        return false;
    }

    private void updateUiBySetting() {
        CardOptions options = CardOptions.getInstance();
        // The middle button starts checked when the front side is set not to show the word.
        final boolean frontSideShouldShowWord = options.frontShowWord();
        mMiddleBtn.setChecked(!frontSideShouldShowWord);
    }

    public void pronounce() {
        if (mWordView != null) {
            mWordView.pronounce();
        }
    }

    /**
     * Pronounces at once if the entry is loaded; otherwise defers until doAfterQuery.
     */
    public void pronounceAfterPrepared() {
        if (mDictEntity != null) {
            pronounce();
        } else {
            mPronounceAfterPrepared = true;
        }
    }

    private void queryNotes(String word) {
        // A null or empty word sends no request, so mDictEntity stays null.
        if (!TextUtils.isEmpty(word)) {

            // The token 4 set here is the value gotRenderEvent requires before it accepts a
            // response.
            mRequest = new DictRequest(
                    4,
                    word,
                    DictApplication.getInstance().getLanguageId(),
                    System.currentTimeMillis());
            // Whether this page is currently visible is passed along with the request.
            QueryService.getInstance().exec(mRequest, this,
                    getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When a page becomes visible without a loaded entry, it issues the query again.
        if (isVisibleToUser) {
            checkWordData();
        }
    }

    private void checkWordData() {
        if (mDictEntity == null && mCardWord != null) {
            queryNotes(mCardWord.getWord());
        }
    }

    @Override
    public void beforeLoading(DictRequest request) {
    }

    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response) {
        // Only the response to the latest request, with token 4 and a non-null result, is applied;
        // answers for requests replaced through updateData are ignored.
        if (mRequest == request
                && request.queryToken == 4
                && response.result != null) {

            YDLocalDictEntity data = (YDLocalDictEntity) response.result;
            doAfterQuery(data);
        }
    }

    private void doAfterQuery(YDLocalDictEntity data) {
        // The entry is cached even without a view, so a later updateUI(false) can render it
        // without querying again.
        mDictEntity = data;
        if (mWordView != null) {
            mWordView.setContent(mDictEntity);
            mWordView.setStatisticsSource("card");

            if (mPronounceAfterPrepared) {
                mPronounceAfterPrepared = false;
                pronounce();
            }
        }
    }

    @Override
    public void onTouchNoContent() {
    }

    @Override
    public void onModeChanged(int mode) {
        // Mode 0 shows the middle button unchecked if pronunciation practice is available, mode 1
        // shows it checked if spelling is available; otherwise it is hidden.
        if (mode == 0) {
            if (mWordView.isPronounceAvailable()) {
                mMiddleBtn.setVisibility(View.VISIBLE);
                mMiddleBtn.setChecked(false);
            } else {
                mMiddleBtn.setVisibility(View.GONE);
            }
        } else if (mode == 1) {
            if (mWordView.isSpellAvailable()) {
                mMiddleBtn.setVisibility(View.VISIBLE);
                mMiddleBtn.setChecked(true);
            } else {
                mMiddleBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checked starts mode 1 and unchecked mode 0; show_only_one_fragment is true when the other
     * practice kind is unavailable, so a checked button with no pronunciation sends mode 1 with
     * true.
     */
    private void goToPracticeActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PRACTICE_WORD", mDictEntity);
        boolean isOnlyOne;
        int mode;
        if (mMiddleBtn.isChecked()) {
            mode = 1;
            isOnlyOne = !mWordView.isPronounceAvailable();
            Stats.doEntranceEventStatistics("wordbook", "wordbook_practice_spell",
                    "card");
        } else {
            mode = 0;
            isOnlyOne = !mWordView.isSpellAvailable();
            Stats.doEntranceEventStatistics("wordbook", "wordbook_practice_pronounce",
                    "card");
        }
        bundle.putInt("_practice_mode", mode);
        bundle.putBoolean("show_only_one_fragment", isOnlyOne);
        Intent intent = new Intent(getActivity(), PracticeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Clearing the cached entry before updateUI(true) keeps the old word's content from being
     * reused and forces a fresh query.
     */
    public void updateData(CardWordModel word) {
        if (isNeedUpdate(word)) {
            mCardWord = word;
            mDictEntity = null;
            updateUI(true);
        }
    }

    public boolean isNeedUpdate(CardWordModel word) {
        // Compares by reference, so an equal but distinct model still counts as an update.
        return word != null && mCardWord != word;
    }

    /**
     * Both callbacks receive zero-based positions derived from the 1-based card index.
     */
    public static interface ICardFragmentListener {
        public void onRemPlanChange(int index, String word, boolean isRemove);

        public void onUnCenterFragmentClick(int index);
    }

    public void autoFlip() {
        mWordView.changeModeWithAnim(mCardContainer);
    }

    /**
     * Stops any running flip on the container and enables it again so it accepts taps.
     */
    public void cancelFlipAnim() {
        mCardContainer.clearAnimation();
        mCardContainer.setEnabled(true);
    }

    private void notifyViewPager() {
        if (mListener != null) {
            mListener.onUnCenterFragmentClick(mCardWord.getIndex() - 1);
        }
    }

    private boolean isInViewPagerCenter() {
        // Subtracts one from the 1-based index to compare it with the zero-based current page kept
        // in the shared CardOptions.
        return mCardWord.getIndex() - 1 == CardOptions.getInstance()
                .getCurrentPage();
    }
}
