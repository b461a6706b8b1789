/*
 * Shows the word notes in a list with sort and display toggle buttons, a floating letter or date
 * hint while scrolling, long-press look-up and delete, and pull-to-refresh syncing with the
 * server. Setup runs from onActivityCreated through initialControls, which creates the main-thread
 * handler that sync results are posted back to. sync starts a DictNotesSyncServer, and each of
 * LOGIN_ERROR, SEND_REQUEST_ERROR and SYNC_FINISHED ends in finishSync, which requeries the list
 * and resets the sync flags. Sort and display modes live in fields that are persisted to the
 * "DictNotesListPRE" preferences on pause and at sync end. Restoring or deleting the notes backup
 * runs on a background DaemonHandler, which posts success back to the main handler.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.youdao.bisheng.activity.FeedbackActivity;
import com.youdao.bisheng.login.LoginException;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DicReviewPlanManager;
import com.youdao.dict.activity.DictNotesPlayer;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.DictReviewPlayer;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.adapter.DictNotesListAdapter;
import com.youdao.dict.adapter.DictNotesListAdapter.DictNoteListSortMode;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.notes.DictNotesSyncServer;
import com.youdao.dict.queryserver.notes.QueryNotesDB;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.PullToRefreshView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Also acts as the list's scroll listener, which feeds the position hint, and as a target for
 * MainActivity's slide-in layout animations.
 */
public class DictNotesListFragment extends BasicNoteListFragment
		implements AbsListView.OnScrollListener, MainActivity.LayoutAnimable {

/**
 * Request codes for startActivityForResult; onActivityResult branches on them.
 */
private static final int REQUEST_CODE_PLAY = 1;
private static final int REQUEST_CODE_SETTING = 2;
private static final int REQUEST_CODE_LOGIN = 3;

/**
 * Handler message ids and dialog ids. Dialog ids are passed to showDialog and matched in
 * onCreateDialog.
 */
private static final int ENABLE_BUTTONS = 200;
private static final int DISABLE_BUTTONS = 201;
private static final int CLEAR_CONFIRM_DIALOG = 4;

private static final int DELETE_WORD_DIALOG = 7;
private static final int DLG_SYNC_SUCCESSED = 8;
private static final int RESTORE_NOTES_DIALOG = 13;

/**
 * Selects which button setButton and refreshButton work on.
 */
private static final int BTN_SORT_ID = 0;
private static final int BTN_DISPLAY_ID = 1;

/**
 * Preference key holding the time saved by saveNotifyTime. The interval is 24 × 60 × 60 × 1000 =
 * 86,400,000 ms, so needNotifyLogin stays false for one day after a save.
 */
public static final String PREF_NOTES_SYNC_NOTIFY_INTERVAL = "notes_sync_notify_interval";
public static final long NOTES_SYNC_NOTIFY_INTERVAL = 24L * 60L * 60L * 1000L;

/**
 * Sync progress: 0 after a sync starts, 1 after LOGIN_SUCCESS, and 2 when idle or finished. It is
 * persisted as "synState" and read back on resume.
 */
private int synState = 2;
private static final int CHECK_NOTES_BACKUP = 301; // 检测单词备份

static final int DAEMON_RESTORE_NOTES = 1;
static final int DAEMON_DELETE_BACKUP = 3;
private static final int RESTORE_NOTES_SUCCESS = 303; // 恢复单词成功
private static final int START_SYNC = 305; // 开始同步

private TextView btnPlay;
private TextView btnSort;
private TextView btnDisplay;
private TextView tvPreUser;
private Button btnIgnoreSyncTip;

/**
 * Gates the scroll position hint. It is set true once the controls and the overlay exist and again
 * on resume, and it is cleared on pause and destroy so scroll events stop touching the overlay.
 */
private boolean misready;
/**
 * Read by the data set observer. While true, the observer keeps the three buttons disabled
 * whatever the item count is.
 */
private boolean buttonDisabled;

private int sortMode;
private int contentMode;
/**
 * Note id chosen from the long-press menu. It is kept here because the delete confirmation dialog
 * reads it later, in its own callback.
 */
private int curSelNoteID;

/**
 * Main-thread handler created in runHandler. The sync server, the daemon restore and checkedBackup
 * all post to it.
 */
private Handler handler;
private ProgressDialog pdSync;

// 记录List项目的Mode
private boolean showSectionSeparator;
/**
 * Loaded in readPreference and written back in savePreference only.
 */
private boolean remember_info;
private boolean hasNotifiedSync;

private SharedPreferences mainPrefs;

/**
 * The overlay TextView is added straight to the window manager in initialControls and must be
 * removed in onDestroy.
 */
private WindowManager mWindowManager;
private TextView mDialogText;

private PullToRefreshView pullToRefreshView;

/**
 * Bound to Daemon.looper(), so its file work runs off the UI thread.
 */
DaemonHandler daemonHandler = new DaemonHandler();

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without this call the options menu callbacks below are not invoked for this fragment.
	setHasOptionsMenu(true);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);

	// Returns mView, the field the base onCreateView call is relied on to fill.
	return mView;
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	statistics = DictStatistics.getInstance();
	// Must be set before initialControls, which adds the position overlay through it.
	mWindowManager = (WindowManager) getActivity().getSystemService(
			Context.WINDOW_SERVICE);
	// Runs before the base call, so the controls, adapter and handler exist when the base class
	// continues its setup.
	initialControls();
	mainPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	super.onActivityCreated(savedInstanceState);
}

/**
 * Shows "current user" plus the user name when logged in. Otherwise the label is made INVISIBLE,
 * not GONE, so its layout space is kept.
 */
