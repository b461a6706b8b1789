/*
 * Shows the signed-in user's recent vocabulary list, falling back to a cached local copy or to a
 * welcome page. onInit either starts a remote VocabQueryTask or shows the welcome page, and
 * onVocabListQueryFinish picks one of three outcomes from the result. Each remote result replaces
 * the local cache for list type 1 and mUserId. The lifecycle gates the query: onStop cancels a
 * running task and sets mIsCanceled and mIsNeedRefresh, and onResume re-queries. A
 * VocabUpdateEvent also sets mIsNeedRefresh, and a successful login from the welcome page triggers
 * a new query.
 */
package com.youdao.vocabulary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.mdict.widgets.DictLoadingView;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.model.VocabQuery;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.tasks.ClearLocalVocabListTask;
import com.youdao.vocabulary.tasks.LoadLocalVocabListTask;
import com.youdao.vocabulary.tasks.UpdateLocalVocabListTask;
import com.youdao.vocabulary.tasks.VocabQueryTask;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VocabRecentFragment extends DictBaseFragment implements NoNetworkWidget.OnNoNetworkWidgetCallback,
        VocabQueryTask.VocabQueryTaskListener, VocabWelcomeFragment.LoginCallback {

    private VocabListFragment mVocabListFragment;

    private VocabWelcomeFragment mVocabWelcomeFragment;

    private String mUserId;

    private VocabQueryTask mQueryTask = null;

    /**
     * Set only when onStop cancels an in-flight query; makes onVocabListQueryFinish drop any late
     * result, and is cleared again in onResume.
     */
    private boolean mIsCanceled = false;

    /**
     * Set by VocabUpdateEvent or when onStop cancels a running query, so the refresh waits for the
     * next onResume instead of querying while in the background.
     */
    private boolean mIsNeedRefresh = false;

    /**
     * Matches the login result in onActivityResult to the launch made in login().
     */
    private static final int REQUEST_LOGIN = 2;

    private DictLoadingView mLoadingView;

    @Override
    protected void onReadBundle(Bundle bundle) {
    }

    @Override
    protected void onInitControls() {
    }

    @Override
    protected void onInit() {
        // Needed for onEvent to receive VocabUpdateEvent; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // A logged-out user gets the welcome page without any network query.
        if (User.getInstance().isLogin()) {
            queryRecentVocab();
        } else {
            showVocabWelcomeFragment();
        }
    }

    public static VocabRecentFragment newInstance() {
        VocabRecentFragment fragment = new VocabRecentFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_container, container, false);
        // showLoadingView and hideLoadingView use this without a null check, so the view must
        // exist before the query callbacks fire.
        mLoadingView = (DictLoadingView) view.findViewById(R.id.view_loading);
        return view;
    }

    private void queryRecentVocab() {
        // A running query is cancelled first, so only one task at a time reports to this listener.
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }

        // When the fragment is detached, no task starts and the screen is left as it is.
        if (getActivity() != null) {
            // The user id is read fresh from User here, while the cache tasks use mUserId from the
            // last onResume.
            mQueryTask = new VocabQueryTask(this,
                    "http://dict.vendor.example/wordbook/vocab?method=getre",
                    User.getInstance().getUserid());
            mQueryTask.execute();
        }
    }

    public void showVocabWelcomeFragment() {
        // Created once and reused across calls; its login callback routes to login().
        if (mVocabWelcomeFragment == null) {
            mVocabWelcomeFragment = VocabWelcomeFragment.newInstance();
            mVocabWelcomeFragment.setLoginCallback(this);
        }
        // commit() throws IllegalStateException once state is saved; the exception is only logged,
        // so the welcome page is not shown in that case.
        try {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mVocabWelcomeFragment)
                    .show(mVocabWelcomeFragment)
                    .commit();
        } catch (IllegalStateException ex) {
            YLog.d(this, ex.getLocalizedMessage());
        }
    }

    private void showVocabListFragment(final VocabQuery data) {
        if (mVocabListFragment == null) {
            mVocabListFragment = VocabListFragment.newInstance(1, null);
        }
        final List<Vocabulary> vocabularyList = data.getData();
        final List<Vocabulary> recommend = data.getRecommend();
        mVocabListFragment.setData(vocabularyList,
                recommend,
                data.getAdv());
        mVocabListFragment.setStartUpRefresh(false);
        if (getActivity() != null) {
            // The cache is cleared first and refilled from the clear callback, so the update
            // always runs after the clear and the cache ends up holding only this result. Both
            // tasks run while the transaction below commits.
            new ClearLocalVocabListTask(getActivity(),
                    1,
                    mUserId,
                    new ClearLocalVocabListTask.OnClearLocalVocabListListener() {
                        @Override
                        public void onClearLocalVocabList() {
                            new UpdateLocalVocabListTask(getActivity(),
                                    1,
                                    mUserId,
                                    vocabularyList,
                                    recommend).execute();
                        }
                    })
                    .execute();
            // Committed allowing state loss, so a result that arrives after state is saved is
            // still shown.
            try {
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mVocabListFragment)
                        .show(mVocabListFragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void tryShowVocabListFragment() {
        if (getActivity() != null) {
            // Cached entries hold the main words followed by recommendSize recommendations. For
            // example, 10 entries with recommendSize 3 give data as indices 0 to 6 and recommend
            // as 7 to 9.
            new LoadLocalVocabListTask(getActivity(), 1, mUserId, new LoadLocalVocabListTask.OnLoadLocalVocabListListener() {
                @Override
                public void OnLoadLocalVocabList(List<Vocabulary> vocabularies, int recommendSize) {
                    // A null or empty cache falls back to the welcome page.
                    if (!Utils.isEmptyList(vocabularies)) {
                        List<Vocabulary> data = vocabularies.subList(0, vocabularies.size() - recommendSize);
                        List<Vocabulary> recommend = vocabularies.subList(vocabularies.size() - recommendSize,
                                vocabularies.size());
                        if (mVocabListFragment == null) {
                            mVocabListFragment = VocabListFragment.newInstance(1, null);
                        }
                        mVocabListFragment.setData(data, recommend, null);
                        mVocabListFragment.setStartUpRefresh(false);
                        try {
                            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mVocabListFragment)
                                    .show(mVocabListFragment)
                                    .commitAllowingStateLoss();
                        } catch (IllegalStateException ignored) {
                        }
                    } else {
                        showVocabWelcomeFragment();
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onReloadBtnClick() {
    }

    @Override
    public void onPreExecute() {
        showLoadingView();
    }

    @Override
    public void onVocabListQueryFinish(VocabQuery vocabQuery, VocabQueryTask.RefreshType refreshType, Exception ex) {
        // Clearing the reference keeps onStop and the next queryRecentVocab from cancelling a task
        // that has already finished.
        mQueryTask = null;
        hideLoadingView();
        // Cancelled results are ignored here; mIsNeedRefresh, set together with mIsCanceled, makes
        // onResume query again.
        if (!mIsCanceled) {
            // Success needs all three: a non-null result, code 0 and a non-empty data list. Code 0
            // with an empty list falls to the last branch.
            if (vocabQuery != null && vocabQuery.getCode() == 0 && !Utils.isEmptyList(vocabQuery.getData())) {
                showVocabListFragment(vocabQuery);
            } else if (ex != null) {//err tp show local vocab
                // An exception means no usable server answer, so the cached copy is shown if there
                // is one.
                tryShowVocabListFragment();
            } else {//err or empty tp delete and show welcome page
                // No exception, but a non-zero code or empty data: the local cache is cleared
                // without a listener, and the welcome page replaces the list.
                new ClearLocalVocabListTask(getActivity(), 1, mUserId, null).execute();
                showVocabWelcomeFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsCanceled = false;
        // Refreshed on every resume; the cache tasks key their data by this id.
        mUserId = User.getInstance().getUserid();
        // The deferred refresh from onStop or a VocabUpdateEvent runs here, and the flag is
        // cleared so it runs once.
        if (mIsNeedRefresh) {
            queryRecentVocab();
            mIsNeedRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Flags change only when a query was in flight; otherwise stopping leaves them untouched.
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
            mIsCanceled = true;
            mIsNeedRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(VocabUpdateEvent event) {
        // Only marks the refresh; the query itself waits for the next onResume.
        mIsNeedRefresh = true;
    }

    @Override
    public void login() {

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Stats.doVocabularyStatistics("set_login", null, null);
        String loginTips = getString(R.string.vocabulary_login_tips);
        // The login screen receives the prompt text under the "tip_text" extra.
        intent.putExtra("tip_text", loginTips);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is ignored if the fragment has been detached meanwhile.
        if (getActivity() == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    // RESULT_OK alone does not start a query; the login state is checked again
                    // first.
                    if (User.getInstance().isLogin()) {
                        queryRecentVocab();
                    }
                    break;
            }
        }
    }

    private void showLoadingView() {
        mLoadingView.show();
    }

    private void hideLoadingView() {
        mLoadingView.dismiss();
    }
}
