/*
 * Shows a word practice screen where pronunciation and spelling exercises sit in a swipeable pager
 * under a tab strip. onReadIntent copies the word entity, the start mode and the show-only flag
 * from the launching intent into fields. onInitControls then puts the word into one argument
 * bundle, builds the fragments and the adapter through initTabsAndTitles, and wires page
 * statistics, tab colors and the close button. TITLES and mTabs are filled in matching order, and
 * the inner adapter reads both by position.
 */
package com.youdao.wordbook.ui.practice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.wordbook.widget.InterceptControllableViewPager;
import com.youdao.wordbook.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class PracticeActivity extends DictToolBarActivity {

    public static final String WORD_BUNDLE_KEY = "PRACTICE_WORD";
    public static final String PRACTICE_MODE = "_practice_mode";
    public static final String SHOW_ONLY_FLAG = "show_only_one_fragment";
    /**
     * When both tabs are shown, these mode values also serve as page indexes, so pronunciation
     * must stay at page 0 and spelling at page 1.
     */
    public static final int PRACTICE_PRON = 0;
    public static final int PRACTICE_SPELL = 1;

    private InterceptControllableViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private YDLocalDictEntity mWordEntity;
    private int mMode = 0;
    private boolean mIsShowOnly = false;

    private TextView mCloseTextView;
    private final List<String> TITLES = new ArrayList<>();

    private List<DictBaseFragment> mTabs = new ArrayList<>();

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wordbook_pronounce_spell_practice;
    }

    @Override
    protected void onReadIntent(final Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(WORD_BUNDLE_KEY)) {
                // If the key is absent the entity stays null, and the fragments later get an empty
                // argument bundle.
                mWordEntity = (YDLocalDictEntity) bundle.getSerializable(WORD_BUNDLE_KEY);
            }
            // A missing mode falls back to pronunciation practice.
            mMode = bundle.getInt(PRACTICE_MODE, PRACTICE_PRON);
            mIsShowOnly = bundle.getBoolean(SHOW_ONLY_FLAG, false);
        }
    }

    @Override
    protected void onInitControls() {
        // This one Bundle instance is given as arguments to both practice fragments.
        Bundle bundle = new Bundle();
        if (mWordEntity != null) {
            bundle.putSerializable(WORD_BUNDLE_KEY, mWordEntity);
        }
        mViewPager = (InterceptControllableViewPager) findViewById(R.id.viewpager);
        mViewPager.setPagingEnabled(true);
        // Needs mMode and mIsShowOnly already read from the intent, and must run before
        // setViewPager below so the pager already has its adapter.
        initTabsAndTitles(bundle);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is logged as pronunciation and every other position as spelling.
                if (position == 0) {
                    Stats.doEntranceEventStatistics("wordbook", "wordbook_practice_pronounce", "practice");
                } else {
                    Stats.doEntranceEventStatistics("wordbook", "wordbook_practice_spell", "practice");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.view_pronounce_spell_practice_tab, 0);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same indicator color, whatever its position.
                return getResources().getColor(R.color.v6_red);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.v6_colorPrimary);
            }
        });
        mCloseTextView = (TextView) findViewById(R.id.close_toolbar);
        mCloseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar close label behaves exactly like the back key.
                onBackPressed();
            }
        });
    }

    /**
     * Both fragments are always created, but only the ones added to mTabs are shown: both when
     * mIsShowOnly is false, otherwise only the fragment chosen by mMode, giving a one-page pager.
     */
    private void initTabsAndTitles(Bundle bundle) {
        PronouncePracticeFragment pronouncePracticeFragment = new PronouncePracticeFragment();
        pronouncePracticeFragment.setArguments(bundle);
        SpellPracticeFragment spellPracticeFragment = new SpellPracticeFragment();
        spellPracticeFragment.setArguments(bundle);
        if (!mIsShowOnly) {
            TITLES.add(getString(R.string.pronounce_practice));
            TITLES.add(getString(R.string.spell_practice));
            mTabs.add(pronouncePracticeFragment);
            mTabs.add(spellPracticeFragment);
            mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
            // For example, mode 1 (spelling) opens the pager on its second tab while pronunciation
            // stays reachable by swiping.
            mViewPager.setCurrentItem(mMode);
        } else if (mMode == PRACTICE_PRON) {
            TITLES.add(getString(R.string.pronounce_practice));
            // Sets the same bundle that was already set on this fragment above.
            pronouncePracticeFragment.setArguments(bundle);
            mTabs.add(pronouncePracticeFragment);
            mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        } else {
            TITLES.add(getString(R.string.spell_practice));
            spellPracticeFragment.setArguments(bundle);
            mTabs.add(spellPracticeFragment);
            mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        }
    }

    /**
     * Reads the activity's lists live, so each mTabs entry must have a TITLES entry at the same
     * index, or getPageTitle fails for that page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the fragment built earlier instead of making a new one, so the adapter never
            // creates fragments itself.
            return mTabs.get(i);
        }

        @Override
        public int getCount() {
            // The page count comes from mTabs alone: 2 in full mode, 1 in show-only mode.
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }
    }
}