private void findAndSetPreviousUser() {
	if (User.getInstance().isLogin()) {
		tvPreUser.setVisibility(View.VISIBLE);
		tvPreUser.setText(Util.getString(R.string.dict_note_list_current_user) + User.getInstance().getUsername());
	} else {
		tvPreUser.setVisibility(View.INVISIBLE);
	}
}

/**
 * runHandler must come first because the handler is used by later steps. readPreference must come
 * before setButton and before the adapter gets its sort and show modes, or the defaults would be
 * used.
 */
private void initialControls() {
	// 绑定界面按钮,并初始化状态
	tvPreUser = (TextView)getView().findViewById(R.id.PreUser);
	btnPlay = (TextView) mView.findViewById(R.id.btn_play);
	btnSort = (TextView) mView.findViewById(R.id.btn_sort);
	btnDisplay = (TextView) mView.findViewById(R.id.btn_display);
	buttonDisabled = false;

	runHandler();
	readPreference();
	setButton(BTN_DISPLAY_ID);
	setButton(BTN_SORT_ID);

	getListView().setTextFilterEnabled(false);
	adapt = new DictNotesListAdapter(getActivity(), "");
	((DictNotesListAdapter) adapt).setSortMode(sortMode);
	((DictNotesListAdapter) adapt).setShowMode(contentMode);
	getListView().setAdapter(adapt);
	registerForContextMenu(getListView());

	// Buttons are enabled only when the adapter has more than one item. A list of one item leaves
	// them disabled here, whereas ENABLE_BUTTONS enables them for any non-zero count.
	adapt.registerDataSetObserver(new DataSetObserver() {
		@Override
		public void onChanged() {
			if (!buttonDisabled && adapt.getCount() > 1) {
				btnPlay.setEnabled(true);
				btnSort.setEnabled(true);
				btnDisplay.setEnabled(true);
			} else {
				btnPlay.setEnabled(false);
				btnSort.setEnabled(false);
				btnDisplay.setEnabled(false);
			}
			super.onChanged();
		}
	});

	// ******************************************************************************
	// 安装滚动控件,显示单词位置的对话框
	getListView().setOnScrollListener(this);
	// Inflated with no parent and hidden until a scroll shows it. The flags added below make the
	// overlay non-focusable and non-touchable, so touches still reach the list under it.
	mDialogText = (TextView) ((LayoutInflater) getActivity()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
			R.layout.list_position, null);
	mDialogText.setVisibility(View.INVISIBLE);

	misready = true;

	WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			PixelFormat.TRANSLUCENT);
	mWindowManager.addView(mDialogText, lp);

	// ********************************************************************
	// 设置控件

	// 播放按钮监听
	btnPlay.setOnClickListener(new View.OnClickListener() {
		// AutoPlay true with PrePosition -1 starts the player on its own. The mode the player
		// returns comes back through REQUEST_CODE_PLAY.
		public void onClick(View view) {
			if (adapt.getCount() > 0) {

				Intent i = new Intent(getActivity(), DictNotesPlayer.class);
				i.putExtra("OrderBy",
						DictNoteListSortMode.getOrderBy(sortMode));
				i.putExtra("AutoPlay", true);
				i.putExtra("PrePosition", -1);
				i.putExtra("ShowDetail", contentMode);
				DictNotesListFragment.this.startActivityForResult(i,
						REQUEST_CODE_PLAY);
				Stats.doEventStatistics( "wordbook", "wordbook_play_click", null);
			}
		}
	});

	// 排序按钮监听
	btnSort.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			// Flips sortMode before the requery, because the row order comes from the database
			// query. The statistics label reads the new value: 2 logs "date" and 0 logs "spell".
			refreshButton(BTN_SORT_ID);
			// 重新初始化并且显示数据
			startRequery();
			Stats.doEventStatistics( "wordbook", "wordbook_sort_click",
					sortMode == 2 ? "date" : "spell");	
		}
	});

	// 释义显示按钮监听
	btnDisplay.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			// Only the adapter's show mode changes, and refreshButton already calls
			// notifyDataSetChanged. The statistics label again reads the new value: 1 logs "show".
			refreshButton(BTN_DISPLAY_ID);
			// *****************************************************
			// 无需重新初始化查询数据，直接更新界面即可

			Stats.doEventStatistics( "wordbook", "wordbook_show_defination_click",
						contentMode == 1 ? "show" : "hide");	
			
		}
	});

	// The id 2 passed here is the same value getQueryToken returns.
	UIOperateController.getInstance().registerListener(2, this);

	// 绑定同步界面
	pullToRefreshView = (PullToRefreshView) mView
			.findViewById(R.id.wordbook_pull_refresh_view);
	pullToRefreshView.setHeaderSubTitle("尚未同步过");
	// The header title depends on login state. Releasing the pull either syncs or opens login;
	// when it opens login, the header is completed at once so it does not stay in the refreshing
	// state.
	pullToRefreshView
			.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

				@Override
				public void onReleaseToRefresh(PullToRefreshView view) {
					if (User.getInstance().isLogin())
						view.setHeaderTitle("松手立即同步");
					else
						view.setHeaderTitle("松手后登录试试吧");
				}

				@Override
				public void onRefreshing(PullToRefreshView view) {
					if (User.getInstance().isLogin()) {
						view.setHeaderTitle("同步中");
						Stats.doEventStatistics( "wordbook", "wordbook_sync_pull",
								null);
						sync();
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra("com.youdao.dict.LOGIN_FROM",
								"login_pull");
						startActivityForResult(intent, REQUEST_CODE_LOGIN);
						pullToRefreshView.onHeaderRefreshComplete();
					}
				}

				@Override
				public void onRefreshComplete(PullToRefreshView view) {
					// Clears the application-wide sync flag whenever the header finishes,
					// including the not-logged-in path above.
					DictApplication.getInstance().setIsSync(false);
				}

				@Override
				public void onPullToRefresh(PullToRefreshView view) {
					view.setHeaderTitle("下拉同步");
					// A null result from the conversion is treated as "never synced". This covers
					// the default of 0 when no sync time has been stored yet.
					String lastSyncTime = Util
							.convertMillisToHumanReadable(PreferenceUtil
									.getLong("wordbook.last_sync_time", 0));
					if (lastSyncTime != null) {
						view.setHeaderSubTitle(lastSyncTime);
					} else {
						view.setHeaderSubTitle("尚未同步过");
					}
				}
			});
}

