/*
 * Shows example sentences for a query in a tabbed pager, with one page for each sentence source
 * that returned data. onReadIntent stores the query, then onInitControls builds the pager and its
 * adapter before sending one web request through RxDict. The subscriber rebuilds the shared
 * mFragmentData list, which the adapter reads for page count, titles and fragment tags, and then
 * notifies the adapter. Tabs are hidden when only one source has data, each page shown is logged
 * to statistics, and the request is unsubscribed in onDestroy.
 */
package com.youdao.dict.activity.revision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.databinding.ActivityDictSentsBinding;
import com.youdao.dict.docker.type.SentsDictDocker;
import com.youdao.dict.fragment.revision.BaseDictFragment;
import com.youdao.dict.fragment.revision.DictSentsFragment;
import com.youdao.dict.model.revision.DictSentsAuthModel;
import com.youdao.dict.model.revision.DictSentsBlngModel;
import com.youdao.dict.model.revision.DictSentsMediaModel;
import com.youdao.dict.rx.RxDict;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.revision.FragmentTagPagerAdapter;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class DictSentsActivity extends DictDataBindingActivity<ActivityDictSentsBinding> {
    public static final String BUNDLE_KEY_Q = "bundle_key_q";
    /**
     * The source keys sent with the web query; onNext reads the same three keys back out of the
     * response.
     */
    private static final String[] DICT_SENTS = {"blng_sents", "auth_sents", "media_sents"};


    /**
     * Holds the query subscription so onDestroy can unsubscribe it and stop callbacks from
     * touching views after the activity is gone.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private String mQuery;
    private SentsFragmentAdapter mFragmentAdapter;
    /**
     * Page data in a fixed order: bilingual, then authoritative, then media, each present at most
     * once. The adapter and the page listener index into it by position, and it is rebuilt in
     * onNext just before notifyDataSetChanged.
     */
    private List<Object> mFragmentData = new ArrayList<>();

    /**
     * The query travels under BUNDLE_KEY_Q and is read back in onReadIntent.
     */
    public static void startActivity(Context context, String q) {
        Intent intent = new Intent(context, DictSentsActivity.class);
        intent.putExtra(BUNDLE_KEY_Q, q);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dict_sents;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // getStringExtra yields null when the extra was not put into the intent.
        mQuery = getIntent().getStringExtra(BUNDLE_KEY_Q);
    }

    @Override
    protected void onInitControls() {
        super.onInitControls();
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // initViews must run before querySents, because the subscriber's callbacks use
        // mFragmentAdapter.
        initViews();
        querySents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }

    private void initViews() {
        mBinding.tvTitle.setText("经典例句");
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
        mFragmentAdapter = new SentsFragmentAdapter(getSupportFragmentManager());
        mBinding.viewPager.setAdapter(mFragmentAdapter);
        mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This fires only when the selected page changes, so the first page's impression
                // is logged separately in onNext.
                logShowSents(mFragmentData.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void querySents() {
        // Both views stay hidden until data arrives; onCompleted reveals the pager and onNext
        // decides about the tabs. On error only a toast appears and both stay hidden.
        mBinding.tabLayout.setVisibility(View.GONE);
        mBinding.viewPager.setVisibility(View.GONE);
        mSubscriptions.add(RxDict.getInstance().queryDictWeb(mQuery, DictApplication.getInstance().getLanguage(), DICT_SENTS)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        mBinding.viewPager.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(DictSentsActivity.this, "例句加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Clearing first makes a repeated onNext rebuild the pages instead of
                        // appending duplicates.
                        mFragmentData.clear();

                        DictSentsBlngModel blngModel = YJson.getObj(jsonObject.optJSONObject("blng_sents"), DictSentsBlngModel.class);
                        // A source gets a page only when it parsed to a model with at least one
                        // sentence, so empty sources produce no tab.
                        if (null != blngModel && blngModel.getSentencePair().size() > 0){
                            mFragmentData.add(blngModel);
                        }
                        DictSentsAuthModel authModel = YJson.getObj(jsonObject.optJSONObject("auth_sents"), DictSentsAuthModel.class);
                        if (null != authModel && authModel.getSent().size() > 0){
                            mFragmentData.add(authModel);
                        }
                        // 过滤掉视频类型的例句
                        DictSentsMediaModel mediaModel = YJson.getObj(jsonObject.optJSONObject("media_sents"), DictSentsMediaModel.class);
                        if (null != mediaModel && mediaModel.getSent().size() > 0){
                            List<DictSentsMediaModel.Sent> sents = new ArrayList<>();
                            for (DictSentsMediaModel.Sent sent : mediaModel.getSent()) {
                                // For example, sentences of types audio, video, audio leave two.
                                // The count is then set to 2 so the model matches the filtered
                                // list. If every sentence is video, no media page is added.
                                if (!sent.getMediatype().equals("video")) {
                                    sents.add(sent);
                                }
                            }
                            if (sents.size() > 0) {
                                mediaModel.setSentenceCount(sents.size());
                                mediaModel.setSent(sents);
                                mFragmentData.add(mediaModel);
                            }
                        }

                        // 如果只有一个数据源，不显示tab
                        if (mFragmentData.size() == 1) {
                            mBinding.tabLayout.setVisibility(View.GONE);
                            // This works before notifyDataSetChanged because getPageTitle reads
                            // mFragmentData directly.
                            String title = mFragmentAdapter.getPageTitle(0) + "例句";
                            mBinding.tvTitle.setText(title);
                        } else {
                            mBinding.tabLayout.setVisibility(View.VISIBLE);
                            mBinding.tvTitle.setText("经典例句");
                        }

                        // 记录第一页的展示日志
                        if (mFragmentData.size() > 0) {
                            logShowSents(mFragmentData.get(0));
                        }

                        // Notified last, after the list and header are final, so the pager reads
                        // the complete page set.
                        mFragmentAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Maps a page's model type to the source key used in statistics; any other object is not
     * logged.
     */
    private void logShowSents(Object data) {
        if (data instanceof DictSentsBlngModel) {
            Stats.doShowStatistics("sentences_sort", null, "blng_sents");
        } else if (data instanceof DictSentsAuthModel) {
            Stats.doShowStatistics("sentences_sort", null, "auth_sents");
        } else if (data instanceof DictSentsMediaModel) {
            Stats.doShowStatistics("sentences_sort", null, "media_sents");
        }
    }

    /**
     * Pager adapter whose pages mirror mFragmentData; it keeps the FragmentManager so
     * createFragment can look fragments up by tag.
     */
    private class SentsFragmentAdapter extends FragmentTagPagerAdapter {
        private FragmentManager mFragmentManager;

        public SentsFragmentAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public String makeFragmentName(int position) {
            // The tag comes from the model class, not the position. A found fragment therefore
            // keeps its source when positions shift, for example when a missing bilingual model
            // moves the authoritative page to position 0.
            return "android:switcher:" + mFragmentData.get(position).getClass().getName();
        }

        @Override
        public int getCount() {
            return mFragmentData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Object data = mFragmentData.get(position);
            if (data instanceof DictSentsBlngModel) {
                return SentsDictDocker.DICT_SENTS_NAME[0];
            } else if (data instanceof DictSentsAuthModel) {
                return SentsDictDocker.DICT_SENTS_NAME[1];
            } else if (data instanceof DictSentsMediaModel) {
                return SentsDictDocker.DICT_SENTS_NAME[2];
            }

            // Reached only for data of another type, which onNext never adds.
            return super.getPageTitle(position);
        }

        /**
         * 按tag查找已有的fragment，不存在时新建，并更新其数据
         *
         * @param position 页面位置
         * @return 返回对应的fragment
         */
        private BaseDictFragment createFragment(int position) {
            // Reuses a fragment the manager still holds under this tag, for example after
            // recreation, and otherwise creates one for the query. Either way, the current model
            // is pushed into it before it is returned.
            BaseDictFragment fragment = (BaseDictFragment) mFragmentManager.findFragmentByTag(makeFragmentName(position));
            if (null == fragment) {
                fragment = DictSentsFragment.newInstance(mQuery);
            }
            fragment.updateData(mFragmentData.get(position));
            return fragment;
        }
    }
}
