/*
 * Introduces the vocabulary cloud to a user who is not logged in: a paged guide with a circle
 * indicator, an explore button that opens vocabulary search, and a login button. When the activity
 * resumes with a logged-in user, or when a login started here returns RESULT_OK, it opens
 * VocabularyHomeActivity and finishes itself. The pages are the child views that the layout
 * already places inside the ViewPager, and GuidePagerAdapter serves them.
 */
package com.youdao.vocabulary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.statistics.Stats;

public class VocabularyGuideActivity extends DictToolBarActivity implements View.OnClickListener {

    /**
     * Login is the only activity started for a result here, so this is the only request code that
     * onActivityResult checks.
     */
    private static final int REQUEST_LOGIN = 0;

    private ViewPager mViewPager;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN
                && resultCode == Activity.RESULT_OK) {
            VocabularyHomeActivity.goToVocabularyHome(this);
            finish();
        }
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitControls() {
        setTitle(R.string.vocabulary_cloud);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The offscreen limit comes from the same child count as GuidePagerAdapter.getCount. For
        // example, four children in the layout give a limit of 3 and three pages.
        mViewPager.setOffscreenPageLimit(mViewPager.getChildCount() - 1);
        mViewPager.setAdapter(new GuidePagerAdapter());

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.view_indicator);
        indicator.setViewPager(mViewPager);

        findViewById(R.id.vocab_explore).setOnClickListener(this);
        findViewById(R.id.vocab_login).setOnClickListener(this);
    }

    @Override
    protected void onInit() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocab_guid;
    }

    /**
     * Checked on every resume, so a user who logged in elsewhere is also moved on to the home
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (User.getInstance().isLogin()) {
            VocabularyHomeActivity.goToVocabularyHome(this);
            finish();
        }
    }

    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        String tips = getString(R.string.vocabulary_login_tips);
        intent.putExtra("tip_text", tips);
        startActivityForResult(intent, REQUEST_LOGIN);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vocab_explore:
                Stats.doEventStatistics("vocabulary", "set_explore", null);
                VocabularyQueryActivity.startSearchActivity(this, null, "other");
                break;
            case R.id.vocab_login:
                Stats.doEventStatistics("vocabulary", "set_login", null);
                // A user who is already logged in skips LoginActivity and goes straight to the
                // home screen.
                if (!User.getInstance().isLogin()) {
                    login();
                } else {
                    VocabularyHomeActivity.goToVocabularyHome(this);
                    finish();
                }
                break;
        }
    }


    /**
     * Starts the guide without extras; onReadIntent reads nothing.
     */
    public static void gotoVocabGuide(Activity context) {
        Intent intent = new Intent(context, VocabularyGuideActivity.class);
        context.startActivity(intent);
    }


    /**
     * Serves the pager's own child views as its pages.
     */
    class GuidePagerAdapter extends PagerAdapter {

        /**
         * Returns the existing child at this position without adding it to the container, because
         * it already sits inside the pager. isViewFromObject then matches pages by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            return mViewPager.getChildAt(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            return mViewPager.getChildCount() - 1;
        }

        /**
         * Left empty, so pages stay attached to the pager when they move out of range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
