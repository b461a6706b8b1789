/*
 * Lists the user's wordbooks, each row showing its word count, the number of words due for review
 * and a memorization progress bar, and drives sync of these words with the logged-in account. Each
 * resume asks a handler on the Daemon looper whether local words should be kept or cleared for
 * this account. That handler may post back to the main-thread handler to show a keep/clear dialog,
 * and both choices end in starting a WordSyncThread. Sync results arrive through a broadcast
 * receiver that is registered in onResume and unregistered in onPause; it updates a width-scaled
 * progress strip and reloads the list. The inner adapter draws rows, opens set-default, rename and
 * delete dialogs, and computes review counts on a thread pool, writing them back only to rows that
 * still show the same wordbook.
 */
package com.youdao.dict.activity.wordbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.bisheng.activity.FeedbackActivity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.DictReviewPlayer;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictBaseFragmentActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.wordbook.AddWordbookDialog;
import com.youdao.dict.common.wordbook.WordSyncThread;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.review.NoteStatusChecker;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.PullToRefreshView;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pull-to-refresh header callbacks, so pulling the list down either starts a sync
 * or opens the login screen.
 */
public class WordbookListActivity extends DictBaseFragmentActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private WordbookListAdapter adapter;
    private ListView list;
    private PullToRefreshView pullToRefreshView;
    /**
     * Row modes passed to the adapter; after a count load finishes, the adapter re-enables a row's
     * review link only when its mode is NORMAL_MODE.
     */
    public static final int EDIT_MODE = 1;
    public static final int NORMAL_MODE = 0;
    /**
     * MERGE_OR_NOT, KEEP and CLEAR are handled by daemonHandler, while SHOW_MERGE_DIALOG and
     * START_SYNC are handled by the main-thread handler; the values only need to be distinct
     * within each handler.
     */
    public static final int MERGE_OR_NOT = 1;
    public static final int KEEP = 3;
    public static final int CLEAR = 4;
    public static final int START_SYNC = 5;
    public static final int SHOW_MERGE_DIALOG = 2;
    private TextView userView;
    private TextView userViewBg;
    private TextView inSync;
    private TextView syncProgress;
    private int screenWidth;
    private Menu menu;
    private int mode = NORMAL_MODE;
    /**
     * Built in a field initializer while the activity is constructed, so the no-argument Handler
     * binds to the main thread's looper and may touch views and show dialogs.
     */
    private Handler handler = new MainThreadHandler();
    private WordbookListLoadListener mWordbookListLoadListener;
    /**
     * Indices of the entries in the wordbook_display_more_selection array shown by
     * showAlertDialogMenu; they must stay in step with the order of that array.
     */
    private static final int DELETE_CATEGORY = 2;
    private static final int RENAME_CATEGORY = 1;
    private static final int SET_DEFAULT = 0;
    /**
     * Request code for the login screen; onActivityResult compares against it before logging a
     * successful login.
     */
    private static final int LOGIN_REQUEST = 0;
    /**
     * Sentinels stored in Wordbook.remCount and progress: INVALID marks a value that has not been
     * computed, and LOADING marks an item whose CountLoader is already queued, so getView does not
     * queue a second one.
     */
    private static int INVALID = -99;
    private static final int LOADING = -98;
    
    /**
     * Messages sent here run on the looper returned by Daemon.looper(); anything that must touch
     * the UI is forwarded to handler instead.
     */
    private Handler daemonHandler = new DaemonHandler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordbook_list_old);
        
        list = (ListView) findViewById(R.id.list);
        adapter = new WordbookListAdapter(this);
        list.setAdapter(adapter);
        
        userView = (TextView)findViewById(R.id.username);
        userViewBg = (TextView)findViewById(R.id.username_bg);
        syncProgress = (TextView)findViewById(R.id.sync_progress);
        inSync = (TextView)findViewById(R.id.in_sync);
        
        // Only the pixel width is kept; the sync strip is sized as a percentage of it, for example
        // 1080 px at 40% progress gives a 432 px strip.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        String type = getIntent().getStringExtra("stat_type");
        
        // The stat_type extra comes from the caller's intent and may be absent, in which case null
        // is logged as the type.
        Stats.makeLog().logShow("WordbookListActivity").logType(type).commit();

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.wordbook_pull_refresh_view);
        // Initial header subtitle until onPullToRefresh replaces it with the last sync time.
        pullToRefreshView.setHeaderSubTitle(getString(R.string.never_sync));
        pullToRefreshView.setOnHeaderRefreshListener(this);
        
        // Only the post-load callback does work: it replaces the adapter's rows with the loaded
        // list. LoadWordbookListTask calls this listener after onResume, after each sync
        // broadcast, and after add, rename and delete.
        mWordbookListLoadListener = new WordbookListLoadListener() {
            @Override
            public void onPreLoadWordbookList() {

            }

            @Override
            public void onPostLoadWordbookList(List<Wordbook> wordbooks) {
                adapter.setData(wordbooks);
            }
        };
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    protected void onResume() {
        super.onResume();
        // The merge check runs again on every resume; the flags it stores in preferences make it
        // return early once the question has been settled.
        daemonHandler.obtainMessage(MERGE_OR_NOT).sendToTarget();

        // Sync broadcasts are not received while paused, because the receiver is unregistered
        // then. The strip is therefore rebuilt from the application's current sync state.
        if (DictApplication.getInstance().isSync()) {
            syncProgress.setVisibility(View.VISIBLE);
            int progress = DictApplication.getInstance().getSyncProgress();
            // Same scaling as the receiver uses: screenWidth times percent divided by 100, with
            // integer division.
            syncProgress.setWidth(screenWidth * progress / 100);
            inSync.setVisibility(View.VISIBLE);
        } else {
            syncProgress.setVisibility(View.GONE);
            inSync.setVisibility(View.GONE);
        }
        // 设置用户名
        if (User.getInstance().isLogin()) {
            userView.setText(String.format(getResources()
                    .getString(R.string.dict_note_list_current_user), User.getInstance().getUsername()));
            userView.setVisibility(View.VISIBLE);
            userViewBg.setVisibility(View.VISIBLE);
        } else {
            userView.setVisibility(View.GONE);
            userViewBg.setVisibility(View.GONE);
        }
        // Reloads the wordbook list on each resume, so changes made in other screens show up.
        new LoadWordbookListTask(mWordbookListLoadListener).execute();
        IntentFilter intentFilter = new IntentFilter("com.youdao.dict.WORDBOOK_SYNC_FINISHED");
        // Paired with the unregisterReceiver call in onPause; the two must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * If the user is logged in, starts a sync unless one is already running, in which case it does
     * nothing. Otherwise it opens login and sets never_sync to true, so that the next MERGE_OR_NOT
     * after login goes through the first-sync branch. The sync action is logged in every case.
     */
    private void syncWord() {
        if (User.getInstance().isLogin()) {
            if (!DictApplication.getInstance().isSync()) {
                new WordSyncThread(this).start();
            }
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("com.youdao.dict.LOGIN_FROM", "login_wordbook");
            startActivityForResult(i, LOGIN_REQUEST);
            PreferenceUtil.putBoolean("never_sync", true);
        }
        Stats.makeLog().logAction("sync").commit();
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wordbook_list, menu);
        // Kept so that setMenu can change item visibility outside the menu callbacks.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setMenu works on the stored menu field, which is the same object that was inflated in
        // onCreateOptionsMenu.
        setMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and returns true directly; every other case breaks out and
        // falls through to the superclass result.
        switch (item.getItemId()) {
        case android.R.id.home:
            Stats.makeLog().logAction("topback_to_main").commit();
            finish();
            return true;
            case R.id.setting:
                Intent intent = new Intent();
                intent.setClass(WordbookListActivity.this, DictPreferenceActivity.class);
                intent.putExtra("go_to_specified_setting_section", "from_notes_fragment");
                startActivity(intent);
                break;
            case R.id.feedback:
                Intent intent2 = new Intent();
                intent2.setClass(WordbookListActivity.this, FeedbackActivity.class);
                startActivity(intent2);
                break;
            case R.id.submit:
                // Leaves edit mode: the adapter is told the new mode and the menu is refreshed.
                setMode(NORMAL_MODE);
                break;
            case R.id.sync:
                syncWord();
                break;
            case R.id.add:
                // On a successful add, the dialog callback reloads the list from storage instead
                // of inserting the new row by hand.
                AddWordbookDialog dialog = new AddWordbookDialog(this);
                dialog.setAddWordbookListener(new AddWordbookDialog.AddWordbookListener() {
                    @Override
                    public void addWordbookSuccess(String tag) {
                        new LoadWordbookListTask(mWordbookListLoadListener).execute();
                    }
                });
                dialog.show();
                Stats.makeLog().logAction("add_wordbook").commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the successful login; the list itself is reloaded by onResume when this screen
        // returns to the front.
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            Stats.makeLog().logAction("login_success_from_wordbook").commit();
        }
    }
    
    /**
     * The activity's mode and the adapter's own copy are updated together, and the adapter's
     * setMode triggers a redraw.
     */
    private void setMode(int editMode) {
        this.mode = editMode;
        adapter.setMode(this.mode);
        setMenu();
    }
    
    /**
     * Sync and add stay visible whatever the current mode is.
     */
    private void setMenu() {
        menu.findItem(R.id.sync).setVisible(true);
        menu.findItem(R.id.add).setVisible(true);
    }
    
    class MainThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The dialog cannot be cancelled, so the user must pick keep or clear. Both buttons
            // set wordbook.asked, which makes later MERGE_OR_NOT checks return early, and both
            // hand the actual database work to daemonHandler.
            if (msg.what == SHOW_MERGE_DIALOG) {
                new AlertDialog.Builder(WordbookListActivity.this).setIcon(null)
                        .setTitle(getString(R.string.wordbook))
                        .setMessage(getString(R.string.if_remain_words)).setCancelable(false)
                        .setPositiveButton(getString(R.string.keep), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                daemonHandler.obtainMessage(KEEP).sendToTarget();
                                PreferenceUtil.putBoolean("wordbook.asked", true);
                            }
                        }).setNegativeButton(getString(R.string.clear), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                daemonHandler.obtainMessage(CLEAR).sendToTarget();
                                PreferenceUtil.putBoolean("wordbook.asked", true);
                            }
                        }).show();
            } else if (msg.what == START_SYNC) {
                // Reached after KEEP or CLEAR has finished its database step, so the sync starts
                // from the already adjusted local data.
                startSync();
            }
        }
    };
    
    class DaemonHandler extends Handler {
        public DaemonHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Decides what happens to words stored locally before this account synced. It returns
            // early if nobody is logged in, if the question was already answered, or if a sync is
            // running.
            if (msg.what == MERGE_OR_NOT) {
                Log.d("WordbookDataStore", "handling MERGE_OR_NOT");
                if (!User.getInstance().isLogin()) {
                    return;
                }
                if (PreferenceUtil.getBoolean("wordbook.asked", false)) {
                    return;
                }
                if (DictApplication.getInstance().isSync()) {
                    return;
                }
                Log.e("WordbookDataStore", "first");
                // Counts local words using null tag and selection arguments and false for the last
                // flag.
                int num = WordbookDataStore.getInstance().getWordCountByTag(null, null, false);
                
                // With no local words there is nothing to keep, so the question is marked answered
                // and CLEAR is queued on this same handler, which then starts a sync.
                if (num <= 0) {
                    PreferenceUtil.putBoolean("wordbook.asked", true);
                    sendEmptyMessage(CLEAR);
                } else {
                    Log.e("never sync", Boolean.toString(PreferenceUtil.getBoolean("never_sync", true)));
                    // never_sync defaults to true, and syncWord or a not-logged-in broadcast sets
                    // it back to true. Clearing it here means the keep/clear decision is made once
                    // per login.
                    if (PreferenceUtil.getBoolean("never_sync", true)) {
                        PreferenceUtil.putBoolean("never_sync", false);   
                        // If no previous user is recorded, or the recorded user is the current
                        // one, local words are kept without asking. Example: last_user is A, B
                        // logs in with 20 local words, so SHOW_MERGE_DIALOG is posted.
                        if (!PreferenceUtil.contains("wordbook.last_user")) {
                            Log.e("WordbookDataStore", "send KEEP");
                            sendEmptyMessage(KEEP);
                            return;
                        }
                        if (PreferenceUtil.getString("wordbook.last_user", "")
                               .equals(User.getInstance().getUserid())) {
                            Log.e("WordbookDataStore", "send KEEP");
                            sendEmptyMessage(KEEP);
                            return;
                        } else {
                            Log.e("WordbookDataStore", "second");
                            handler.obtainMessage(SHOW_MERGE_DIALOG).sendToTarget();
                        }
                    }
                }
            } else if (msg.what == KEEP) {
                // Moves words from the previous account into the current data, then asks the main
                // thread to start a sync.
                Log.d("WordbookDataStore", "handling KEEP");
                new DictNoteSyncServerDataBaseOperator().addWordsFromPreAccount();
                handler.obtainMessage(START_SYNC).sendToTarget();
                return;
            } else if (msg.what == CLEAR) {
                Log.d("WordbookDataStore", "handling CLEAR");
                // Deletes all local notes before syncing, so only the server's words remain
                // afterwards.
                new DictNoteSyncServerDataBaseOperator().destroyAllNote();
                handler.obtainMessage(START_SYNC).sendToTarget();
            }
        }
    }
    
    /**
     * Guards against a second WordSyncThread when the application already reports a sync in
     * progress.
     */
    private void startSync() {
        if (!DictApplication.getInstance().isSync()) {
            new WordSyncThread(this).start();
        }
    }
    
    /**
     * Pixel inset used on each side of a row's progress bar when the percentage bubble is
     * positioned and its container width is computed.
     */
    private final int PROGRESS_BAR_DEFAULT_MARGIN = 2;
    /**
     * Reacts to the result extra of the sync-finished broadcast: -2 means not logged in, 1 means
     * progress, 0 means success and -1 means failure. Because getIntExtra defaults to 0, a
     * broadcast without a result is handled as a success.
     */
    class SyncBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", 0);
            if (result == -2) {
                //未登陆
                Intent i = new Intent(WordbookListActivity.this, LoginActivity.class);
                i.putExtra("com.youdao.dict.LOGIN_FROM", "login_pull");
                startActivityForResult(i, LOGIN_REQUEST);
                // Setting never_sync to true again makes the merge check after the new login take
                // the first-sync path.
                PreferenceUtil.putBoolean("never_sync", true);
            } else if (result == 1) {
                int progress = DictApplication.getInstance().getSyncProgress();
                // Gives the strip a semi-transparent grey background before it is resized to the
                // current percentage.
                syncProgress.setBackgroundColor(Color.argb(0x86, 0x86, 0x86, 0x86));
                syncProgress.setVisibility(View.VISIBLE);
                syncProgress.setWidth(screenWidth * progress / 100);
                inSync.setVisibility(View.VISIBLE);
            } else if (result == 0) {
                Toast.makeText(WordbookListActivity.this,
                        R.string.dict_note_list_sync_success, Toast.LENGTH_SHORT)
                        .show();
                syncProgress.setVisibility(View.GONE);
                inSync.setVisibility(View.GONE);
                // The success path marks the merge question answered and stores the sync time that
                // onPullToRefresh shows as the header subtitle.
                PreferenceUtil.putBoolean("wordbook.asked", true);
                PreferenceUtil.putLong("wordbook.last_sync_time", System.currentTimeMillis());
                new LoadWordbookListTask(mWordbookListLoadListener).execute();
            } else if (result == -1) {
                Toast.makeText(WordbookListActivity.this,
                        R.string.dict_note_list_sync_failed, Toast.LENGTH_SHORT)
                        .show();
                syncProgress.setVisibility(View.GONE);
                inSync.setVisibility(View.GONE);
                // On failure the list is still reloaded, because part of the data may have
                // changed.
                new LoadWordbookListTask(mWordbookListLoadListener).execute();
            }
        }
        
    }
    /**
     * A single receiver instance per activity, registered in onResume and unregistered in onPause.
     */
    private SyncBroadcastReceiver receiver = new SyncBroadcastReceiver();
    
    @Override
    public void onReleaseToRefresh(PullToRefreshView view) {
        if (User.getInstance().isLogin()) {
            // The release label tells the user what will happen: a sync when logged in, a login
            // prompt otherwise.
            view.setHeaderTitle(getString(R.string.wordbook_pull_to_sync_release_label));
        } else {
            view.setHeaderTitle(getString(R.string.wordbook_login_to_sync));
        }
    }

    @Override
    public void onRefreshing(PullToRefreshView view) {
        // Ends the header refresh at once instead of waiting for the sync; sync progress is shown
        // by the strip and the broadcast toasts instead.
        pullToRefreshView.onHeaderRefreshComplete();
        Log.e("refresshing", "refress_sync");
        if (!User.getInstance().isLogin()) {
            Stats.makeLog().logAction("login_pull").commit();
        }
        Stats.makeLog().logAction("sync_pull").commit();
        syncWord();
    }

    @Override
    public void onRefreshComplete(PullToRefreshView view) {

    }
    
    @Override
    public void onPullToRefresh(PullToRefreshView view) {
        view.setHeaderTitle(getString(R.string.wordbook_pull_to_sync_pull_label));
        // A stored time of 0 is passed through as well; when the conversion returns null, the
        // never-synced text is shown.
        long mills = PreferenceUtil.getLong("wordbook.last_sync_time", 0);
        String lastSyncTimeStr = Util.convertMillisToHumanReadable(mills);
        if (lastSyncTimeStr != null) {
            view.setHeaderSubTitle(lastSyncTimeStr);
        } else {
            view.setHeaderSubTitle(R.string.never_sync);
        }
    }

    /**
     * Caches the row's child views for reuse. tagString records which wordbook the row currently
     * shows, so that a finished CountLoader can tell whether the row has since been recycled for
     * another wordbook.
     */
    public static class ViewHolder {
        TextView tag;
        TextView count;
        TextView remCount;
        TextView bottom;
        TextView progressBubble;
        ProgressBar progress;
        ImageView displayMore;
        ImageView defaultLogo;
        View remCountBox;
        View topContainer;
        String tagString;
    }
    
    public class WordbookListAdapter extends BaseAdapter {

        /**
         * The adapter's own list: setData copies elements into it, and the rename and delete
         * dialogs remove entries from it before a reload replaces it.
         */
        private List<Wordbook> data = new ArrayList<Wordbook>();
        private LayoutInflater mInflater;
        /**
         * Separate from the activity's mode field; it is kept in step by setMode and read by
         * CountLoader's UI update.
         */
        private int mode = NORMAL_MODE;
        private Context mContext;

        public WordbookListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
        
        /**
         * Clears first and then copies, so the caller's list is never held or changed by the
         * adapter.
         */
        public void setData(List<Wordbook> wordbook) {
            data.clear();
            data.addAll(wordbook);
            notifyDataSetChanged();
        }
        
        /**
         * Asks for confirmation before deleting. On confirm it removes the first row whose tag
         * matches, breaking right after the removal so the for-each loop never continues over a
         * modified list. It then deletes the wordbook from storage, forgets it as the default if
         * it was the default, and reloads the list.
         */
        public void removeWordbook(final String tag) {
            new AlertDialog.Builder(mContext)
            .setMessage(R.string.sort_delete_tip)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,  int which) {
                    for (Wordbook t : data) {
                        if (tag != null && tag.equals(t.tag)) {
                            data.remove(t);
                            break;
                        }
                    }
                    WordbookDataStore.getInstance().removeWordbook(tag);
                    String defaultTag = PreferenceUtil.getString("wordbook.default", null);
                    if (tag != null && tag.equals(defaultTag)) {
                        PreferenceUtil.remove("wordbook.default");
                    }
                    new LoadWordbookListTask(mWordbookListLoadListener).execute();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
        }
        
        public void renameCategory(final String tag) {
            LayoutInflater factory = LayoutInflater.from(mContext);
            // The dialog body comes from an inflated layout holding an EditText prefilled with the
            // current tag.
            View textEntryView = factory.inflate(R.layout.wordbook_change_category, null);
            final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
            edtInput.setText(tag);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.you_want_set) + tag + getString(R.string.rename_as));                   
            builder.setView(textEntryView);
                   
            // Null listeners here; the positive button's real listener is attached after show(),
            // so that an invalid name does not close the dialog.
            builder.setPositiveButton(getString(R.string.confirm),null);
            builder.setNegativeButton(getString(R.string.cancel), null);
                   
            final AlertDialog alertDialog = builder.create();
            // Requests that the soft keyboard be shown with the dialog, so the name can be edited
            // right away.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alertDialog.show();
            // Set after show() so an invalid name keeps the dialog open
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) 
                    .setOnClickListener(new View.OnClickListener() {    
                                        
                    @Override
                    public void onClick(View v) {
                            Boolean ifValid = false;
                            // Concatenating with "" turns the Editable into a String. Nothing is
                            // changed and the dialog stays open while checkValidTag rejects the
                            // text.
                            if (WordbookDataStore.getInstance().checkValidTag("" + edtInput.getText(), mContext)) {
                                for (Wordbook t : data) {
                                if (tag != null && tag.equals(t.tag)) {
                                    data.remove(t);
                                    break;
                                }
                                }
                                WordbookDataStore.getInstance().renameWordbook(tag, "" + edtInput.getText());
                                // The default-wordbook setting is cleared rather than moved to the
                                // new name, so a renamed default book is no longer the default.
                                String defaultTag = PreferenceUtil.getString("wordbook.default", null);
                                if (tag != null && tag.equals(defaultTag)) {
                                    PreferenceUtil.remove("wordbook.default");
                                }
                                new LoadWordbookListTask(mWordbookListLoadListener).execute();
                                Toast.makeText(mContext, tag + getString(R.string.has_rename) + edtInput.getText(),Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            }
                    }
        });
            // Selects the prefilled name so that typing replaces it entirely.
            edtInput.selectAll();

        }

        /**
         * Empties the list without calling notifyDataSetChanged, so a view refresh must be
         * triggered separately.
         */
        public void clearData() {
            data.clear();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // A position equal to the size returns null and, in getItemViewType, view type 1.
            // getCount reports only data.size(), so the list does not request that position.
            if(position == data.size()) {
                return null;
            } else {
                return data.get(position);
            }
        }
        
        /**
         * Shows the per-wordbook action menu. A null tag returns at once; an empty tag gets only
         * the first entry, so only SET_DEFAULT can be chosen; any other tag gets the full array.
         * The first entry is relabelled as cancel-default or set-default, depending on whether
         * this tag is the stored default when the menu opens.
         */
        public void showAlertDialogMenu(final String tag) {
            final String defaultTag = PreferenceUtil.getString("wordbook.default", null);
            final String passingTag = tag;
            final String[] items = getResources().getStringArray(R.array.wordbook_display_more_selection);
            String[] tempString = items;
            if (passingTag != null) {
                if (passingTag.equals("")) {
                    tempString = new String[1];
                    tempString[0] = items[0];
                } 
                
            }else {
                return;
            }
            
            if (defaultTag != null && defaultTag.equals(passingTag)) {

                tempString[0] = getString(R.string.cancel_default);
            } else {

                tempString[0] = getString(R.string.set_default);
            }
            final String[] passItems = tempString;
            new android.app.AlertDialog.Builder(mContext).setTitle(WordbookHelper.getHumanReadableTagName(passingTag))
            .setItems(passItems, new DialogInterface.OnClickListener() {
                         @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                             switch (i) {
                             case SET_DEFAULT:
                                 // Toggles the default using the value read when the menu opened.
                                 // notifyDataSetChanged redraws the rows, so the default logo
                                 // moves.
                                 if (defaultTag != null && defaultTag.equals(passingTag)) {
                                     PreferenceUtil.remove("wordbook.default");
                                       Toast.makeText(mContext, getString(R.string.has_cancel) 
                                           + WordbookHelper.getHumanReadableTagName(passingTag) + getString(R.string.as_default), Toast.LENGTH_SHORT).show();  
                                     notifyDataSetChanged();
                                     Stats.makeLog().logAction("cancel_default_wordbook").commit();
                                 } else {
                                     PreferenceUtil.putString("wordbook.default", passingTag);
                                       Toast.makeText(mContext, getString(R.string.has_set) + WordbookHelper.getHumanReadableTagName(passingTag) + getString(R.string.as_default), Toast.LENGTH_SHORT).show();  
                                     notifyDataSetChanged();
                                     Stats.makeLog().logAction("set_default_wordbook").commit();
                                 }
                                 break;
                             case RENAME_CATEGORY:
                                 Stats.makeLog().logAction("rename_wordbook").commit();
                                 renameCategory(passingTag);
                                 break;
                             case DELETE_CATEGORY:
                                 Stats.makeLog().logAction("delete_wordbook").commit();
                                 removeWordbook(passingTag);
                                 break;
                             default:
                                 break;
                             }
                         }
                     }).setNegativeButton(getString(R.string.cancel), null).show();
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change when rows are added or removed.
            return position;
        }
        
        @Override
        public int getItemViewType(int position) { 
            return  position == data.size() ? 1 : 0;
        }
        
        @Override
        public int getViewTypeCount() {
            // Two view types match getItemViewType's 0 for data rows and 1 for the position just
            // past the data.
            return 2; 
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a new row and its holder only when there is no recycled view; otherwise the
            // holder stored in the view's tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_wordbook, parent,false);
                holder = new ViewHolder();
                holder.topContainer = convertView.findViewById(R.id.top_container);
                holder.bottom = (TextView) convertView.findViewById(R.id.bottom);
                holder.remCountBox = convertView.findViewById(R.id.rem_count_box);
                holder.tag = (TextView) convertView.findViewById(R.id.tag);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.remCount = (TextView) convertView.findViewById(R.id.rem_count);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.rem_progress);
                holder.defaultLogo = (ImageView) convertView.findViewById(R.id.default_logo);
                holder.displayMore = (ImageButton) convertView.findViewById(R.id.display_more);
                holder.progressBubble = (TextView) convertView.findViewById(R.id.progress_bubble);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The default tag is read for every row, so a change in the menu shows up on the next
            // redraw.
            final String defaultTag = PreferenceUtil.getString("wordbook.default", null);

            Wordbook item = (Wordbook) getItem(position);
            // Recorded before any background load is queued; CountLoader compares it against its
            // own item to detect recycling.
            holder.tagString = item.tag;
            holder.defaultLogo.setTag(item.tag);
            // Rows with a null tag get neither the default logo nor the more-actions button.
            if (item.tag == null) {
                
                holder.defaultLogo.setVisibility(View.GONE);

                holder.displayMore.setVisibility(View.GONE);
            } else {

                holder.displayMore.setVisibility(View.VISIBLE);
                if (defaultTag != null && defaultTag.equals(item.tag)) {
                          
                    holder.defaultLogo.setVisibility(View.VISIBLE);
                    holder.defaultLogo.setImageResource(R.drawable.wordbook_default_sign);
                } else {

                    holder.defaultLogo.setVisibility(View.GONE);
                }
            }
            
            // Width between the bar's insets. It is read during binding, so it is 0 before the
            // container's first layout.
            final int width = holder.topContainer.getWidth() - 2 * PROGRESS_BAR_DEFAULT_MARGIN;

            holder.progressBubble.setTag(item.tag);
            

            holder.progress.setTag(item.tag);
            
            final TextView bubbleFinal = holder.progressBubble;
            // The percentage bubble is shown only while the progress bar is pressed
            holder.progress.setOnTouchListener(new ProgressBar.OnTouchListener() {
               
                 @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // When the progress bar carries no tag, the bubble's tag is cleared as well.
                    if(view.getTag() == null) {
                        bubbleFinal.setTag(null);
                    } 

                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Stats.makeLog().logAction("progress_bar_pressed").commit();
                        bubbleFinal.setVisibility(View.VISIBLE);
                    }else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        bubbleFinal.setVisibility(View.GONE);
                    }else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        bubbleFinal.setVisibility(View.GONE);
                    }

                    // Returning true for ACTION_DOWN is what lets the listener receive the later
                    // UP or CANCEL event that hides the bubble again.
                    return true;
                 }
            });
            
            holder.displayMore.setTag(item.tag);
            holder.displayMore.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The tag is read from the clicked view, which getView re-tags on every bind,
                    // so a recycled row opens the menu for its current wordbook.
                    String temptag = (String) view.getTag();

                    if (temptag != null) {
                        Stats.makeLog().logAction("edit_wordbook").logType(String.valueOf(1)).commit();
                        showAlertDialogMenu(temptag);
                    }
                }
            });

            holder.bottom.setTag(item.tag);
            holder.bottom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // Opens the review player for this wordbook, passing the tag and a stat_type
                    // that identifies this list as the source.
                    Intent intent = new Intent(mContext, DictReviewPlayer.class);
                    intent.putExtra("tag", tag);
                    intent.putExtra("stat_type", "from_wordbooklist");
                    mContext.startActivity(intent);
                }
            });

            holder.topContainer.setTag(item.tag);
            holder.topContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // Tapping the upper part of the row opens the word list for this wordbook's
                    // tag.
                    Intent intent = new Intent(mContext, WordListActivity.class);
                    intent.putExtra("tag", tag);
                    mContext.startActivity(intent);
                }
            });
            
            holder.topContainer.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String tag = (String) v.getTag();
                    String passingTag = tag;
                    Stats.makeLog().logAction("edit_wordbook").logType(String.valueOf(2)).commit();
                    showAlertDialogMenu(passingTag);
                    // Returning true consumes the long press, so the click listener on the same
                    // view does not also fire.
                    return true;
                }
                
            });
            holder.tag.setText(WordbookHelper.getHumanReadableTagName(item.tag));
            holder.count.setText(String.valueOf(item.count));
            // Values are shown only when both have been computed and no load is pending.
            if (item.remCount != INVALID && item.progress != INVALID && item.progress != LOADING) { 
                holder.remCount.setText(String.valueOf(item.remCount));
                holder.progress.setProgress(item.progress);
                holder.progressBubble.setText(Integer.toString(item.progress) + "%");  
                
                int progressBarPosition;
                // The bubble's left margin is capped at 90% of the bar width, keeping it left of
                // the bar's end. Example: width 496 and progress 40 gives 496*40/100+2 = 200;
                // progress 95 gives 446+2 = 448.
                if (item.progress > 90) {
                    progressBarPosition = width * 90 / 100 + PROGRESS_BAR_DEFAULT_MARGIN;
                } else {
                    progressBarPosition = width * item.progress / 100 + PROGRESS_BAR_DEFAULT_MARGIN;
                }

                ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)holder.progressBubble.getLayoutParams();
                llp.setMargins(progressBarPosition, 0, 0, -PROGRESS_BAR_DEFAULT_MARGIN);
                holder.progressBubble.setLayoutParams(llp);

                // With nothing due for review, the review link is greyed out and made
                // non-clickable.
                if (item.remCount == 0) {
                    holder.bottom.setTextColor(convertView.getContext().getResources().getColor(R.color.text_grey));
                    holder.bottom.setClickable(false);                  
                } else {
                    holder.bottom.setTextColor(convertView.getContext().getResources().getColor(R.color.text_black));                  
                    holder.bottom.setClickable(true);
                }
            }
            else {
                // Until counts are known, the review link is disabled; CountLoader re-enables it
                // later if there are words to review.
                holder.bottom.setTextColor(convertView.getContext().getResources().getColor(R.color.text_grey));    
                holder.bottom.setClickable(false);
             
                // A load for this item is already queued, so the row only shows zeros and nothing
                // new is queued.
                if (item.progress == LOADING) {
                    holder.remCount.setText(String.valueOf(0));
                    holder.progress.setProgress(0);
                    holder.progressBubble.setText("0%");
                    ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)holder.progressBubble.getLayoutParams();
                    llp.setMargins(PROGRESS_BAR_DEFAULT_MARGIN, 0, 0, -PROGRESS_BAR_DEFAULT_MARGIN);
                    holder.progressBubble.setLayoutParams(llp);
                } else {
                    // The item is marked LOADING before the loader is queued, so binding it again
                    // while scrolling does not start a second load.
                    item.progress = LOADING;
                    holder.remCount.setText(String.valueOf(0));
                    holder.progress.setProgress(0);
                    holder.progressBubble.setText("0%");
                    ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)holder.progressBubble.getLayoutParams();
                    llp.setMargins(PROGRESS_BAR_DEFAULT_MARGIN, 0, 0, -PROGRESS_BAR_DEFAULT_MARGIN);
                    holder.progressBubble.setLayoutParams(llp);
                    Configs.THREAD_POOL.execute(new CountLoader(item, convertView));
                }
            }
            return convertView;
        }
        /**
         * Computes an item's review count and progress off the UI thread and writes them into the
         * shared Wordbook object. The passed row view is then updated through post only if that
         * row still shows this wordbook.
         */
        class CountLoader implements Runnable {
            private Wordbook item;
            private View convertView;
            
            public CountLoader(Wordbook item, View view) {
                this.item = item;
                this.convertView = view;
            }
            
            public void run() {     
                // Queries the words of this tag that are in review, reading only rem_status and
                // rem_time for each word.
                Cursor c = WordbookDataStore.getInstance().getInRemWordByTag(new String[]{ "rem_status", "rem_time"}, item.tag, null);
                // On a null or empty cursor the item keeps its LOADING mark, so the row keeps
                // showing zeros and getView does not queue it again.
                if (c == null) {
                    return;
                }
                
                if (c.getCount()==0) {
                    c.close();
                    return;
                }
                
                try {
                    int remCount = 0;
                    int total = 0;
                    if(c.moveToFirst()) {
                        do {
                            int status = c.getInt(c.getColumnIndex("rem_status"));
                            // rem_time is stored as text and parsed to a long; a value that cannot
                            // be parsed throws and ends up in the catch below.
                            long time = Long.parseLong(c.getString(c.getColumnIndex("rem_time")));
                            if (NoteStatusChecker.isNeedReview(status, time)) {
                                ++remCount;
                            }
                            // Negative statuses are left out of the progress total, but they still
                            // go through the review check above.
                            if (status >= 0) {
                                total += status;
                            }
                        } while (c.moveToNext());
                    }
                    item.remCount = remCount;
                    // Progress is the status total against ten points per word. Example: count 5
                    // with statuses summing to 20 gives 20*100/50 = 40.
                    item.progress = total * 100 / (item.count * 10);
                    Log.d("WordbookDataStore", "tag " + item.tag + " total=" + total + " remCount=" + item.remCount + " progress=" + item.progress);
                    if (convertView != null) {
                        // post runs the update on the UI thread that owns the row view.
                        convertView.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewHolder holder = ((ViewHolder)convertView.getTag());
                                // Skip if the row view has been recycled for another wordbook
                                if ((holder.tagString != null && holder.tagString.equals(item.tag)) || (holder.tagString == null && item.tag == null)) {
                                    holder.remCount.setText(String.valueOf(item.remCount));
                                    holder.progress.setProgress(item.progress);
                                    holder.progressBubble.setText(Integer.toString(item.progress) + "%");
                                    
                                    final int width = holder.topContainer.getWidth() - 2 * PROGRESS_BAR_DEFAULT_MARGIN;
                                    
                                    int progressBarPosition;
                                    
                                    if (item.progress > 90) {
                                        progressBarPosition = width * 90 / 100 + PROGRESS_BAR_DEFAULT_MARGIN;
                                    } else {
                                        progressBarPosition = width * item.progress / 100 + PROGRESS_BAR_DEFAULT_MARGIN;
                                    }

                                    ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)holder.progressBubble.getLayoutParams();
                                    llp.setMargins(progressBarPosition, 0, 0, -PROGRESS_BAR_DEFAULT_MARGIN);

                                    // The review link is enabled only when words are due and the
                                    // adapter is in NORMAL_MODE; otherwise it stays as getView
                                    // left it.
                                    if (item.remCount > 0 && mode == NORMAL_MODE)  {
                                        holder.bottom.setTextColor(convertView.getContext().getResources().getColor(R.color.text_black));
                                        holder.bottom.setClickable(true);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the cursor on every path out of the try block, including after an
                    // exception.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }
        }
    }
}
