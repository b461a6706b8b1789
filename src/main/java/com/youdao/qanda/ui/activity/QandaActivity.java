package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityQandaBinding;
import com.youdao.qanda.db.SearchDb;
import com.youdao.qanda.ui.fragment.QuestionsFragment;
import com.youdao.qanda.ui.fragment.RecommendFragment;
import com.youdao.qanda.ui.fragment.SearchFragment;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.utils.SearchDbHelper;

/**
 * The Q&A home: tab 0 the recommended answers, tab 1 the questions waiting for answers ("tab"
 * extra). The search box opens the search with its history (SearchDb), the ask button the ask
 * screen.
 */
public class QandaActivity extends BaseActivity<ActivityQandaBinding> {
    private static final String[] TITLES = {"推荐", "问题"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qanda;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new RecommendFragment() : new QuestionsFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        if (savedInstanceState == null) {
            binding.viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));
        }
        binding.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!QandaUtil.isFastClick()) {
                    SearchFragment.newInstance().show(getSupportFragmentManager(), "search");
                }
            }
        });
        binding.ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!QandaUtil.isFastClick() && QandaUtil.checkLogin(QandaActivity.this)) {
                    AskQuestionActivity.nav2(QandaActivity.this);
                }
            }
        });
    }

    /**
     * The search history database that the search fragments of this activity read and write.
     */
    public SearchDb getSearchDb() {
        return SearchDbHelper.get(this);
    }

    public static void nav2(Activity from) {
        nav2(from, 0);
    }

    public static void nav2(Activity from, int tab) {
        Intent intent = new Intent(from, QandaActivity.class);
        intent.putExtra("tab", tab);
        from.startActivity(intent);
    }
}
