/*
 * Shows how many words are in query history and in the collection, starts word syncing and tracks
 * its progress. Each resume posts MERGE_OR_NOT to DaemonHandler, which runs on the Daemon looper.
 * From login state and stored preferences it decides whether to keep local words, clear them, or
 * ask through a dialog shown by MainThreadHandler, and KEEP and CLEAR each end by posting
 * START_SYNC back to the main handler. SyncBroadcastReceiver, registered only between onResume and
 * onPause, updates the progress bar and reloads the counts when a sync ends. UpdateViewTask reads
 * both counts off the main thread and hands them to onPostUpdateView.
 */
package com.youdao.wordbook.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.WordSyncThread;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.annotation.ViewId;

import java.lang.ref.WeakReference;

public class WordbookHomeActivity extends DictToolBarActivity implements View.OnClickListener {
    @ViewId(R.id.wordbook_history_words_layout)
    private View mWordbookHistory;
    @ViewId(R.id.wordbook_collection_words_layout)
    private View mWordbookCollection;

    @ViewId(R.id.wordbook_history_num)
    private TextView mWordbookHistoryNum;
    @ViewId(R.id.wordbook_collectionwords_num)
    private TextView mWordbookCollectionWordNum;

    @ViewId(R.id.sync_progress)
    private TextView syncProgress;

    private static final int LOGIN_REQUEST = 0;

