/*
 * Explains how to create and contribute vocabularies in two tabs, each a VocabCreateIntroFragment
 * chosen by index, using MyVocabActivity's pager adapter linked to a TabLayout. The fragments
 * report page loading through WebViewEventListener, which this activity maps onto the base class's
 * loading view, and onInit records a page-view statistic.
 */
package com.youdao.vocabulary.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.statistics.Stats;
import com.youdao.vocabulary.fragment.VocabCreateIntroFragment;

/**
 * 创建词库指引
 */
public class VocabularyCreateActivity extends DictToolBarActivity
        implements VocabCreateIntroFragment.WebViewEventListener {


    public static void gotoVocabularyCreateActivity(Context context){
        Intent intent = new Intent(context,VocabularyCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocab_create;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitControls() {
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewpager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewpager);

    }

    /**
     * Index 0 pairs with the creation-intro title and index 1 with the contribute title. Tab order
     * follows the order of the addFragment calls.
     */
    private void setupViewPager(ViewPager viewpager) {
        MyVocabActivity.ViewPagerAdapter adapter = new MyVocabActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(VocabCreateIntroFragment.newInstance(0),
                getString(R.string.vocab_create_intro));
        adapter.addFragment(VocabCreateIntroFragment.newInstance(1),
                getString(R.string.vocab_contribute));
        viewpager.setAdapter(adapter);
    }


    @Override
    protected void onInit() {
        Stats.doPageViewStatistics("set_create_info");
    }

    /**
     * Each page start shows the loading view and each finish hides it, so a start with no matching
     * finish leaves the view visible.
     */
    @Override
    public void onPageStarted() {
        showLoadingView();
    }

    @Override
    public void onPageFinished() {
        hideLoadingView();
    }
}