/**
 * Returns early when logged out, when a sync is running, or once "wordbook.asked" has been set,
 * which the sync tasks do. If the stored last user differs from the current user id,
 * NotifyMergeTask asks whether to keep the old words; otherwise the old words are merged and
 * synced without asking.
 */
public void tryToSync() {
	  if (!User.getInstance().isLogin() || PreferenceUtil.contains("wordbook.asked") || DictApplication.getInstance().isSync())
          return ;
	  String preId = PreferenceUtil.getString("wordbook.last_user", "");
	  if (PreferenceUtil.contains("wordbook.last_user") &&
          !preId.equals(User.getInstance().getUserid())) 
          new NotifyMergeTask().execute();
      else {
          new KeepAndSyncTask().execute();
      }
}

public void sync() {
	// The application-wide flag is set before the server starts, so a second call made meanwhile
	// returns here.
	if (DictApplication.getInstance().isSync())
        return;                     // 正在同步
	
	DictApplication.getInstance().setIsSync(true);
	pullToRefreshView.setHeaderRefresh();
	DictNotesSyncServer syncServer = new DictNotesSyncServer(handler, getActivity());
	// mSyncing must be true before showSyncStateInWindow, which otherwise only hides the overlay
	// instead of recording state 0.
	mSyncing = true;
	showSyncStateInWindow(0);
    syncServer.start();

    // Timeout guard: SYNC_FINISHED with arg1 0 after 15 × 60 × 1000 = 900,000 ms. A SYNC_FINISHED
    // that arrives first removes this pending message in the handler.
    Message msg = new Message();
    msg.what = DictNotesSyncServer.SYNC_FINISHED; // 超时
    msg.arg1 = 0;
    handler.sendMessageDelayed(msg, 15 * 60 * 1000);
}

private void login() {
    Intent intent = new Intent(getActivity(), LoginActivity.class);
    startActivityForResult(intent, REQUEST_CODE_LOGIN);	
}

/**
 * Shows the icon and text for the current mode without changing it. Only sort modes 0 and 2 and
 * content modes 0 and 1 are handled; any other value leaves the button as it is.
 */
private void setButton(int buttonID) {
	switch (buttonID) {
	case BTN_SORT_ID:
		switch (sortMode) {
		case 0:
			btnSort.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_date_sort_icon_selector),
					null, null, null);
			btnSort.setText(R.string.dict_note_list_sort_date);
			break;
		case 2:
			btnSort.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_a_sort_icon_selector), null,
					null, null);
			btnSort.setText(R.string.dict_note_list_sort_alpha);
			break;
		}
		break;
	case BTN_DISPLAY_ID:
		switch (contentMode) {
		case 0:
			btnDisplay.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_display_icon_selector), null,
					null, null);
			btnDisplay.setText(R.string.dict_note_list_show_definition);
			break;
		case 1:
			btnDisplay.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_hide_icon_selector), null,
					null, null);
			btnDisplay.setText(R.string.dict_note_list_hide_definition);
		}
		break;
	}
}

/**
 * Toggles sortMode between 0 and 2 and contentMode between 0 and 1, then pushes the new value into
 * the adapter. The sort branch does not notify the adapter, because its caller requeries.
 */
private void refreshButton(int buttonID) {
	switch (buttonID) {
	case BTN_SORT_ID:
		switch (sortMode) {
		case 0:
			sortMode = 2;
			btnSort.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_a_sort_icon_selector), null,
					null, null);
			btnSort.setText(R.string.dict_note_list_sort_alpha);
			break;
		case 2:
			sortMode = 0;
			btnSort.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_date_sort_icon_selector),
					null, null, null);
			btnSort.setText(R.string.dict_note_list_sort_date);
			break;
		}
		((DictNotesListAdapter) adapt).setSortMode(sortMode);
		break;
	case BTN_DISPLAY_ID:
		switch (contentMode) {
		case 0:
			contentMode = 1;
			btnDisplay.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_hide_icon_selector), null,
					null, null);
			btnDisplay.setText(R.string.dict_note_list_hide_definition);
			break;
		case 1:
			contentMode = 0;
			btnDisplay.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dict_display_icon_selector), null,
					null, null);
			btnDisplay.setText(R.string.dict_note_list_show_definition);
		}
		((DictNotesListAdapter) adapt).setShowMode(contentMode);
		((DictNotesListAdapter) adapt).notifyDataSetChanged();
		break;
	}
}

