/*
 * Shows the words saved under one wordbook group, either headed by first letter or by the day they
 * were added, along with how many of them are in the review plan and how many are due. Two
 * loaders, one for the word rows and one for the review counts, are re-run through
 * onContentChanged whenever the group, the sort order or the stored words change, and their
 * callbacks refill the adapter, the empty hint and the summary line. Edit and make-plan modes
 * switch the toolbars and turn on row selection, and deletions or review-plan changes run as
 * background tasks that reload both loaders when they finish. For syncing, each resume posts
 * MERGE_OR_NOT to a handler on the daemon looper. That handler decides whether to ask about
 * keeping local words, to clear them or to keep them, then starts a WordSyncThread through the
 * main-thread handler, while a receiver registered only between onResume and onPause reports
 * progress and results.
 */
package com.youdao.wordbook.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.common.sync.SyncManager;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.WordSyncThread;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.queryserver.notes.QueryNotesDB;
import com.youdao.dict.services.BackupWordbookService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.vocabulary.ui.ImportWordsCategoryActivity;
import com.youdao.vocabulary.ui.MyVocabActivity;
import com.youdao.vocabulary.widget.VocabBaseDialog;
import com.youdao.wordbook.adapter.WordListAdapter;
import com.youdao.wordbook.adapter.WordbookTitleAdapter;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WordLongPressDialog;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;
import com.youdao.wordbook.model.WordListData;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.model.WordbookSortedList;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;
import com.youdao.wordbook.ui.practice.ReviewExamActivity;
import com.youdao.wordbook.ui.pref.WordbookCollectionSettingActivity;
import com.youdao.wordbook.widget.WordGroupTitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WordListActivity extends DictToolBarActivity implements
        View.OnClickListener, WordGroupTitleView.OnEditListener,
        IDialogFragmentListener, WordbookListLoadListener,
        WordGroupTitleView.ShareToVocabListener,
        VocabBaseDialog.VocabLoginDialogListener,
        WordGroupTitleView.OnClickPopupWindowListener {

    /**
     * Request code shared by both login entry points, loginSync and the receiver's -2 branch;
     * onActivityResult takes no action for it.
     */
    private static final int LOGIN_REQUEST = 0;
    /**
     * Key under which gotoAddGroupActivity stores the selected word strings in the application
     * cache; only the key travels in the intent to the group screen.
     */
    public static final String CACHED_KEY = "word_list_cached";
    public static final int REQUEST_CODE_IMPORT_FROM_NOTE = 101;
    /**
     * Message codes for the two handlers: MERGE_OR_NOT, KEEP and CLEAR are handled by
     * DaemonHandler on the daemon looper, while SHOW_MERGE_DIALOG and START_SYNC are handled by
     * MainThreadHandler.
     */
    public static final int MERGE_OR_NOT = 1 ;
    public static final int SHOW_MERGE_DIALOG = 2 ;
    public static final int KEEP = 3 ;
    public static final int CLEAR = 4;
    public static final int START_SYNC = 5 ;
    /**
     * Both handlers are built when the activity object is created. This one uses the no-argument
     * Handler constructor, so it binds to the creating thread's looper; DaemonHandler binds to
     * Daemon.looper() instead.
     */
    private Handler handler = new MainThreadHandler() ;
    private Handler daemonHandler = new DaemonHandler() ;

    @ViewId(R.id.toolbar_title)
    private WordGroupTitleView mTitle;
    @ViewId(R.id.list_view)
    private ListView mWordListView;
    @ViewId(R.id.need_review_count)
    private TextView mNeedReviewCountView;
    @ViewId(R.id.empty_hint_layout)
    private View mEmptyLayout;
    @ViewId(R.id.empty_default_hint)
    private View mEmptyDefaultHint;
    @ViewId(R.id.empty_group_hint)
    private View mEmptyGroupHint;
    @ViewId(R.id.select_hint)
    private TextView mSelectHintText;
    @ViewId(R.id.summary_hint)
    private TextView mSummaryHint;
    @ViewId(R.id.delete_word)
    private View mDeleteWord;
    @ViewId(R.id.change_schedule)
    private View mChangeViewPlan;
    @ViewId(R.id.add_to)
    private View mAddTo;
    @ViewId(R.id.make_plan)
    private TextView mMakePlan;
    @ViewId(R.id.edit_bottom_tool)
    private View mEditBottomTool;
    @ViewId(R.id.edit_bottom_plan_tool)
    private View mEditBottomMakePlanTool;
    @ViewId(R.id.toolbar_normal_view_group)
    private ViewGroup mToolbarNormalViewGroup;
    @ViewId(R.id.toolbar_edit_view_group)
    private ViewGroup mToolbarEditViewGroup;
    @ViewId(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewId(R.id.wordbook_title_info_tips)
    private TextView mTitleInfoTips;

    /**
     * Tag of the group being shown. checkTagChange copies each new value into both loader
     * callbacks, and gotoCardStudy and review use it to scope their screens.
     */
    private String mTag;
    private int mWordCount;
    private int mNeedReviewCount = 0;
    /**
     * Default sort order. WordListLoader compares the string literally: "spell ASC" produces
     * letter headers, and any other value produces date headers.
     */
    private String mOrder = "spell ASC";
    private WordbookTitleAdapter mTitleAdapter;
    private ProgressDialog mProgressDialg;
    private WordListAdapter mWordListAdapter;
    /**
     * Number of words in the review plan for the current group, taken from data[0] of the count
     * loader; zero makes checkReviewExam offer to build a plan instead of starting review.
     */
    private int mReviewPlanCount;
    private Loader<Integer[]> mRemCountLoader;
    private Loader<List<WordListData>> mWordListLoader;
    private LoadWordListDataCallback mLoadWordListDataCallback;
    private LoadRemCountCallback mLoadRemCountCallback;
    private BroadcastReceiver receiver = new SyncBroadcastReceiver();
    /**
     * Loader ids and activity request codes live in separate namespaces, so LOAD_WORD_LIST and
     * REQUEST_SETTINGS sharing the value 1 do not clash. A settings result is not handled in
     * onActivityResult; changed settings are read again on resume by checkSettingChange.
     */
    private final int LOAD_WORD_LIST = 1;
    private final int LOAD_REM_COUNT = 2;
    private final int REQUEST_SETTINGS = 1;
    private final int REQUEST_ADD_TO_GROUP = 2;
    private final int REQUEST_EDIT_GROUP = 3;

    /**
     * Request codes passed to the dialog fragments and handed back in onPositiveBtnClick, which
     * uses them to tell a long-press menu choice from a delete confirmation.
     */
    private final int DIALOG_WORD_LONG_PRESS = 0;
    private final int DIALOG_DELETE_WORD = 1;
    private final int DIALOG_EDIT_EXPLAIN = 2;
    private String mFrom;
    /**
     * Non-null while a deletion runs. deleteWord ignores new requests until onPostExecute clears
     * this reference.
     */
    private DeleteWordsTask mDeleteWordsTask;
    /**
     * Non-null while a review-plan change runs. showReviewPlanDialog shows nothing in that state,
     * and onPostExecute resets this field to null.
     */
    private ModifyReviewPlanTask mReviewPlanTask = null;
    private static final int VIEW_MODE_NORMAL = 1;
    private static final int VIEW_MODE_EDIT = 2;
    private static final int VIEW_MODE_MAKE_PLAN = 3;
    /**
     * Current screen mode. onBackPressed uses it to leave an edit mode before it leaves the
     * activity.
     */
    private int mCurViewMode = VIEW_MODE_NORMAL;
    /**
     * Non-null while the group list is loading, so loadTitleData starts at most one load at a
     * time; onPostLoadWordbookList clears it.
     */
    LoadWordbookListTask mLoadTitleTask = null;
    private VocabBaseDialog mVocabLoginDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_list;
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }


    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // A saved state takes precedence over the intent, so a re-created activity keeps its
        // original launch source; onBackPressed checks that value for "push".
        if (savedInstanceState != null) {
            mFrom = savedInstanceState.getString("from");
        } else {
            mFrom = getIntent().getStringExtra("from");
        }
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onInitControls() {
        // The toolbar becomes the action bar with its title cleared, because the group name is
        // shown by mTitle instead.
        setSupportActionBar(mToolbar);
        setTitle(null);
        findViewById(R.id.card_study).setOnClickListener(this);
        findViewById(R.id.review_exam).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);
        findViewById(R.id.select_cancel).setOnClickListener(this);
        findViewById(R.id.select_all).setOnClickListener(this);
        findViewById(R.id.make_plan).setOnClickListener(this);
        findViewById(R.id.toolbar_sync_btn).setOnClickListener(this);

        updateTitleVocabTips();
        mTitle.setOnClickPopupWindowListener(this);
        mTitle.setOnEditListener(this);
        mTitle.setOnClickShareToVocabListener(this);
        mDeleteWord.setOnClickListener(this);
        mChangeViewPlan.setOnClickListener(this);
        mAddTo.setOnClickListener(this);

        // The title adapter is filled later by onPostLoadWordbookList; until then the group popup
        // has no entries.
        mTitleAdapter = new WordbookTitleAdapter(this);
        mTitle.setAdapter(this, mTitleAdapter);
        mWordListAdapter = new WordListAdapter(this);
        mWordListView.setAdapter(mWordListAdapter);
        // Header rows (a letter or a date) are ignored, and tapping a word opens card study
        // positioned at that word within the current group.
        mWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WordListData word = mWordListAdapter.getItem(position);
                if (word == null || word.isTitle()) {
                    return;
                }
                gotoCardStudy(word.getWord());
            }
        });
        // Returning false for header rows leaves the long press unconsumed, and only word rows
        // open the long-press menu.
        mWordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                WordListData word = mWordListAdapter.getItem(position);
                if (word == null || word.isTitle()) {
                    return false;
                }
                showWordLongPressDialog(position);
                return true;
            }
        });

        // The tag must be read before the callbacks are built, because each callback captures the
        // tag in its constructor and passes it to the loader it creates.
        mTag = mTitle.getLastSelectedTag();
        mTitle.setText(WordbookHelper.getHumanReadableTagName(mTag));
        mLoadWordListDataCallback = new LoadWordListDataCallback(mOrder, mTag);
        // initLoader only creates the loaders. Their onStartLoading loads only when a change is
        // pending, so the first real load comes from checkData in onResume, where onContentChanged
        // forces a load on the started loader.
        mWordListLoader = getSupportLoaderManager().initLoader(LOAD_WORD_LIST, null, mLoadWordListDataCallback);
        mLoadRemCountCallback = new LoadRemCountCallback(mTag);
        mRemCountLoader = getSupportLoaderManager().initLoader(LOAD_REM_COUNT, null, mLoadRemCountCallback);

        // The adapter reports the number of checked rows, and updateSelectCount uses it to refresh
        // the hint and enable the action buttons.
        mWordListAdapter.setOnSelectedListener(new WordListAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int count) {
                updateSelectCount(count);
            }
        });

        // Choosing the group that is already shown does nothing. For a new group, the title text
        // is set before the reloads so that setEmptyHintVisibility, which reads that text, picks
        // the right empty hint.
        mTitle.setOnTitleSelectedListener(new WordGroupTitleView.OnTitleSelectedListener() {
            @Override
            public void onTitleSelected(Wordbook title) {
                if (checkTagChange(title.tag)) {
                    mTitle.setText(WordbookHelper.getHumanReadableTagName(title.tag));
                    mWordListLoader.onContentChanged();
                    mRemCountLoader.onContentChanged();

                    Stats.doGroupEventStatistics("wordbook",
                            "wordbook_group_select", WordbookHelper.getHumanReadableTagName(title.tag));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        YLog.d("WordSyncThread", "onResume DictApplication.getInstance().isSync() =" + DictApplication.getInstance().isSync());
        // Sent on every resume so that a merge left pending, for example after returning from
        // login, is checked again on the daemon thread.
        daemonHandler.obtainMessage(MERGE_OR_NOT).sendToTarget();
        if (DictApplication.getInstance().isSync()) {
            int progress = DictApplication.getInstance().getSyncProgress();
            // Bar width is the screen width scaled by the percentage. With a 1080-pixel screen at
            // 40 percent, 1080 * 40 / 100 = 432 pixels; multiplying first keeps integer division
            // from dropping to zero.
            syncProgress.setWidth((getResources().getDisplayMetrics().widthPixels * progress / 100));
            syncProgress.setVisibility(View.VISIBLE);
        } else {
            syncProgress.setWidth(0);
            syncProgress.setVisibility(View.GONE);
        }

        checkData();
        // Registered here and unregistered in onPause, so sync results reach this screen only
        // while it is in the foreground; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter("com.youdao.dict.WORDBOOK_SYNC_FINISHED");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Reloads the group list and reapplies the sort and description settings before forcing both
     * loaders, so the reload already uses any order changed on the settings screen.
     */
    private void checkData() {
        loadTitleData();
        checkSettingChange();
        mWordListLoader.onContentChanged();
        mRemCountLoader.onContentChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The group popup is closed before pausing so it does not stay attached to a window that
        // is going into the background.
        mTitle.dismissWindow();
        unregisterReceiver(receiver);
    }


    /**
     * Each toolbar and bottom-bar button routes through this switch. The edit button only changes
     * the mode, and select_cancel returns to normal mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;
            case R.id.delete_word:
                showDeleteWordDialog();
                break;
            case R.id.change_schedule:
                changeReviewPlan();
                break;
            case R.id.add_to:
                List<WordListData> words = mWordListAdapter.getCheckList();
                gotoAddGroupActivity(words);
                break;
            case R.id.make_plan:
                makeReviewPlan();
                break;
            case R.id.toolbar_sync_btn: {
                syncWord();
                break;
            }
            case R.id.setting:
                gotoSettings();
                break;
            case R.id.card_study:
                gotoCardStudy(null);
                break;
            case R.id.review_exam:
                checkReviewExam();
                break;
            case R.id.edit:
                setViewMode(VIEW_MODE_EDIT);
                Stats.doEventStatistics("wordbook", "wordbook_edit", null);
                break;
            case R.id.select_all:
                mWordListAdapter.checkAll();
                break;
            case R.id.select_cancel:
                setViewMode(VIEW_MODE_NORMAL);
                break;
            default:
                break;
        }

    }

    /**
     * The application-wide isSync flag keeps a second sync thread from starting while one is
     * already running.
     */
    private void startSync() {
        if (!DictApplication.getInstance().isSync()) {
            new WordSyncThread(this).start();
        }
    }

    /**
     * When not logged in, this goes to login. During a running sync it only shows a toast. When
     * the local merge is pending (the preference defaults to true, meaning finished), it asks the
     * daemon handler, which may show the keep-or-clear question. Otherwise it starts the sync
     * thread. The statistic is recorded in every case.
     */
    private void syncWord() {
        if (User.getInstance().isLogin()) {
            if (!DictApplication.getInstance().isSync()) {
                if (!PreferenceUtil.getBoolean(
                        "wordbook.local_merge_finished", true)) {
                    daemonHandler.obtainMessage(MERGE_OR_NOT)
                            .sendToTarget();
                } else {
                    new WordSyncThread(this).start();
                }
            } else {
                DictToast.show(getApplicationContext(),
                        R.string.wordbook_synchronizing);
            }
        } else {
            loginSync();
        }
        Stats.doEventStatistics("wordbook", "sync", null);
    }

    private void loginSync() {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("com.youdao.dict.LOGIN_FROM", "login_wordbook");
        startActivityForResult(i, LOGIN_REQUEST);
        // Setting never_sync to true arms DaemonHandler: the next MERGE_OR_NOT after login runs
        // the last-user check once and then resets the flag to false.
        PreferenceUtil.putBoolean("never_sync", true);
    }

    private void dismissPopWindow() {
        if (mTitle != null) {
            mTitle.dismissWindow();
        }
    }

    /**
     * The popup is closed first. A logged-in user goes straight to the category picker, with
     * REQUEST_CODE_IMPORT_FROM_NOTE as the request code; otherwise the login prompt is shown.
     */
    @Override
    public void onClickShareToVocab() {
        dismissPopWindow();
        if (User.getInstance().isLogin()) {
            ImportWordsCategoryActivity.startImportWordsCategoryActivity(this, REQUEST_CODE_IMPORT_FROM_NOTE, "分享");
        } else {
            showVocabLoginDialog();
        }
    }

    private void showVocabLoginDialog() {
        // The dialog is built once and reused on later taps; the listener is set again on each
        // show.
        if (mVocabLoginDialog == null) {
            mVocabLoginDialog = new VocabBaseDialog.DialogInfo(this, "two_view")
                    .setContentText(getString(R.string.login_for_share_vocab))
                    .setLeftButtonText(getString(R.string.cancel))
                    .setRightButtonText(getString(R.string.collect_login))
                    .setTitle(getString(R.string.login_share_vocab_tips_wordlist)).creat();
        }
        mVocabLoginDialog.setVocabLoginDialogListener(this);
        mVocabLoginDialog.showDialog();
    }

    /**
     * Positive button of the vocab login dialog: it closes the dialog and starts the same login
     * flow as sync, recording the same "sync" statistic.
     */
    @Override
    public void onPositiveBtnClick() {
        if (mVocabLoginDialog != null) {
            mVocabLoginDialog.dismissDialog();
        }

        loginSync();
        Stats.doEventStatistics("wordbook", "sync", null);
    }

    @Override
    public void onNegativeBtnClick() {

    }

    @Override
    public void onClickPopupWindow() {
        // Once this preference is set, updateTitleVocabTips, which reads it with a default of
        // false, hides the title tip on every later visit.
        PreferenceUtil.putBoolean("IS_FIRST_SHOW_WORDBOK_POPWINDOW_TIPS", true);
        updateTitleVocabTips();
    }


    private void showDeleteWordDialog() {
        // The request code DIALOG_DELETE_WORD comes back to onPositiveBtnClick, which deletes the
        // adapter's current checked list; -1 is passed as the position because no single row is
        // involved.
        WorkBookAlertDialog dialog = WorkBookAlertDialog.newInstance(DIALOG_DELETE_WORD, -1);
        dialog.setContent(getString(R.string.dict_note_list_delete_selected_notes));
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "DELETE_WORD");
    }

    private void deleteWord(ArrayList<WordListData> delWords) {
        // While a deletion is running, a second request is dropped rather than queued.
        if (mDeleteWordsTask == null) {
            mDeleteWordsTask = new DeleteWordsTask();
            mDeleteWordsTask.execute(delWords);
        }
    }


    /**
     * Wraps a single row into a one-element list for the shared delete path; a null row is
     * ignored.
     */
    private void deleteWord(WordListData delWord) {
        if (delWord != null) {
            ArrayList<WordListData> words = new ArrayList<WordListData>(1);
            words.add(delWord);
            deleteWord(words);
        }
    }

    /**
     * Adds when at least one checked word is outside the plan, so a mixed selection adds them all.
     * For example, with three words checked and two already in the plan, addPlan becomes true.
     * Only a selection made entirely of planned words is removed.
     */
    private void changeReviewPlan() {
        ArrayList<WordListData> checkList = mWordListAdapter.getCheckList();
        boolean addPlan = false;
        for (WordListData word : checkList) {
            if (!word.isInReviewPlan()) {
                addPlan = true;
                break;
            }
        }
        Stats.doEventStatistics("wordbook", "review_plan_modify", null);
        showReviewPlanDialog(addPlan, checkList);
    }

    private void showReviewPlanDialog(final boolean addPlan,
                                      final ArrayList<WordListData> words) {
        // No dialog is shown while a plan change is still running, which prevents two tasks on
        // overlapping words.
        if (mReviewPlanTask == null) {
            View v = getLayoutInflater().inflate(
                    R.layout.dialog_change_review_plan, null);
            final Dialog dialog = new AlertDialog.Builder(this,
                    R.style.TransparentDialog).setView(v, 0, 0, 0, 0).setCancelable(true).create();
            TextView confirm = (TextView) v.findViewById(R.id.confirm);
            String confirmMsg = null;
            if (addPlan) {
                confirmMsg = getString(R.string.add_to_review_plan);
            } else {
                confirmMsg = getString(R.string.remove_from_review_plan);
            }
            confirm.setText(confirmMsg);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is created on confirmation, not when the dialog opens. Its
                    // startReview is false, so it ends with a toast rather than opening a review.
                    mReviewPlanTask = new ModifyReviewPlanTask(addPlan, false);
                    mReviewPlanTask.execute(words);
                    if (addPlan) {
                        Stats.doEntranceEventStatistics("wordbook", "review_plan_add", "edit");
                    } else {
                        Stats.doEntranceEventStatistics("wordbook", "review_plan_remove", "edit");
                    }
                    dialog.dismiss();
                }

            });

            v.findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // The window is resized to fill the screen after show. A BadTokenException, which the
            // window manager throws when the activity's window token is no longer valid, is
            // swallowed.
            try {
                dialog.show();
                adjustDialogParams(dialog);
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }

    /**
     * Adds the checked words to the plan and, because startReview is true, opens a review over
     * exactly those words when the task finishes.
     */
    private void makeReviewPlan() {
        mReviewPlanTask = new ModifyReviewPlanTask(true, true);
        ArrayList<WordListData> checkedList = mWordListAdapter.getCheckList();
        mReviewPlanTask.execute(checkedList);
    }

    /**
     * Edit and make-plan modes share the edit toolbar and differ only in the bottom bar shown.
     * Both hide the empty hint and reset the selection count to 0. Normal mode shows the empty
     * hint again based on the last loaded word count.
     */
    private void setViewMode(int viewMode) {
        mCurViewMode = viewMode;
        switch (mCurViewMode) {
            case VIEW_MODE_EDIT:
                setEmptyHintVisibility(false);
                updateSelectCount(0);
                mToolbarEditViewGroup.setVisibility(View.VISIBLE);
                mToolbarNormalViewGroup.setVisibility(View.GONE);
                mEditBottomTool.setVisibility(View.VISIBLE);
                mEditBottomMakePlanTool.setVisibility(View.GONE);
                mWordListAdapter.setMode(true);
                break;
            case VIEW_MODE_MAKE_PLAN:
                setEmptyHintVisibility(false);
                updateSelectCount(0);
                mToolbarEditViewGroup.setVisibility(View.VISIBLE);
                mToolbarNormalViewGroup.setVisibility(View.GONE);
                mEditBottomMakePlanTool.setVisibility(View.VISIBLE);
                mEditBottomTool.setVisibility(View.GONE);
                mWordListAdapter.setMode(true);
                break;
            default:
                setEmptyHintVisibility(mWordCount == 0);
                mToolbarNormalViewGroup.setVisibility(View.VISIBLE);
                mToolbarEditViewGroup.setVisibility(View.GONE);
                mEditBottomTool.setVisibility(View.GONE);
                mEditBottomMakePlanTool.setVisibility(View.GONE);
                mWordListAdapter.setMode(false);
                break;
        }
    }

    private void updateSelectCount(int count) {
        // The hint text is formatted with the count, and all four action buttons are enabled only
        // when at least one row is checked. At a count of 0, delete, add-to, change-plan and
        // make-plan are all disabled.
        mSelectHintText.setText(getString(R.string.word_list_select_hint,
                Integer.valueOf(count)));
        boolean hasSelection = count > 0;
        mDeleteWord.setEnabled(hasSelection);
        mAddTo.setEnabled(hasSelection);
        mChangeViewPlan.setEnabled(hasSelection);
        mMakePlan.setEnabled(hasSelection);
    }


    /**
     * Copies the word strings into the application cache and passes the cache key and the current
     * group tag. The result returns under REQUEST_ADD_TO_GROUP, which also leaves edit mode.
     */
    private void gotoAddGroupActivity(List<WordListData> words) {
        ArrayList<String> selectWords = new ArrayList<String>(words.size());
        for (WordListData item : words) {
            selectWords.add(item.getWord());
        }
        DictApplication.getInstance().setCachedData(CACHED_KEY, selectWords);
        WordbookGroupActivity.goToWordbookGroupActivity(this, mTitle.getLastSelectedTag(), CACHED_KEY, REQUEST_ADD_TO_GROUP);

    }


    private void gotoAddGroupActivity(WordListData word) {
        ArrayList<WordListData> words = new ArrayList<WordListData>(1);
        words.add(word);
        gotoAddGroupActivity(words);
    }


    /**
     * A null or empty word opens card study for the whole group. A word opens it at that word, and
     * the statistics entrance differs between the two cases.
     */
    private void gotoCardStudy(String word) {
        Intent intent = new Intent(this, CardStudyActivity.class);
        intent.putExtra("tag", mTitle.getLastSelectedTag());
        if (!TextUtils.isEmpty(word)) {
            intent.putExtra("word", word);
            Stats.doEntranceEventStatistics("wordbook", "wordbook_card", "list_item");
        } else {
            Stats.doEntranceEventStatistics("wordbook", "wordbook_card", "list_wordbook_card");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * Three outcomes. With no plan, a dialog offers to switch to make-plan mode. With a plan but
     * nothing due, a toast appears. Otherwise review starts for the current group.
     */
    private void checkReviewExam() {
        if (mReviewPlanCount == 0) {
            final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
            reviewDianlog.setTitle(getString(R.string.no_review_plan_title));
            reviewDianlog.setContent(getString(R.string.no_review_plan_content));
            reviewDianlog.setListener(new IDialogFragmentListener() {

                @Override
                public void onPositiveBtnClick(int requestCode, String msg, int pos) {
                    setViewMode(VIEW_MODE_MAKE_PLAN);
                    reviewDianlog.dismiss();

                }

                @Override
                public void onNegativeBtnClick(int requestCode, String msg) {
                    reviewDianlog.dismiss();
                }
            });
            reviewDianlog.show(getSupportFragmentManager(), "ReviewDialog");

        } else if (mNeedReviewCount == 0) {
            DictToast.show(getApplicationContext(), R.string.review_task_finish);
        } else {
            gotoReviewExam(mTag);
        }


    }


    private void gotoReviewExam(String tag) {
        ReviewExamActivity.startReview(this, mTag, "list");
        Stats.doEntranceEventStatistics("wordbook", "wordbook_review", "list");
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * Starts a review over the given word list instead of a group; makeReviewPlan reaches it with
     * the words just added.
     */
    private void gotoReviewExam(ArrayList<String> words) {
        ReviewExamActivity.startReview(this, words, "list");
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * The settings result is not read in onActivityResult; the new order and description flag take
     * effect on resume through checkSettingChange.
     */
    private void gotoSettings() {
        Intent intent = new Intent(this, WordbookCollectionSettingActivity.class);
        startActivityForResult(intent, REQUEST_SETTINGS);
        Stats.doEventStatistics("wordbook", "wordbook_quick_set", "list");
    }

    private void loadTitleData() {
        if (mLoadTitleTask == null) {
            mLoadTitleTask = new LoadWordbookListTask(this);
            mLoadTitleTask.execute();
        }
    }

    /**
     * Clearing the task reference lets the next loadTitleData call start a fresh load.
     */
    @Override
    public void onPostLoadWordbookList(List<Wordbook> wordbooks) {
        mTitleAdapter.setData(wordbooks);
        mLoadTitleTask = null;
    }

    @Override
    public void onPreLoadWordbookList() {

    }


    @Override
    public void onEdit() {
        // Group edits return under REQUEST_EDIT_GROUP, where checkGroupOperators may start a sync.
        WordbookGroupActivity.goToWordbookGroupActivity(this, WordbookGroupActivity.WBGroupMode.EDIT_GROUP, REQUEST_EDIT_GROUP);
        Stats.doGroupEventStatistics("wordbook", "wordbook_group_edit", null);
    }


    private void setEmptyHintVisibility(boolean visible) {
        if (visible) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mWordListView.setVisibility(View.GONE);
            // The choice of hint depends on the title's displayed text, so callers set the title
            // before the loaders deliver.
            if (WordbookHelper.isAllGroup(mTitle.getText().toString())) {
                mEmptyDefaultHint.setVisibility(View.VISIBLE);
                mEmptyGroupHint.setVisibility(View.GONE);
            } else {
                mEmptyDefaultHint.setVisibility(View.GONE);
                mEmptyGroupHint.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mWordListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both loader callbacks call this, so the line always combines the latest word count with the
     * latest plan count, for example 120 words with 30 in the plan.
     */
    private void refreshSummaryHint() {
        if (mSummaryHint.getVisibility() == View.INVISIBLE) {
            mSummaryHint.setVisibility(View.VISIBLE);
        }
        mSummaryHint.setText(getString(R.string.summary_hint, mWordCount,
                mReviewPlanCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_REQUEST:
                break;
            case REQUEST_ADD_TO_GROUP:
                // The user came from edit mode through the add-to button, so the selection UI is
                // closed when the group screen returns.
                setViewMode(VIEW_MODE_NORMAL);
                checkGroupOperators(data);
                break;
            case REQUEST_EDIT_GROUP:
                checkGroupOperators(data);
                break;
            case REQUEST_CODE_IMPORT_FROM_NOTE:
                if (data != null) {
                    // The preference defaults to true, so the first successful share shows the
                    // full dialog, and every later one shows only a toast.
                    if (PreferenceUtil.getBoolean(
                            "key_first_share_from_note", true)) {
                        MyVocabActivity.showImportSuccessDialog(data.getStringExtra("dictname"), WordListActivity.this, "分享");
                        PreferenceUtil.putBoolean(
                                "key_first_share_from_note",
                                false);
                    } else {
                        DictToast.show(getApplicationContext(), R.string.share_succeed);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showImportSuccessDialog(String stringExtra, WordListActivity wordListActivity) {
    }

    private void checkGroupOperators(Intent data) {
        // A sync starts only when the group screen returned extras, WordbookGroupActivity reports
        // that a sync is needed, and the user is logged in.
        if (data != null && data.getExtras() != null
                && WordbookGroupActivity.needToSync()
                && User.getInstance().isLogin()) {
            startSync();
        }
    }

    private void checkSettingChange() {
        // The stored order is pushed into the callback only when it differs from mOrder, so an
        // unchanged setting causes no loader update.
        String order = PreferenceSetting.getInstance().getString("collection_sort_method");
        if (!order.equals(mOrder)) {
            mOrder = order;
            mLoadWordListDataCallback.setOrder(mOrder);
        }

        boolean showDes = PreferenceSetting.getInstance().getBoolean(
                "collection_display_paraphrase"
        );
        // The description flag goes to the adapter directly; it is applied to the rows when the
        // following reload in checkData delivers.
        mWordListAdapter.setmShowDes(showDes);
    }

    private boolean checkTagChange(String newTag) {
        // TextUtils.equals treats two nulls as equal, so this returns true only for a real change.
        // In that case both callbacks, and their live loaders, receive the new tag.
        if (!TextUtils.equals(mTag, newTag)) {
            mTag = newTag;
            mLoadWordListDataCallback.setTag(mTag);
            mLoadRemCountCallback.setTag(mTag);
            return true;
        }
        return false;
    }

    private void adjustDialogParams(Dialog dialog) {
        // Stretches the dialog window to match the parent in both directions; it is called after
        // show in showReviewPlanDialog.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Loads two counts for one tag: the size of the review plan and the number of words due.
     */
    private static class RemCountLoader extends AsyncTaskLoader<Integer[]> {

        private String tag;

        public RemCountLoader(Context context, String tag) {
            super(context);
            this.tag = tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public Integer[] loadInBackground() {
            Integer[] integers = null;
            try {
                int reviewPlanCount = WordbookDataStore.getInstance().getRemCount(tag);
                int needReviewCount = WordbookDataStore.getInstance().getNeedToRemCount(tag);
                integers = new Integer[]{reviewPlanCount, needReviewCount};
            } catch (Exception e) {
                e.printStackTrace();
                integers = new Integer[]{0, 0};
            }
            return integers;
        }

        @Override
        protected void onStartLoading() {
            // Loads only when a change is pending; a pending change is recorded by
            // onContentChanged if the loader was stopped at the time. Starting without a pending
            // change does no work.
            if (takeContentChanged()) {
                forceLoad();
            }
        }
    }

    /**
     * Keeps the loader it created so that setTag can reach the live instance. onCreateLoader
     * reuses that one instance if it is called again.
     */
    private class LoadRemCountCallback implements LoaderManager.LoaderCallbacks<Integer[]> {

        private String tag;
        RemCountLoader loader;

        public void setTag(String tag) {
            this.tag = tag;
            if (loader != null) {
                loader.setTag(tag);
            }
        }

        public LoadRemCountCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public Loader<Integer[]> onCreateLoader(int id, Bundle args) {
            if (loader == null) {
                loader = new RemCountLoader(WordListActivity.this, tag);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Integer[]> loader, Integer[] data) {
            // data[0] is the plan size and data[1] is the due count. Above 99 the badge reads
            // "99+" (150 gives "99+", 42 gives "42"). At zero the badge becomes INVISIBLE, which
            // keeps its layout space.
            mReviewPlanCount = data[0];
            mNeedReviewCount = data[1];
            if (mNeedReviewCount > 99) {
                mNeedReviewCountView.setText("99+");
            } else {
                mNeedReviewCountView.setText(
                        String.valueOf(mNeedReviewCount)
                );
            }
            mNeedReviewCountView.setVisibility(
                    (mNeedReviewCount > 0) ? View.VISIBLE : View.INVISIBLE
            );
            refreshSummaryHint();
        }

        @Override
        public void onLoaderReset(Loader<Integer[]> loader) {

        }
    }

    /**
     * Turns the store's cursor for one tag into list rows, inserting a header row before each new
     * first letter or each new day.
     */
    private static class WordListLoader extends AsyncTaskLoader<List<WordListData>> {

        private String tag;
        private String order;

        public WordListLoader(Context context, String tag, String order) {
            super(context);
            this.tag = tag;
            this.order = order;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        @Override
        public List<WordListData> loadInBackground() {
            Cursor c = WordbookDataStore.getInstance().getWordByTag(new String[]{
                    "notes.word",
                    "spell",
                    "detail",
                    "rem_status",
                    "created"
            }, tag, order);

            ArrayList<WordListData> items = new ArrayList<WordListData>();
            // Without a cursor the loader returns null, and onLoadFinished hands that null
            // straight to the adapter.
            if (c == null) {
                return null;
            }

            try {
                final int WORD_INDEX = c.getColumnIndex(
                        "word");
                final int REM_INDEX = c.getColumnIndex(
                        "rem_status");
                final int CREATED_INDEX = c.getColumnIndex(
                        "created");
                final int DETAIL_INDEX = c.getColumnIndex(
                        "detail");

                SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                // The 0 and null starting values never match a real header, so the first row
                // always gets one. For example, spells apple, Axe, banana give the rows A, apple,
                // Axe, B, banana.
                char prefirstSpell = 0;
                String preDate = null;
                if ("spell ASC".equals(order)) {
                    while (c.moveToNext()) {
                        char firstSpell = getFirstLetterInSpell(c);
                        if (firstSpell != prefirstSpell) {
                            items.add(new WordListData(String.valueOf(firstSpell)));
                            prefirstSpell = firstSpell;
                        }
                        String word = c.getString(WORD_INDEX);
                        items.add(new WordListData(
                                c.getString(WORD_INDEX),
                                c.getString(DETAIL_INDEX),
                                c.getInt(REM_INDEX)
                        ));
                    }
                } else {
                    // sort by created
                    while (c.moveToNext()) {
                        // A word with no created time is dated now, so it falls under today's
                        // header. equalsIgnoreCase returns false against the null starting
                        // preDate, which gives the first row its header.
                        final long l = !c.isNull(CREATED_INDEX) ? c.getLong(CREATED_INDEX) : System.currentTimeMillis();
                        String date = DATE_FORMAT.format(new Date(l));
                        if (!date.equalsIgnoreCase(preDate)) {
                            items.add(new WordListData(date));
                        }
                        items.add(new WordListData(
                                c.getString(WORD_INDEX),
                                c.getString(DETAIL_INDEX),
                                c.getInt(REM_INDEX)
                        ));
                        preDate = date;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The cursor is closed on both the success and the exception path; only the early
                // null-cursor return skips this block.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return items;
        }

        @Override
        public void deliverResult(List<WordListData> data) {
            // Results that arrive after a reset or while stopped are dropped instead of being
            // delivered to the callback.
            if (!isReset() && isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();
        }

        @Override
        protected void onReset() {
            // A reset also cancels any load still running, through onStopLoading.
            super.onReset();
            onStopLoading();
        }

        @Override
        protected void onStartLoading() {
            if (takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * Header letter for the cursor's current row. A missing spell column leaves "#", an empty
         * or null spell also gives '#', and otherwise the first character is uppercased for ASCII
         * letters only.
         */
        protected char getFirstLetterInSpell(Cursor allnotes) {
            String preSpell = "#";
            try {
                preSpell = allnotes.getString(allnotes
                        .getColumnIndexOrThrow("spell"));
            } catch (Exception e1) {
            }
            char c = 0;
            if (TextUtils.isEmpty(preSpell)) {
                c = '#';
            } else {
                c = preSpell.charAt(0);
                c = toUpperCase(c);
            }
            return c;
        }

        private char toUpperCase(char c) {
            // Only 'a' to 'z' are shifted, so 'q' becomes 'Q', while a digit or a non-ASCII letter
            // is returned unchanged and gets its own header.
            return c >= 'a' && c <= 'z' ? (char) (c - 'a' + 'A') : c;
        }
    }

    /**
     * Like LoadRemCountCallback, it holds the single loader it creates so that tag and order
     * changes can be forwarded to it.
     */
    class LoadWordListDataCallback implements LoaderManager.LoaderCallbacks<List<WordListData>> {
        String tag;
        String order;
        WordListLoader loader;

        public LoadWordListDataCallback(String order, String tag) {
            this.order = order;
            this.tag = tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
            if (loader != null) {
                loader.setTag(tag);
            }
        }

        public void setOrder(String order) {
            if (loader != null) {
                loader.setOrder(order);
            }
        }

        @Override
        public Loader<List<WordListData>> onCreateLoader(int id, Bundle args) {
            if (loader == null) {
                loader = new WordListLoader(WordListActivity.this, tag, order);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<WordListData>> loader, List<WordListData> data) {
            // The adapter count feeds both the empty hint and the summary line, so it must be read
            // after setData.
            mWordListAdapter.setData(data);
            mWordCount = mWordListAdapter.getWordCount();
            setEmptyHintVisibility(mWordCount == 0);
            refreshSummaryHint();
        }

        @Override
        public void onLoaderReset(Loader<List<WordListData>> loader) {

        }
    }

    private void gotoEditExplain(String word) {
        // An empty word opens nothing and records no statistic.
        if (!TextUtils.isEmpty(word)) {
            Intent intent = new Intent(this, EditWordExplainActivity.class);
            intent.putExtra("name", word);
            startActivity(intent);
            Stats.doEventStatistics("wordbook", "wordbook_word_edit", null);
        }
    }

    private void showWordLongPressDialog(int position) {
        WordLongPressDialog dialog = WordLongPressDialog.newInstance(DIALOG_WORD_LONG_PRESS, position);
        WordListData item = mWordListAdapter.getItem(position);
        if (item != null) {
            // The review-plan entry is labelled from the row's current status. onPositiveBtnClick
            // later identifies the chosen entry by comparing the returned text with these same
            // strings.
            dialog.setRemPlanTitle((item.isInReviewPlan()) ? getString(R.string.remove_from_review_plan)
                    : getString(R.string.add_to_review_plan));
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "WORD_LONG_PRESS");
        }
    }

    @Override
    public void onPositiveBtnClick(int requestCode, String msg, int pos) {
        // Menu choices are identified by their displayed label rather than an index, so any change
        // to the label strings must also be made here.
        if (requestCode == DIALOG_WORD_LONG_PRESS) {
            WordListData word = mWordListAdapter.getItem(pos);
            if (getString(R.string.word_long_press_dialog_item0)
                    .equals(msg)) {
                gotoAddGroupActivity(word);
            } else if (getString(R.string.add_to_review_plan).equals(msg)
                    || getString(R.string.remove_from_review_plan).equals(msg)) {
                boolean addPlan = !word.isInReviewPlan();
                mReviewPlanTask = new ModifyReviewPlanTask(addPlan, false);
                ArrayList<WordListData> checkedList = new ArrayList<WordListData>();

                checkedList.add(word);
                mReviewPlanTask.execute(checkedList);
                // Besides starting the task, the adapter's row status is updated straight away for
                // this single word.
                mWordListAdapter.addReviewStatus(checkedList, addPlan);
                if (addPlan) {
                    Stats.doEntranceEventStatistics("wordbook", "review_plan_add", "list");
                } else {
                    Stats.doEntranceEventStatistics("wordbook", "review_plan_remove", "list");
                }
            } else if (getString(R.string.word_long_press_dialog_item3)
                    .equals(msg)) {
                deleteWord(word);
                Stats.doEntranceEventStatistics("wordbook", "favorite_remove", "list");
            } else if (getString(R.string.word_long_press_dialog_item2)
                    .equals(msg)) {
                if (word != null) {
                    gotoEditExplain(word.getWord());
                }
            }
        } else if (requestCode == DIALOG_DELETE_WORD) {
            // Deletes whatever is checked at the moment of confirmation, not what was checked when
            // the dialog opened.
            deleteWord(mWordListAdapter.getCheckList());
            Stats.doEntranceEventStatistics("wordbook", "favorite_remove", "edit");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launch source so that onReadIntent can restore it after re-creation.
        outState.putString("from", mFrom);

    }

    @Override
    public void onNegativeBtnClick(int requestCode, String msg) {

    }

    /**
     * Deletes rows by word text in the background, then calls checkOldTags with the group list
     * currently held by the title adapter.
     */
    public class DeleteWordsTask extends UserTask<List<WordListData>, Void, Void> {
        private int deleteWordsSize = 0;

        public DeleteWordsTask() {
        }

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public Void doInBackground(List<WordListData>... params) {
            List<String> deleteList = new ArrayList<String>(params[0].size());
            for (WordListData item : params[0]) {
                deleteList.add(item.getWord());
            }
            // Records how many words were sent for deletion in this run.
            deleteWordsSize = deleteList.size();
            WordbookDataStore.getInstance().deleteWords(deleteList);
            WordbookDataStore.getInstance().checkOldTags(mTitleAdapter.getData());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The progress dialog is hidden first. Then edit mode closes, the rows, counts and
            // groups reload, QueryNotesDB is flagged as expired, the backup service is started,
            // and the task reference is cleared so that another deletion can run.
            hideProgressDialog();
            setViewMode(VIEW_MODE_NORMAL);
            mWordListLoader.onContentChanged();
            mRemCountLoader.onContentChanged();
            loadTitleData();
            QueryNotesDB.isSetExpired = true;
            startService(new Intent(WordListActivity.this, BackupWordbookService.class));
            DictToast.show(getApplicationContext(),
                    R.string.delete_success);
            mDeleteWordsTask = null;
        }
    }

    class MainThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_MERGE_DIALOG) {
                // The dialog cannot be cancelled, so the user must choose keep or clear. Either
                // choice records wordbook.asked and hands the work to the daemon handler.
                new android.app.AlertDialog.Builder(WordListActivity.this)
                        .setIcon(null)
                        .setTitle(getString(R.string.wordbook))
                        .setMessage(getString(R.string.if_remain_words))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.keep), new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                daemonHandler.obtainMessage(KEEP).sendToTarget();
                                PreferenceUtil.putBoolean("wordbook.asked", true);
                            }
                        })
                        .setNegativeButton(getString(R.string.clear), new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                daemonHandler.obtainMessage(CLEAR).sendToTarget();
                                PreferenceUtil.putBoolean("wordbook.asked", true);
                            }
                        }).show();
            }else if (msg.what == START_SYNC) {
                startSync();
            }
        }
    }

    /**
     * Runs on Daemon.looper(), keeping database merges off the UI thread; anything that touches
     * the UI or starts the sync is posted back through handler.
     */
    class DaemonHandler extends Handler {

        public DaemonHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MERGE_OR_NOT) {
                YLog.d("WordbookDataStore", "handling MERGE_OR_NOT");
                // Acts only for a logged-in user whose merge is not finished and while no sync is
                // running. An empty local wordbook is cleared without asking. Otherwise the check
                // runs only while never_sync is true: a different previous user resets the last
                // tag and triggers the question, and a matching user keeps the words. While
                // never_sync is false, the merge stays pending.
                if (User.getInstance().isLogin() && !PreferenceUtil.getBoolean("wordbook.local_merge_finished", false)
                        && !DictApplication.getInstance().isSync()) {
                    YLog.e("WordbookDataStore", "first");
                    int num = WordbookDataStore.getInstance().getWordCountByTag(null, null, false);
                    if (num <= 0) {
                        PreferenceUtil.putBoolean("wordbook.asked", true);
                        sendEmptyMessage(CLEAR);
                    } else {
                        YLog.e("never sync", Boolean.toString(PreferenceUtil.getBoolean("never_sync", true)));
                        if (PreferenceUtil.getBoolean("never_sync", true)) {
                            PreferenceUtil.putBoolean("never_sync", false);
                            //若上个登陆的用户与当前登陆的用户不一致
                            if (PreferenceUtil.contains("wordbook.last_user")
                                    && !PreferenceUtil.getString("wordbook.last_user", "").equals(User.getInstance().getUserid())) {
                                YLog.e("WordbookDataStore", "second");
                                PreferenceUtil.putString("wordbook.last_tag_v6", null);
                                handler.obtainMessage(SHOW_MERGE_DIALOG).sendToTarget();
                            } else {
                                YLog.e("WordbookDataStore", "send KEEP");
                                sendEmptyMessage(KEEP);
                            }
                        }
                    }
                }
            } else if (msg.what == KEEP) {
                // Merges the words collected before login into the account, marks the merge
                // finished, then starts the sync on the main handler.
                YLog.d("WordbookDataStore", "handling KEEP");

                /*
                 * 添加未登录用户的的收藏单词
                 */
                new DictNoteSyncServerDataBaseOperator().addWordsFromPreAccount();

                PreferenceUtil.putBoolean(
                        "wordbook.local_merge_finished", true);
                handler.obtainMessage(START_SYNC).sendToTarget();
            } else if (msg.what == CLEAR) {
                // Deletes all local notes and clears the in-memory sorted list, then marks the
                // merge finished and starts the sync, just as the KEEP branch does.
                YLog.d("WordbookDataStore", "handling CLEAR");
                new DictNoteSyncServerDataBaseOperator().destroyAllNote();
                PreferenceUtil.putBoolean(
                        "wordbook.local_merge_finished", true);
                WordbookSortedList.getInstance().clear();
                handler.obtainMessage(START_SYNC).sendToTarget();
            }
        }
    }

    @ViewId(R.id.sync_progress)
    private TextView syncProgress;

    class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0. The value -2 opens login and re-arms never_sync, 1 resizes
            // the progress bar, 0 shows success and reloads groups and both loaders, and -1 shows
            // a failure toast and hides the bar.
            int result = intent.getIntExtra("result", 0);
            if (result == -2) {
                Intent i = new Intent(WordListActivity.this, LoginActivity.class);
                i.putExtra("com.youdao.dict.LOGIN_FROM", "login_pull");
                startActivityForResult(i, LOGIN_REQUEST);

                PreferenceUtil.putBoolean("never_sync", true);
            } else if (result == 1) {
                int progress = DictApplication.getInstance().getSyncProgress();
                syncProgress.setWidth((getResources().getDisplayMetrics().widthPixels * progress / 100));
                syncProgress.setVisibility(View.VISIBLE);
            } else if (result == 0) {
                DictToast.show(getApplicationContext(), R.string.dict_note_list_sync_success);
                syncProgress.setWidth(0);
                syncProgress.setVisibility(View.GONE);
                PreferenceUtil.putBoolean("wordbook.asked", true);
                // Records when the last successful sync finished, as the current wall-clock time
                // in milliseconds.
                PreferenceUtil.putLong("wordbook.last_sync_time",
                        System.currentTimeMillis());
                loadTitleData();
                mRemCountLoader.onContentChanged();
                mWordListLoader.onContentChanged();

            } else if (result == -1) {
                DictToast.show(getApplicationContext(),
                        R.string.dict_note_list_sync_failed);
                syncProgress.setWidth(0);
                syncProgress.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Shared by both background tasks, which show it in onPreExecute and hide it in onPostExecute.
     */
    protected void showProgressDialog() {
        showProgressDialog(getResources().getString(R.string.please_wait),
                getString(R.string.wait_message), false);
    }

    protected void showProgressDialog(String title, String msg,
                                      boolean cancelable) {
        ProgressDialog dialog = getProgressDialog();
        // A dialog that is already showing is left as it is. A failure to show, for example on a
        // closing window, is swallowed so that the task still runs.
        if (!dialog.isShowing()) {
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialg != null && mProgressDialg.isShowing()) {
            mProgressDialg.dismiss();
        }
    }

    private ProgressDialog getProgressDialog() {
        // Creates one dialog lazily and reuses it for every task; the check is repeated inside the
        // lock so that only one instance is ever built.
        if (mProgressDialg == null) {
            synchronized (WordListActivity.this) {
                if (mProgressDialg == null) {
                    mProgressDialg = new ProgressDialog(WordListActivity.this);
                }
            }
        }
        return mProgressDialg;
    }

    /**
     * Adds words to, or removes them from, the review plan in the background. When startReview is
     * set it then opens a review over those words; otherwise it shows a toast.
     */
    public class ModifyReviewPlanTask extends
            UserTask<ArrayList<WordListData>, Void, ArrayList<String>> {
        private boolean addMode;
        private boolean startReview;

        public ModifyReviewPlanTask(boolean addMode, boolean startReview) {
            this.addMode = addMode;
            this.startReview = startReview;
        }

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public ArrayList<String> doInBackground(
                ArrayList<WordListData>... params) {
            // Only the word strings are passed to the store, and the same list becomes the result
            // for gotoReviewExam.
            ArrayList<String> words = new ArrayList<String>(params[0].size());
            for (WordListData item : params[0]) {
                words.add(item.getWord());
            }
            if (addMode) {
                WordbookDataStore.getInstance().addWordsToRemPlan(words);
            } else {
                WordbookDataStore.getInstance().removeWordsFromRemPlan(words);
            }
            mWordListAdapter.addReviewStatus(params[0], addMode);
            return words;
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {
            hideProgressDialog();
            // The reference is cleared after the reloads, which lets showReviewPlanDialog open
            // again. The list of changed words is what the review receives.
            setViewMode(VIEW_MODE_NORMAL);
            mWordListLoader.onContentChanged();
            mRemCountLoader.onContentChanged();
            mReviewPlanTask = null;
            if (startReview) {
                gotoReviewExam(result);
            } else {
                DictToast.show(getApplicationContext(),
                        R.string.update_review_plan_success, Toast.LENGTH_LONG);
            }

        }
    }

    private void updateTitleVocabTips() {
        // The tip stays visible until onClickPopupWindow sets the preference to true.
        if (!PreferenceUtil.getBoolean("IS_FIRST_SHOW_WORDBOK_POPWINDOW_TIPS", false)) {
            mTitleInfoTips.setVisibility(View.VISIBLE);
        } else {
            mTitleInfoTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lazily built login dialog is closed so it does not outlive the activity.
        if (mVocabLoginDialog != null) {
            mVocabLoginDialog.dismissDialog();
        }
        // A signed-in user's changes are still uploaded on leaving. The login screen and the merge
        // question need this window, so they wait for the next visit.
        if (User.getInstance().isLogin() && PreferenceUtil.getBoolean("wordbook.local_merge_finished", true)) {
            SyncManager.doSync(getApplicationContext());
        }
        // Also closes any dialog MyVocabActivity showed on this screen, such as the first
        // import-success dialog.
        MyVocabActivity.dismissDialog();
    }

    @Override
    public void onBackPressed() {
        // In an edit mode, back only returns to normal mode. When the screen was launched from
        // "push", leaving it also opens MainActivity.
        if (mCurViewMode == VIEW_MODE_NORMAL) {
            super.onBackPressed();
            if ("push".equals(mFrom)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        } else {
            setViewMode(VIEW_MODE_NORMAL);
        }

    }
}
