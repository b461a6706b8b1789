/*
 * Shows the user's recent vocabulary lists. onInit starts a server query, and when it finishes one
 * of three things happens: a non-empty fresh result is shown in the list fragment and rewritten
 * into the local cache, an exception falls back to the cached list, and any other outcome clears
 * the cache and shows a welcome fragment. A query still running when the activity stops is
 * cancelled and flagged. A VocabUpdateEvent only sets that same flag, so the actual re-query
 * always waits for onResume. A bottom-anchored dialog offers creating a list from the web or
 * importing one from a wordbook, and the import reports back through onActivityResult.
 */
package com.youdao.vocabulary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.fragment.VocabListFragment;
import com.youdao.vocabulary.fragment.VocabWelcomeFragment;
import com.youdao.vocabulary.model.VocabQuery;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.tasks.ClearLocalVocabListTask;
import com.youdao.vocabulary.tasks.LoadLocalVocabListTask;
import com.youdao.vocabulary.tasks.UpdateLocalVocabListTask;
import com.youdao.vocabulary.tasks.VocabQueryTask;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VocabularyHomeActivity extends DictToolBarActivity implements
        View.OnClickListener, VocabQueryTask.VocabQueryTaskListener, VocabListFragment.QueryUserFinishedListener {

    @ViewId(R.id.toolbar_vocabulary_home)
    private Toolbar mToolbar;

    /**
     * Passed to the import activity and matched in onActivityResult to recognise its result.
     */
    private static final int REQUEST_CODE_IMPORT_FROM_NOTE = 1;
    private VocabQueryTask mQueryTask = null;
    private VocabListFragment mVocabListFragment;
    /**
     * True from an onStop that cancelled a query until the next onResume; while set,
     * onVocabListQueryFinish ignores whatever result arrives.
     */
    private boolean mIsCanceled = false;
    /**
     * Set by VocabUpdateEvent or when onStop cancels a running query; the refresh itself waits
     * for the next onResume.
     */
    private boolean mIsNeedRefresh = false;
    /**
     * Re-read from the current user on every onResume and used to key the local cache tasks, while
     * queryRecentVocab reads the user id directly.
     */
    private String mUserId;
    private AlertDialog mMoreDialog;
    /**
     * Gives the anonymous clear-cache listener in showVocabListFragment a reference to the
     * activity for the update task.
     */
    private Activity activity;

    public static void goToVocabularyHome(Context context) {
        Intent intent = new Intent(context, VocabularyHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled, so a cancelled import shows nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMPORT_FROM_NOTE:
                    // The preference defaults to true, so the first successful import shows a
                    // dialog with the imported list's name. The flag is then cleared, and every
                    // later import shows only a toast.
                    if (PreferenceUtil.getBoolean("key_first_import_from_note", true)) {
                        MyVocabActivity.showImportSuccessDialog(data.getStringExtra("dictname"), this);
                        PreferenceUtil.putBoolean("key_first_import_from_note", false);
                    } else {
                        DictToast.show(getApplicationContext(), R.string.vocab_import_success);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitControls() {
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);
        findViewById(R.id.toolbar_user_logo).setOnClickListener(this);
        findViewById(R.id.vocabulary_home_add).setOnClickListener(this);
        findViewById(R.id.vocabulary_home_search).setOnClickListener(this);
    }

    @Override
    protected void onInit() {
        activity = this;
        setSupportActionBar(mToolbar);
        setTitle(null);
        // The login screen is started, but the query below is still issued with whatever user id
        // is current.
        if (!User.getInstance().isLogin()) {
            login();
        }
        Stats.doPageViewStatistics("set_recent");
        // Registered here and unregistered in onDestroy, so events posted while the activity is
        // stopped still set the refresh flag.
        EventBus.getDefault().register(this);
        queryRecentVocab();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MyVocabActivity.dismissDialog(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the toolbar, the home buttons and the two rows inside the create
        // dialog, which showMoreDialog wires up.
        switch (v.getId()) {
            case R.id.toolbar_navigation :
                onBackPressed();
                break;
            case R.id.toolbar_user_logo :
                MyVocabActivity.goToMyVocabActivity(this);
                hideMoreDialog();
                break;
            case R.id.vocabulary_home_add :
                showMoreDialog();
                break;
            case R.id.vocabulary_home_search :
                VocabularyQueryActivity.startSearchActivity(this, null, "from_search");
                hideMoreDialog();
                break;
            case R.id.create_from_web :
                VocabularyCreateActivity.gotoVocabularyCreateActivity(this);
                hideMoreDialog();
                break;
            case R.id.create_from_wordbook :
                ImportWordsCategoryActivity.startImportWordsCategoryActivity(this,
                        REQUEST_CODE_IMPORT_FROM_NOTE);
                hideMoreDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Dropping the reference makes the next showMoreDialog inflate a new dialog.
     */
    private void hideMoreDialog() {
        if (mMoreDialog != null) {
            mMoreDialog.dismiss();
            mMoreDialog = null;
        }
    }

    /**
     * An existing dialog is reused. BadTokenException from show() is swallowed, so the tap then
     * does nothing, although the statistics call still runs.
     */
    private void showMoreDialog() {
        if (mMoreDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.view_vocab_create_menu, null);
            dialogView.findViewById(R.id.create_from_web).setOnClickListener(this);
            dialogView.findViewById(R.id.create_from_wordbook).setOnClickListener(this);
            mMoreDialog = new AlertDialog.Builder(this, R.style.TransparentDialog).setView(dialogView, 0, 0, 0, 0)
                    .setCancelable(true).create();
        }
        try {
            mMoreDialog.show();
            adjustDialogParams();
        } catch (WindowManager.BadTokenException e) {
            // do nothing
        }
        Stats.doVocabShowStatistics("set_create_sheet", "set_recent", null, null);
    }

    /**
     * Stretches the dialog window to full width, fits its height to the content and pins it to the
     * bottom-start edge.
     */
    private void adjustDialogParams() {
        WindowManager.LayoutParams params = mMoreDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.START;
        mMoreDialog.getWindow().setAttributes(params);
    }

    private void queryRecentVocab() {
        // Cancelling and replacing the old task keeps at most one query referenced, and onStop
        // checks that reference.
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
        mQueryTask = new VocabQueryTask(this, "http://dict.example/wordbook/vocab?method=getre",
                User.getInstance().getUserid());
        // Progress comes back through onPreExecute and onVocabListQueryFinish, because this
        // activity is the task's listener.
        mQueryTask.execute();
    }

    /**
     * Uses plain commit, so after the state is saved the transaction throws IllegalStateException.
     * That is only logged, and the welcome fragment is then not shown.
     */
    public void showVocabWelcomeFragment() {
        VocabWelcomeFragment fragment = VocabWelcomeFragment.newInstance();
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).show(fragment).commit();
        } catch (IllegalStateException ex) {
            YLog.d(this, ex.getLocalizedMessage());
        }
    }

    /**
     * The fragment is created once and reused, and its data is replaced before it is put into the
     * container.
     */
    private void showVocabListFragment(VocabQuery data) {
        if (mVocabListFragment == null) {
            mVocabListFragment = VocabListFragment.newInstance(1, null);
        }
        final List<Vocabulary> vocabularyList = data.getData();
        final List<Vocabulary> recommend = data.getRecommend();
        mVocabListFragment.setData(vocabularyList, recommend, data.getAdv());
        mVocabListFragment.setStartUpRefresh(false);
        // replace the cached recent list with the fresh server result
        new ClearLocalVocabListTask(this, 1, mUserId,
            new ClearLocalVocabListTask.OnClearLocalVocabListListener() {
                @Override
                public void onClearLocalVocabList() {
                    // Runs inside the clear callback so the new rows are written only after the
                    // old cache is removed. The recommended entries are passed separately so the
                    // load side can later split them off by count.
                    new UpdateLocalVocabListTask(activity, 1, mUserId, vocabularyList, recommend)
                            .execute();
                    }
            }).execute();

        // commitAllowingStateLoss lets the swap go through even after onSaveInstanceState.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mVocabListFragment).show(mVocabListFragment)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException ex) {

        }
    }

    /**
     * Fallback used when the server query failed with an exception: it shows whatever was cached
     * for list type 1 and this user.
     */
    private void tryShowVocabListFragment() {
        new LoadLocalVocabListTask(this, 1, mUserId,
            new LoadLocalVocabListTask.OnLoadLocalVocabListListener() {

            @Override
            public void OnLoadLocalVocabList(List<Vocabulary> vocabularies, int recommendSize) {
                if (!Utils.isEmptyList(vocabularies)) {
                    // recommended entries are stored at the end of the cached list
                    List<Vocabulary> data = vocabularies.subList(0, vocabularies.size() - recommendSize);
                    List<Vocabulary> recommend = vocabularies.subList(vocabularies.size() - recommendSize,
                            vocabularies.size());
                    if (mVocabListFragment == null) {
                        mVocabListFragment = VocabListFragment.newInstance(1, null);
                    }
                    // The cache has no advertisement, so null is passed where the server path
                    // passes data.getAdv().
                    mVocabListFragment.setData(data, recommend, null);
                    mVocabListFragment.setStartUpRefresh(false);
                    try {
                        getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, mVocabListFragment)
                            .show(mVocabListFragment).commitAllowingStateLoss();
                    } catch (IllegalStateException ex) {

                    }
                } else {
                    // An empty or null cache leads to the welcome screen.
                    showVocabWelcomeFragment();
                }
            }
        }).execute();
    }

    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The tip text travels as the "tip_text" extra for the login screen to show.
        String tips = getString(R.string.vocabulary_login_tips);
        intent.putExtra("tip_text", tips);
        startActivity(intent);
    }

    @Override
    public void onPreExecute() {
        // Paired with hideLoadingView at the start of onVocabListQueryFinish.
        showLoadingView();
    }

    @Override
    public void onVocabListQueryFinish(VocabQuery vocabQuery, VocabQueryTask.RefreshType type, Exception exception) {
        hideLoadingView();
        mQueryTask = null;
        if (!mIsCanceled) {
            if (vocabQuery != null && vocabQuery.getCode() == 0 && !Utils.isEmptyList(vocabQuery.getData())) {
                showVocabListFragment(vocabQuery);
            } else if (exception != null) {
                tryShowVocabListFragment();
            } else {
                new ClearLocalVocabListTask(this, 1, mUserId, null).execute();
                showVocabWelcomeFragment();
            }
        }
    }

    @Override
    protected void onStop() {
        // The flags are set only when a query was actually in flight, so stopping an idle screen
        // causes no re-query.
        super.onStop();
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
            mIsCanceled = true;
            mIsNeedRefresh = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocabulary_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before a possible re-query so its result is not discarded.
        mIsCanceled = false;
        mUserId = User.getInstance().getUserid();
        // The refresh happens here rather than in onEvent, so several update events while in the
        // background still produce a single query on return.
        if (mIsNeedRefresh) {
            queryRecentVocab();
            mIsNeedRefresh = false;
        }
    }

    @Subscribe
    public void onEvent(VocabUpdateEvent event) {
        // May arrive while the activity is in the background; it only marks the list stale.
        mIsNeedRefresh = true;
    }

    @Override
    public void onQueryUserFinished(Vocabulary.User user) {
    }
}