// Activity回调函数
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case REQUEST_CODE_PLAY:
		if (data != null) {
			// Takes the display mode back from the player, so a toggle made there carries over.
			// The button itself is redrawn by setButton in onResume, which runs after this.
			contentMode = data.getExtras().getInt("ShowDetail");
			((DictNotesListAdapter) adapt).setShowMode(contentMode);
		}
		break;
	case REQUEST_CODE_SETTING:
		adapt.notifyDataSetChanged();
        // After settings change, the review reminder service is stopped if reminders are off. It
        // is started only if reminders are on and a review plan already exists.
        if(!DictApplication.getInstance().needShowNoteReviewNotify()) 
            DictReviewTaskNotifyService.stopService(getActivity());
        else if(ReviewPlanDataBaseOperator.getInstance().alreadyHaveReviewPlan())
            DictReviewTaskNotifyService.startService(getActivity());
		break;
	case REQUEST_CODE_LOGIN:
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful login starts a sync and reports true to the listener stored by
            // tryLogin. A cancelled login is ignored.
            tryToSync();
            if (loginResultListener != null)
                loginResultListener.loginResult(true);
        }
        break;	
	default:
		break;
	}

	super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onResume() {
	super.onResume();
	// The flag defaults to true, so the first resume migrates the database in the background
	// before the UI refresh. The flag is cleared only after migrateDB returns, so a failed
	// migration is retried on the next resume.
	if (PreferenceUtil.getBoolean("wordbook.need_migrate", true)) {
      new AsyncTask<Void, Void, Void> () {

		@Override
		protected Void doInBackground(Void... params) {
			try{			
				DictNoteSyncServerDataBaseOperator op = new DictNoteSyncServerDataBaseOperator();
				op.migrateDB();
		        PreferenceUtil.putBoolean("wordbook.need_migrate", false);
			}catch(Exception e) {
				;
			}
			return null;
		}
    	  
    	@Override
    	protected void onPostExecute(Void result) {
    		// Same steps as the else branch, but run on the main thread after the migration.
    		// runtime starts the in-front timer that onPause reads.
    		setButton(BTN_DISPLAY_ID);
    		findAndSetPreviousUser();
    	    readAndShowSynState();
    	    startRequery();
    	    misready = true;
    	    statistics.increase(48);
    	    runtime = System.currentTimeMillis();
    		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);	
    		isInFront = true;
    	}
      }.execute();
	} else {
      setButton(BTN_DISPLAY_ID);
      findAndSetPreviousUser();
      readAndShowSynState();
      startRequery();
      misready = true;
      statistics.increase(48);
      runtime = System.currentTimeMillis();
	  getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	  isInFront = true;		
	}
}


// 长按菜单响应
@Override
public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	// No id ,no menu
	if (info.id < 0)
		return;

	// Delete is disabled during a sync so the list is not changed while the sync is running.
	super.onCreateContextMenu(menu, v, menuInfo);
	getActivity().getMenuInflater().inflate(R.menu.list_context_menu, menu);
	if (mSyncing) {
		menu.findItem(R.id.list_item_delete).setEnabled(false);
	} else {
		menu.findItem(R.id.list_item_delete).setEnabled(true);
	}
}

@Override
public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	int menuItemIndex = item.getItemId();
	boolean consumed = true;
	switch (menuItemIndex) {
	case R.id.list_item_look_up:
		Intent i = new Intent(getActivity(), DictNotesPlayer.class);
		i.putExtra("OrderBy", DictNoteListSortMode.getOrderBy(sortMode));
		i.putExtra("AutoPlay", false);
		// Opens the player at the pressed item's id, not its list position, without autoplay.
		i.putExtra("PrePosition", (int) info.id);
		i.putExtra("ShowDetail", contentMode);
		startActivityForResult(i, REQUEST_CODE_PLAY);
		break;
	case R.id.list_item_delete:
		// The id is stored because the confirmation dialog deletes it later, in its own callback.
		curSelNoteID = (int) info.id;
		showDialog(DELETE_WORD_DIALOG);
		break;
	default:
		consumed = super.onContextItemSelected(item);
		break;
	}
	return consumed;
}

public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	inflater.inflate(R.menu.notes_list_menu, menu);
	super.onCreateOptionsMenu(menu, inflater);
}

public void onPrepareOptionsMenu(Menu menu) {
	// Clear and plan are disabled when there are no notes or while a sync is running.
	if (ReviewPlanDataBaseOperator.getInstance().getNoteCount() == 0
			|| DictApplication.getInstance().isSync()) {
		menu.findItem(R.id.clear).setEnabled(false);
		menu.findItem(R.id.plan).setEnabled(false);
	} else {
		menu.findItem(R.id.clear).setEnabled(true);
		menu.findItem(R.id.plan).setEnabled(true);
	}
}

@Override
public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	// Runs for every item selected. The base result is returned, so whether the event counts as
	// consumed is left to the superclass.
	DictApplication.getInstance().setAdPositoin(-1);
	switch (item.getItemId()) {
	case R.id.setting:
		Intent intent = new Intent();
		intent.setClass(getActivity(), DictPreferenceActivity.class);
		intent.putExtra("go_to_specified_setting_section", "from_notes_fragment");
		startActivityForResult(intent, REQUEST_CODE_SETTING);
		break;
	case R.id.clear:
		showDialog(CLEAR_CONFIRM_DIALOG);
		break;
	case R.id.feedback:
		Intent intent2 = new Intent();
		intent2.setClass(getActivity(), FeedbackActivity.class);
		startActivity(intent2);
		break;
	case R.id.exit:
		DictApplication.exitApplicationWithDialog(getActivity());
		break;
	case R.id.plan:
		DicReviewPlanManager.startActivity(getActivity());
		break;
	}
	return super.onOptionsItemSelected(item);
}

/**
 * Copies the live notes database to DictSetting.ROOT_DIR + "notes.db", the same path that
 * DAEMON_RESTORE_NOTES reads and DAEMON_DELETE_BACKUP removes. Any exception is swallowed.
 */
private void saveNotesDBtoSDcard() {
	// 存储notes.db
	try {
		String backupDBPath = "notes.db";
		File backupDB = new File(DictSetting.ROOT_DIR + backupDBPath);
		File currentDB = getActivity().getDatabasePath("notes.db");

		FileChannel src = new FileInputStream(currentDB).getChannel();
		FileChannel dst = new FileOutputStream(backupDB).getChannel();
		dst.transferFrom(src, 0, src.size());
		src.close();
		dst.close();
	} catch (Exception e) {
		;
	}
}