    /**
     * Message codes shared by both handlers: DaemonHandler takes MERGE_OR_NOT, KEEP and CLEAR, and
     * MainThreadHandler takes SHOW_MERGE_DIALOG and START_SYNC.
     */
    public static final int MERGE_OR_NOT = 1;
    public static final int SHOW_MERGE_DIALOG = 2;
    public static final int KEEP = 3;
    public static final int CLEAR = 4;
    public static final int START_SYNC = 5;
    /**
     * Created during field initialization on the thread that builds the activity, so it uses that
     * thread's looper and may touch views and show dialogs.
     */
    private Handler handler = new MainThreadHandler();
    /**
     * Uses Daemon.looper(), so the database work in KEEP and CLEAR stays off the UI thread.
     */
    private Handler daemonHandler = new DaemonHandler();
    private BroadcastReceiver receiver = new SyncBroadcastReceiver();

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void onInitControls() {
        toolbarConfig();

        mWordbookCollection.setOnClickListener(this);
        mWordbookHistory.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wordbook_home;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks on every resume, including the return from LoginActivity, so a fresh login
        // gets its keep-or-clear decision.
        daemonHandler.obtainMessage(MERGE_OR_NOT).sendToTarget();

        if (DictApplication.getInstance().isSync()) {
            syncProgress.setVisibility(View.VISIBLE);
            int progress = DictApplication.getInstance().getSyncProgress();
            // Scales the full screen width by the percent; multiplying first keeps precision, e.g.
            // 1080 * 40 / 100 = 432 pixels, where 40 / 100 alone would truncate to 0.
            syncProgress.setWidth(getResources().getDisplayMetrics().widthPixels * progress / 100);
        } else {
            syncProgress.setVisibility(View.GONE);
        }

        // update view
        new UpdateViewTask(this).execute();
        final IntentFilter intentFilter = new IntentFilter("com.youdao.dict.WORDBOOK_SYNC_FINISHED");
        // Paired with unregisterReceiver in onPause, so sync results reach the views only in the
        // foreground; the bar is redrawn above from DictApplication state for anything missed
        // meanwhile.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void toolbarConfig() {
        Toolbar mToolbar = getToolbar();
        if (mToolbar != null) {
            View centerView = mToolbar.findViewById(R.id.toolbar_navigation);
            centerView.setOnClickListener(this);

            View sync = mToolbar.findViewById(R.id.toolbar_sync_btn);
            sync.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;

            case R.id.wordbook_collection_words_layout: {
                Intent intent = new Intent();
                intent.setClass(this, WordListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.toolbar_sync_btn: {
                syncWord();
                break;
            }
        }
    }

    /**
     * Starts a sync only when logged in and none is running, otherwise opens login; never_sync is
     * set to true in that case so the MERGE_OR_NOT pass after login can decide keep or merge.
     */
    private void syncWord() {
        if(User.getInstance().isLogin()) {
            if (!DictApplication.getInstance().isSync()) {
                new WordSyncThread(WordbookHomeActivity.this).start();
            }
        } else {
            Intent i = new Intent(WordbookHomeActivity.this, LoginActivity.class);
            i.putExtra("com.youdao.dict.LOGIN_FROM", "login_wordbook");
            // LOGIN_REQUEST makes onActivityResult count this login.
            startActivityForResult(i, LOGIN_REQUEST);
            PreferenceUtil.putBoolean("never_sync", true);
        }

        // Counted on every tap, whether a sync started, was already running, or login was opened.
        Stats.doEventStatistics("wordbook", "sync", null);
    }

    /**
     * Reached through START_SYNC; the isSync guard avoids a second WordSyncThread while one is
     * running.
     */
    private void startSync() {
        if (!DictApplication.getInstance().isSync()) {
            new WordSyncThread(WordbookHomeActivity.this).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records the successful login; the sync decision comes from the MERGE_OR_NOT message
        // that onResume posts on return.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            Stats.doEventStatistics("wordbook", "login_success_from_wordbook", null);
        }
    }

    /**
     * Hides both rows until the counts arrive, so stale numbers are not shown.
     */
    public void onPreUpdateView() {
        mWordbookCollection.setVisibility(View.GONE);
        mWordbookHistory.setVisibility(View.GONE);
    }

    /**
     * Expects results[0] as the history count and results[1] as the collection count, the order
     * doInBackground fills them in.
     */
    public void onPostUpdateView(Integer[] results) {
        mWordbookCollection.setVisibility(View.VISIBLE);
        mWordbookHistory.setVisibility(View.VISIBLE);

        mWordbookHistoryNum.setText(getString(R.string.query_word_num_format, results[0]));
        mWordbookCollectionWordNum.setText(getString(R.string.wordbook_num_format, results[1]));
    }

    /**
     * Holds the activity through a WeakReference so a pending task does not keep it alive; both UI
     * callbacks are skipped once it is gone.
     */
    private static class UpdateViewTask extends UserTask<Void, Void, Integer[]> {
        private WeakReference mActivityReference;
        private int historyNum;

        UpdateViewTask(WordbookHomeActivity activity) {
            mActivityReference = new WeakReference(activity);
        }

        @Override
        public void onPreExecute() {
            if (mActivityReference.get() != null) {
                ((WordbookHomeActivity) mActivityReference.get()).onPreUpdateView();
            }

            // Early read of the history already in memory; doInBackground reads it again after
            // loadHistory, so the shown count reflects the reload.
            historyNum = QueryWordsHistory.getInstance().getWordList().length;
        }

        @Override
        public Integer[] doInBackground(Void... params) {
            Integer[] results = new Integer[2];

            // Reloads history before counting, so the count reflects what is stored rather than
            // only what was in memory.
            QueryWordsHistory.getInstance().loadHistory();
            historyNum = QueryWordsHistory.getInstance().getWordList().length;
            // Same call and arguments as the MERGE_OR_NOT check, so the number shown matches the
            // one that decides keep or clear.
            int collectionNum = WordbookDataStore.getInstance().getWordCountByTag(null, null, false);

            results[0] = new Integer(historyNum);
            results[1] = new Integer(collectionNum);

            return results;
        }

        @Override
        public void onPostExecute(Integer[] integers) {
            if (mActivityReference.get() != null) {
                ((WordbookHomeActivity) mActivityReference.get()).onPostUpdateView(integers);
            }
        }
    }

    class MainThreadHandler extends Handler {

        /**
         * The keep-or-clear dialog cannot be cancelled, so the user must choose; either button
         * sets wordbook.asked so the question is not repeated, and hands the work to
         * DaemonHandler.
         */
        @Override
        public void handleMessage(final Message msg) {
            // UI 线程
            if(msg.what == SHOW_MERGE_DIALOG) {
                // 合并与删除选择
                new AlertDialog.Builder(WordbookHomeActivity.this)
                        .setIcon(null)
                        .setTitle(getString(R.string.wordbook))
                        .setMessage(getString(R.string.if_remain_words))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.keep), new AlertDialog.OnClickListener() {
                            // Keep posts KEEP, whose handler merges the earlier account's words
                            // through addWordsFromPreAccount before syncing.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // merge;
                                daemonHandler.obtainMessage(KEEP).sendToTarget();
                                PreferenceUtil.putBoolean("wordbook.asked", true);
                            }
                        })
                        .setNegativeButton(getString(R.string.clear), new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                daemonHandler.obtainMessage(CLEAR).sendToTarget();
                                PreferenceUtil.putBoolean("wordbook.asked", true);
                            }
                        })
                        .show();
            } else if(msg.what == START_SYNC) {
                startSync();
            }
        }
    }

    class DaemonHandler extends Handler {

        public DaemonHandler() {
            // Bound to the Daemon looper rather than the creating thread's, so handleMessage runs
            // in the background.
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MERGE_OR_NOT) {
                YLog.d("WordbookDataStore", "handling MERGE_OR_NOT");
                // Proceeds only when logged in, never asked and not syncing; otherwise the message
                // is ignored.
                if (User.getInstance().isLogin() && !PreferenceUtil.getBoolean("wordbook.asked", false)
                        && !DictApplication.getInstance().isSync()) {

                    YLog.e("WordbookDataStore", "first");
                    int num = WordbookDataStore.getInstance().getWordCountByTag(null, null, false);
                    // With no local words there is nothing to keep, so it marks the question
                    // answered and clears without asking.
                    if (num <= 0) {
                        PreferenceUtil.putBoolean("wordbook.asked", true);
                        sendEmptyMessage(CLEAR);
                    } else {
                        YLog.e("never sync", Boolean.toString(PreferenceUtil.getBoolean("never_sync", true)));
                        // never_sync defaults to true and is reset to false here, so this branch
                        // runs once until syncWord or a -2 sync result sets it again; when it is
                        // false nothing happens and wordbook.asked stays unset.
                        if (PreferenceUtil.getBoolean("never_sync", true)) {
                            PreferenceUtil.putBoolean("never_sync", false);
                            // Keeps silently when no previous user is stored or it is the same
                            // user id; only a different previous user, e.g. last_user "a" with
                            // current user "b", brings up the dialog.
                            if (!PreferenceUtil.contains("wordbook.last_user")
                                    || PreferenceUtil.getString("wordbook.last_user", "").equals(User.getInstance().getUserid())) {

                                YLog.e("WordbookDataStore", "send KEEP");
                                // Posted to this same handler, so KEEP runs on the Daemon thread
                                // after this message returns.
                                sendEmptyMessage(KEEP);
                            } else {

                                YLog.e("WordbookDataStore", "second");
                                // The dialog has to be built on the UI thread, so this goes to the
                                // main handler.
                                handler.obtainMessage(SHOW_MERGE_DIALOG).sendToTarget();
                            }
                        }
                    }
                }
            } else if(msg.what == KEEP) {
                YLog.d("WordbookDataStore", "handling KEEP");
                DictNoteSyncServerDataBaseOperator operator = new DictNoteSyncServerDataBaseOperator();
                // The sync is posted only after the local words are merged, so it uploads the
                // merged set.
                operator.addWordsFromPreAccount();
                handler.obtainMessage(START_SYNC).sendToTarget();
            } else if(msg.what == CLEAR) {
                YLog.d("WordbookDataStore", "handling CLEAR");
                // Deletes all local notes before the sync starts.
                new DictNoteSyncServerDataBaseOperator().destroyAllNote();
                handler.obtainMessage(START_SYNC).sendToTarget();
            }
        }
    }

    class SyncBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // result: -2 not logged in, 1 syncing, 0 success, -1 failed
            int result = intent.getIntExtra("result", 0);
            // Sends the user to login again and sets never_sync, as syncWord does.
            if(result == -2) {
                Intent i = new Intent(WordbookHomeActivity.this, LoginActivity.class);
                i.putExtra("com.youdao.dict.LOGIN_FROM", "login_pull");
                // LOGIN_REQUEST routes this login through the same onActivityResult counting.
                startActivityForResult(i, LOGIN_REQUEST);
                PreferenceUtil.putBoolean("never_sync", true);
            } else if(result == 1) {
                int progress = DictApplication.getInstance().getSyncProgress();
                syncProgress.setVisibility(View.VISIBLE);
                syncProgress.setWidth(getResources().getDisplayMetrics().widthPixels * progress / 100);
            } else if(result == 0) {
                Toast.makeText(WordbookHomeActivity.this, R.string.dict_note_list_sync_success, Toast.LENGTH_SHORT).show();
                syncProgress.setVisibility(View.GONE);
                // Marks the keep-or-clear question answered, which the KEEP path alone never does,
                // and records the sync time.
                PreferenceUtil.putBoolean("wordbook.asked", true);
                PreferenceUtil.putLong("wordbook.last_sync_time", System.currentTimeMillis());

                // Both success and failure reload the counts, so the rows hidden by
                // onPreUpdateView come back either way.
                new UpdateViewTask(WordbookHomeActivity.this).execute();
            } else if(result == -1) {
                Toast.makeText(WordbookHomeActivity.this, R.string.dict_note_list_sync_failed, Toast.LENGTH_SHORT).show();
                syncProgress.setVisibility(View.GONE);

                new UpdateViewTask(WordbookHomeActivity.this).execute();
            }
        }
    }
}