@Override
public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {

	// Stays -1 for an empty adapter, so no hint is shown.
	int pos = -1;

	// 负值表示非单词项，取其后的单词位置
	if (adapt.getCount() > 0) {
		// The checks run one after another, so the result of one look-ahead is tested again by the
		// later checks. For example, -1 leads to a look-up at +1; if that returns -2, the next
		// check looks up +2.
		pos = adapt.getRealPosition(firstVisibleItem);
		if (pos == -1)
			pos = adapt.getRealPosition(firstVisibleItem + 1);
		if (pos == -2)
			pos = adapt.getRealPosition(firstVisibleItem + 2);
		if (pos == -3)
			pos = adapt.getRealPosition(firstVisibleItem + 1);
		if (pos == -4)
			pos = adapt.getRealPosition(firstVisibleItem + 2);
		if (pos == -5)
			pos = adapt.getRealPosition(firstVisibleItem + 2);
	}

	// In sort mode 0 the hint is the word's first letter; in mode 2 it is the item's date.
	if (misready && pos != -1) {
		switch (sortMode) {
		case 0:
			showPositionInWindow(Character.valueOf(adapt.getFirstSpell(pos))
					.toString());
			break;
		case 2:
			showPositionInWindow(adapt.getDate(pos));
			break;
		}
	}
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
}

/**
 * Posted one second after the latest hint update to hide the overlay.
 */
private final class RemoveWindow implements Runnable {
	public void run() {
		removeWindow();
	}
}

private void showPositionInWindow(String text) {
	// The hint shows only while tab 2 is current and no sync is running. Empty text keeps the
	// previous text but still shows the overlay.
	if (((MainActivity) getActivity()).getCurrentTab() == 2 && !mSyncing) {
		if (!TextUtils.isEmpty(text)) {
			mDialogText.setTextSize(30);
			mDialogText.setText(text);
		}
		showInfoWindow();
		// Cancels the pending hide before posting a new one, so the overlay disappears one second
		// after the last scroll update rather than the first.
		mHandler.removeCallbacks(mRemoveWindow);
		mHandler.postDelayed(mRemoveWindow, 1000);
	}
}

/**
 * mShowing keeps repeated calls from setting the same visibility again.
 */
private final void showInfoWindow() {
	if (!mShowing) {
		mShowing = true;
		mDialogText.setVisibility(View.VISIBLE);
	}
}

private void removeWindow() {
	if (mShowing) {
		mShowing = false;
		mDialogText.setVisibility(View.INVISIBLE);
	}
}

private RemoveWindow mRemoveWindow = new RemoveWindow();

private Handler mHandler = new Handler();

private boolean mShowing = false;

private boolean mSyncing = false;

private boolean isInFront = false;


/**
 * Every built dialog is stored in mDialogMap under its id.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id) {
	case CLEAR_CONFIRM_DIALOG:
		dialog = new AlertDialog.Builder(getActivity())
				.setIcon(null)
				.setTitle(R.string.dict_note_list_delete_warning)
				.setMessage(R.string.dict_note_list_delete_all_notes)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The wait view is hidden by DeleteAllNotesTask.onPostExecute.
								// Deleting the backup file runs at the same time on the daemon
								// thread.
								showWait();
								new DeleteAllNotesTask().execute();
								daemonHandler.sendEmptyMessage(DAEMON_DELETE_BACKUP);
								Stats.doEventStatistics( "wordbook",
										"wordbook_delete_all_notes", null);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nothing to do now
							}
						}).create();
		mDialogMap.put(CLEAR_CONFIRM_DIALOG, dialog);
		return dialog;

	case DELETE_WORD_DIALOG:
		dialog = new AlertDialog.Builder(getActivity())
				.setIcon(null)
				.setTitle(R.string.dict_note_list_delete_warning)
				.setMessage(R.string.dict_note_list_delete_one_note)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((DictNotesListAdapter) adapt)
										.deleteNote(curSelNoteID);
								// After a single delete the list, the tab labels and the query
								// cache flag are all refreshed.
								startRequery();
								((MainActivity) getActivity()).updateTabs();
								QueryNotesDB.isSetExpired = true;
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nothing to do now
							}
						}).create();
		mDialogMap.put(DELETE_WORD_DIALOG, dialog);
		return dialog;

	case DLG_SYNC_SUCCESSED:
		dialog = new AlertDialog.Builder(getActivity())
				.setIcon(null)
				.setTitle(getString(R.string.notification))
				.setMessage(R.string.dict_note_list_sync_success)
				.setPositiveButton(R.string.confirm, null)
				.create();
		mDialogMap.put(DLG_SYNC_SUCCESSED, dialog);
		return dialog;

	case RESTORE_NOTES_DIALOG:
		dialog = new AlertDialog.Builder(getActivity())
				.setIcon(null)
				.setTitle(R.string.dict_note_list_restore_notes_title)
				.setMessage(R.string.dict_note_list_restore_notes_content)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The restore runs on the daemon thread, and the success message
								// comes back to the main handler as RESTORE_NOTES_SUCCESS.
								daemonHandler.sendEmptyMessage(DAEMON_RESTORE_NOTES);
								Toast.makeText(
										getActivity(),
										R.string.dict_note_list_restore_start_msg,
										Toast.LENGTH_LONG).show();
								Stats.doEventStatistics( "wordbook",
										"wordbook_restore", "confirm");
							}
						})
				.setNeutralButton(R.string.nevermore,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Once "neverRestoreNotes" is stored, CHECK_NOTES_BACKUP no longer
								// shows this dialog.
								mainPrefs.edit()
										.putBoolean("neverRestoreNotes", true)
										.commit();
								Stats.doEventStatistics( "wordbook",
										"wordbook_restore", "never");
							}
						})
				.setNegativeButton(R.string.later,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Stats.doEventStatistics( "wordbook",
										"wordbook_restore", "later");
							}
						}).create();
		mDialogMap.put(RESTORE_NOTES_DIALOG, dialog);
		return dialog;

	default:
		return super.onCreateDialog(id);
	}

}

/**
 * Storing the notify time means needNotifyLogin stays false for the next 24 hours after a logout.
 */
public void logOut() {
	User.getInstance().logoutAndUnbindAccount(getActivity());
	saveNotifyTime();
	showWait();
}

/**
 * Acts only while mSyncing is true; otherwise it just hides the position overlay. State 2 clears
 * both sync flags, saves preferences and dismisses pdSync when one exists and the activity is not
 * finishing.
 */
private void showSyncStateInWindow(int state) {
	if (mSyncing) {
		switch (state) {
		case 0:
        	DictApplication.getInstance().setIsSync(true);
			synState = 0;
			break;
		case 1:
			synState = 1;
			break;
		case 2:
        	DictApplication.getInstance().setIsSync(false);
			mSyncing = false;
			synState = 2;
			savePreference();
			if (pdSync != null && this != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				pdSync.dismiss();
			}
			break;
		}
	} else {
		removeWindow();
	}
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
	super.onPrepareDialog(id, dialog);
}

private void runHandler() {
	// Created with no looper argument, so it runs on the thread that calls runHandler, which is
	// the UI thread during onActivityCreated.
	handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			int resId;
			LoginException e;
			switch (msg.what) {
			case ENABLE_BUTTONS:
				if (adapt.getCount() == 0) {
					btnPlay.setEnabled(false);
					btnSort.setEnabled(false);
					btnDisplay.setEnabled(false);
					buttonDisabled = false;
				} else {
					btnPlay.setEnabled(true);
					btnSort.setEnabled(true);
					btnDisplay.setEnabled(true);
					buttonDisabled = false;
				}
				break;
			case DISABLE_BUTTONS:
				btnPlay.setEnabled(false);
				btnSort.setEnabled(false);
				btnDisplay.setEnabled(false);
				break;
            case START_SYNC:
            	sync();
            	break;
			case DictNotesSyncServer.LOGIN_ERROR: // 登录出错
				// msg.obj must hold a LoginException. A session error also opens the login screen.
				// All three outcomes end the sync through finishSync.
				e = (LoginException)msg.obj;
				if (e.isNetworkError()) {
					resId = R.string.dict_note_list_sync_failed;
				} else if (e.isSessionError()){
					resId = R.string.dict_note_list_login_error;
					login();
				} else {
					resId = R.string.dict_note_list_sync_unkonwn_failed;
				}
				if (getActivity() != null) {	
					Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
				}
				Log.e("finishSync", "LOGIN_ERROR");
				finishSync();
				break;				
			case DictNotesSyncServer.SEND_REQUEST_ERROR: // 请求发送失败
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.dict_note_list_sync_failed),
							Toast.LENGTH_SHORT).show();
				}
				Log.e("finishSync", "SEND_REQUEST_ERROR");
				finishSync();
				break;
            case DictNotesSyncServer.SYNC_FINISHED: // 同步结束或超时
    			// Removes any still-pending SYNC_FINISHED, including the timeout posted in sync.
    			// arg1 1 means success; 0 is a failure or the timeout.
    			removeMessages(DictNotesSyncServer.SYNC_FINISHED);
    			if (msg.arg1 == 1) {
                    if (getActivity() != null) {
                    	Toast.makeText(getActivity(),
                    			getString(R.string.dict_note_list_sync_success),
                    			Toast.LENGTH_SHORT).show();
                    }
					// This timestamp is what the pull header later shows as the last sync time.
					PreferenceUtil.putLong(
							"wordbook.last_sync_time",
							System.currentTimeMillis());
                    if (getActivity() != null) {
                    	// After a successful sync, the reminder service runs only if reminders are
                    	// on and a review plan exists; otherwise it is stopped.
                    	if(DictApplication.getInstance().needShowNoteReviewNotify()
                    			&& ReviewPlanDataBaseOperator.getInstance().alreadyHaveReviewPlan())
                    		DictReviewTaskNotifyService.startService(getActivity());
                    	else
                    		DictReviewTaskNotifyService.stopService(getActivity());
                    }
    			} else {
                    if (getActivity() != null) {
                    	Toast.makeText(getActivity(),
                    			getString(R.string.dict_note_list_sync_failed),
                    			Toast.LENGTH_SHORT).show();
                    }
            	} 
            	finishSync();
            	break;	
			case DictNotesSyncServer.LOGIN_SUCCESS: // 登录中
				showSyncStateInWindow(1);
				msg.getData().getString("username");
				break;
			case RESTORE_NOTES_SUCCESS:
				startRequery();
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.dict_note_list_restore_success_msg),
							Toast.LENGTH_SHORT).show();
				}
				QueryNotesDB.isSetExpired = true;
				break;
			case CHECK_NOTES_BACKUP:
				// The restore dialog appears only if a backup was flagged by "shouldRestoreNotes"
				// and the user has not chosen "never".
				if (mainPrefs.getBoolean("shouldRestoreNotes", false)
						&& !mainPrefs.getBoolean("neverRestoreNotes", false)) {
					showDialog(RESTORE_NOTES_DIALOG);
				}
				break;
			default:
				break;
			}
			
		}
		
	};
}

/**
 * Common end of every sync outcome. It completes the pull header, requeries, refreshes tags and
 * tab labels, and sets state 2, which clears the sync flags.
 */
private void finishSync() {
	pullToRefreshView.onHeaderRefreshComplete();
	startRequery();
	ReviewPlanDataBaseOperator.getInstance().updateTags();
	showSyncStateInWindow(2);
	if (getActivity() != null) { 
	   	((MainActivity) getActivity()).updateTabs();
	}
	QueryNotesDB.isSetExpired = true;	
	
}

@Override
public void onListItemClick(ListView l, View v, int position, long id) {
	if (adapt.getCount() > 0) {
		// A realposition of -5 is ignored, -4 and -3 go to the base handler, and -2 opens the
		// review player. Every other value, including -1, opens the notes player at that value.
		int realposition = adapt.getRealPosition(position);
		switch (realposition) {
		case -5:
			break;
        case -4:
			super.onListItemClick(l, v, position, id);
			break;
        case -3:
			super.onListItemClick(l, v, position, id);
			break;
        case -2:
            DictStatistics.getInstance()
					.increase(52);
            DictStatistics.getInstance()
					.increase(50);
            Stats.doEventStatistics( "review",
                    "review_word_use", "screen");

            DictReviewPlayer.startActivity(getActivity());
            break;
        default:
            Intent i = new Intent(getActivity(), DictNotesPlayer.class);
            i.putExtra("OrderBy",
                    DictNoteListSortMode.getOrderBy(sortMode));
            i.putExtra("AutoPlay", false);
            i.putExtra("PrePosition", realposition);
            i.putExtra("ShowDetail", contentMode);
			startActivityForResult(i, REQUEST_CODE_PLAY);
			break;
		}
	}
}

private void readPreference() {
	// Defaults: sort mode 0 and content mode 1.
	sortMode = getDictNoteSettings().getInt("PsortMode", 0);
	contentMode = getDictNoteSettings().getInt("PcontentMode", 1);
	showSectionSeparator = getDictNoteSettings().getBoolean(
			"PshowSectionSeparator", false);
	remember_info = getDictNoteSettings().getBoolean("RememberInfo", false);
	hasNotifiedSync = getDictNoteSettings().getBoolean("NotifyToSync", false);
}

/**
 * The stored state 0 only updates the text of pdSync. States 1 and 2 go through
 * showSyncStateInWindow, which changes nothing unless a sync is running in this instance.
 */
private void readAndShowSynState() {
	synState = getDictNoteSettings().getInt("synState", 2);
	if (synState == 0) {
		if (pdSync != null) {
			pdSync.setMessage(Util.getString(R.string.dict_note_list_login_msg));
		}
	} else {
		showSyncStateInWindow(synState);
	}
}

private void savePreference() {
	SharedPreferences.Editor editor = getDictNoteSettings().edit();

	editor.putInt("synState", synState);
	editor.putInt("PsortMode", sortMode);
	editor.putInt("PcontentMode", contentMode);
	editor.putBoolean("PshowSectionSeparator", showSectionSeparator);
	editor.putBoolean("RememberInfo", remember_info);
	editor.putBoolean("NotifyToSync", hasNotifiedSync);
	// commit writes synchronously, so the values are on disk before onPause returns.
	editor.commit();
}



private void startRequery() {
	getListView().clearTextFilter();
	// The order mode is set before the query starts so the reloaded list matches sortMode.
	ReviewPlanDataBaseOperator.getInstance().setOrderByMode(sortMode);
	beginQueryAllNote();
}

@Override
public void onDestroy() {
	super.onDestroy();
	// Drops pending messages, including the 15-minute sync timeout, so none run after destroy. The
	// overlay added in initialControls is removed from the window manager here.
	handler.removeCallbacksAndMessages(null);
	mWindowManager.removeView(mDialogText);
	misready = false;
}

@Override
public void onPause() {
	super.onPause();
	removeWindow();
	misready = false;
	savePreference();

	// Time in front is measured from runtime, which onResume sets.
	int time = (int) (System.currentTimeMillis() - runtime);
	statistics.increase(49, time);
	isInFront = false;
}

@Override
protected int getQueryToken() {
	return 2;
}

@Override
protected int getlayoutID() {
	return R.layout.dict_notes_list_fragment;
}

DictStatistics statistics;
long runtime;

/**
 * Posts CHECK_NOTES_BACKUP 500 ms later, at most once per fragment instance.
 */
public void checkedBackup() {
	if (!isCheckedBackup) {
		handler.sendEmptyMessageDelayed(CHECK_NOTES_BACKUP, 500);
		isCheckedBackup = true;
	}
}

/**
 * Merges the previous account's words in the background, ignoring any failure. It then marks the
 * user as asked and syncs on the UI thread.
 */
class KeepAndSyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {			
            DictNoteSyncServerDataBaseOperator op2 = new DictNoteSyncServerDataBaseOperator();
	        op2.addWordsFromPreAccount();		
		} catch (Exception e) {
		}
		return null;
	}

@Override
	protected void onPostExecute(Void result) {
		PreferenceUtil.putBoolean("wordbook.asked", true);
		sync();		
	}

}

/**
 * Same flow as KeepAndSyncTask, but every local note is destroyed instead of merged.
 */
class RemoveAndSyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
            DictNoteSyncServerDataBaseOperator op2 = new DictNoteSyncServerDataBaseOperator();
            op2.destroyAllNote();		       
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		PreferenceUtil.putBoolean("wordbook.asked", true);
		sync();
	}
}

/**
 * Counts notes off the UI thread. With one or more notes it shows a dialog that cannot be
 * cancelled, so the user must pick keep or clear, and each choice ends in a sync.
 */
class NotifyMergeTask extends AsyncTask<Void, Void, Integer>{

	@Override
	protected Integer doInBackground(Void... arg0) {
		int num = ReviewPlanDataBaseOperator.getInstance().getNoteCount();
	    return num;
	}

	@Override
	protected void onPostExecute(Integer result) {
		getListView().removeAllViewsInLayout();
		// With no notes there is nothing to merge. The user is marked as asked, and the sync
		// starts at once.
		if (result <= 0) {
			PreferenceUtil.putBoolean("wordbook.asked",
					true);
			sync();
		} else {
			new AlertDialog.Builder(getActivity())
					.setIcon(null)
					.setTitle("单词本")
					.setMessage("需要保留上一个账号的全部单词么？")
					.setCancelable(false)
					.setPositiveButton("保留",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									new KeepAndSyncTask().execute();
								}
							})
					.setNegativeButton("清空",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									new RemoveAndSyncTask().execute();
								}
							}).show();
		}
	}
}


boolean isCheckedBackup; // 检测备份

/**
 * When logged in, the adapter deletes the notes; otherwise the sync database operator destroys
 * them. Exceptions are swallowed, so onPostExecute always runs and always hides the wait view that
 * the clear dialog showed.
 */
class DeleteAllNotesTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
        try {
            if (User.getInstance().isLogin())
                ((DictNotesListAdapter) adapt).deleteAllNotes();
            else {
                DictNoteSyncServerDataBaseOperator op = new DictNoteSyncServerDataBaseOperator();
			    op.destroyAllNote();
			}
        } catch (Exception e) {
        }
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		startRequery();
		((MainActivity) getActivity()).updateTabs();
		hideWait();
        DictReviewTaskNotifyService.dismissNotify(getActivity());
		QueryNotesDB.isSetExpired = true;
	}

}

  /**
   * Runs file work on the Daemon looper. A restore copies the backup over the live database,
   * closing both channels in the inner finally, then runs migrateDB before reporting success.
   */
  class DaemonHandler extends Handler {
    public DaemonHandler() {
        super(Daemon.looper());
    }
  
    @Override
    public void handleMessage(Message msg) {
		if (msg.what == DAEMON_RESTORE_NOTES) {
			// 还原notes.db
			try {
				File backupDB = new File(DictSetting.ROOT_DIR + "notes.db");
				File currentDB = getActivity().getDatabasePath("notes.db");

				FileChannel src = new FileInputStream(backupDB).getChannel();
				FileChannel dst = null;
				try {
					dst = new FileOutputStream(currentDB).getChannel();
					dst.transferFrom(src, 0, src.size());
				} finally {
					src.close();
					if (dst != null)
						dst.close();
				}
		        DictNoteSyncServerDataBaseOperator op = new DictNoteSyncServerDataBaseOperator();
		        op.migrateDB();
				// 恢复成功
				handler.obtainMessage(RESTORE_NOTES_SUCCESS).sendToTarget();
				Stats.doEventStatistics( "wordbook",
						"wordbook_restore", "success");
			} catch (Exception e) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							R.string.dict_note_list_restore_fail_msg,
							Toast.LENGTH_LONG).show();
				}
				Stats.doEventStatistics( "wordbook",
						"wordbook_restore", "later");
			} finally {
				// Cleared whether the restore succeeds or fails, so the restore prompt is not
				// offered again for this backup.
				mainPrefs.edit().remove("shouldRestoreNotes").commit();
			}
		} else if(msg.what == DAEMON_DELETE_BACKUP) {
			// 删除备份
	    	try {
                // Deleting the backup also clears "shouldRestoreNotes", which stops
                // CHECK_NOTES_BACKUP from offering a restore.
                File backupDB = new File(DictSetting.ROOT_DIR + "notes.db");
                if(backupDB.exists())
                   backupDB.delete();
            } catch (Exception e) {
    	        ;
	        } finally {
		        mainPrefs.edit().remove("shouldRestoreNotes").commit();
	        }	
		}
	}
}

/**
 * Called with true from onActivityResult after a successful login started by tryLogin.
 */
public interface OnLoginResult {
	public void loginResult(boolean result);
}

private OnLoginResult loginResultListener;

/**
 * True only when there are more than 10 words, the user is logged out, and more than 24 hours have
 * passed since the saved time. With no saved time, preTime is 0, so delta is huge and 11 words are
 * enough.
 */
public boolean needNotifyLogin() {
	long preTime = getDictNoteSettings().getLong(
			PREF_NOTES_SYNC_NOTIFY_INTERVAL, 0);
	long delta = System.currentTimeMillis() - preTime;
	if (adapt.getWordCount() > 10 && !User.getInstance().isLogin()
	        && delta > NOTES_SYNC_NOTIFY_INTERVAL)
		return true;
	else
		return false;
}

/**
 * Keeps the listener until a successful login reports back in onActivityResult.
 */
public void tryLogin(OnLoginResult listener) {
	loginResultListener = listener;
	login();
}

public void saveNotifyTime() {
	getDictNoteSettings().edit()
			.putLong(PREF_NOTES_SYNC_NOTIFY_INTERVAL, System.currentTimeMillis())
			.commit();
}

/**
 * Falls back to the application context when the fragment is detached. Both paths open the same
 * private "DictNotesListPRE" file.
 */
private SharedPreferences getDictNoteSettings() {
	return getActivity() == null ? DictApplication.getInstance()
			.getSharedPreferences("DictNotesListPRE", 0)
			: getActivity().getSharedPreferences("DictNotesListPRE", 0);
}

LayoutAnimationController slideLeft;
LayoutAnimationController slideRight;

/**
 * The animation is loaded once and cached, then replayed on each call.
 */
@Override
public void slideLeftAnim() {
	if (slideLeft == null) {
		slideLeft = AnimationUtils.loadLayoutAnimation(getActivity(),
				R.anim.layout_note_list_slide_left);
	}
	getListView().setLayoutAnimation(slideLeft);
	getListView().startLayoutAnimation();
}

@Override
public void slideRightAnim() {
	// Same lazy load and cache as slideLeftAnim, using the right-slide animation.
	if (slideRight == null) {
		slideRight = AnimationUtils.loadLayoutAnimation(getActivity(),
				R.anim.layout_note_list_slide_right);
	}
	getListView().setLayoutAnimation(slideRight);
	getListView().startLayoutAnimation();
}
}
