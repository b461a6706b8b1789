/*
 * Shows the user's saved dictionary notes as a list and lets them sort it, switch between word and
 * detail display, play or delete notes, and sign in to synchronize notes with a server. The base
 * list activity supplies the layout and the asynchronous query, and startRequery gives the sort
 * mode and current user to the review-plan database operator before each query. A sync starts from
 * the login dialog and runs in DictNotesSyncServer. It reports back through the Handler built in
 * runHandler, whose messages move synState from 0 (logging in) to 1 (syncing) to 2 (idle). Sort
 * mode, display mode and sync state are kept in one SharedPreferences file, read at creation and
 * resume and written on pause and when a sync ends. A floating text overlay shows the first letter
 * or date of the top visible note while the list scrolls.
 */
package com.youdao.dict.activity;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.notes.DictNotesSyncServer;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.widget.DictNotesListAdapter;

public class DictNotesListActivity extends BasicNoteListActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Sync progress: 0 while logging in, 1 while syncing, 2 when idle. It is saved under
	 * "synState" so onResume can restore it.
	 */
	private int synState = 2;
	/**
	 * Account name of the signed-in user, lowercased and given a fixed mail domain when it has no
	 * '@'. It is empty or null when signed out, and it decides which user's notes the adapter and
	 * database operator return.
	 */
	private String preUser = null;
	
	private TextView tvPreUser;
	
	private Context mainContext;
	private Handler handler;
	private Button btnPlay, btnSort, btnDisplay;
    /**
     * sortMode toggles between 0 and 2 and contentMode between 0 and 1. Both are passed to the
     * adapter and saved under "PsortMode" and "PcontentMode".
     */
    private int sortMode, contentMode;
    private boolean remember_info;
    private boolean showSectionSeparator;
    /**
     * buttonDisabled makes the data-set observer keep the toolbar buttons off. misready gates the
     * scroll overlay and is cleared in onPause and onDestroy.
     */
    private boolean buttonDisabled,  misready;
    private ProgressDialog pdSync;
    /**
     * Password text loaded from preferences into the login dialog. If the user confirms with it
     * unchanged, it is already hashed and is not hashed again.
     */
    private String prePassword;
     /**
      * Dialog IDs passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
      */
     private static final int SYNCHRONIZE_DIALOG = 3;
     private static final int CLEAR_CONFIRM_DIALOG = 4;
     private static final int LOGOUT_DIALOG = 5;
     private static final int WANNA_SYNC = 6;
     private static final int DELETE_WORD_DIALOG = 7;
     	private static final int DLG_SYNC_SUCCESSED = 8;
    /**
     * Message codes the sync handler accepts alongside the sync results 1, 2, 4 and 6.
     */
    private static final int ENABLE_BUTTONS = 200;
    private static final int DISABLE_BUTTONS = 201;
	/**
	 * Request codes that let onActivityResult tell the player's result apart from the settings
	 * screen's result.
	 */
	private static final int REQUEST_CODE_PLAY = 1;
	private static final int REQUEST_CODE_SETTING = 2;
	private static final int BTN_SORT_ID = 0;
	private static final int BTN_DISPLAY_ID = 1;

    /**
     * Note ID saved from the context menu, because the delete dialog's confirm button runs later
     * and must know which note to remove.
     */
    private int curSelNoteID;
    DictStatistics statistics;
    /**
     * Time of the last onResume in milliseconds. onPause reports the elapsed time to statistics.
     */
    long runtime;
	 private WindowManager mWindowManager;
	 /**
	  * Floating label shown over the list while scrolling. It is added straight to the window
	  * manager in initialControls and removed in onDestroy.
	  */
	 private TextView mDialogText;

	 private View syncTip;
	 private TextView syncTextTip;
	 /**
	  * The order matters: initialControls creates the adapter that findAndSetPreviousUser then
	  * hands the current user to.
	  */
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 statistics =  DictStatistics.getInstance();
		 mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 initialControls();
		 findAndSetPreviousUser();
		 DictActivityManager.getInstance().pushActivity(this);
	}
	
	 /**
	  * When Config.needShowQuitTip is set, every key press goes to the parent activity instead of
	  * this one, so the parent decides what keys such as Back do.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if(Config.needShowQuitTip) {
	            return getParent().onKeyDown(keyCode, event);
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	/**
	 * Reads the last user from preferences and normalizes it the same way savePreviousUser does.
	 * For example, "ABC" becomes "abc" plus the fixed domain, while a name already containing '@'
	 * is only lowercased.
	 */
	private void findAndSetPreviousUser() {
		tvPreUser = (TextView) findViewById(R.id.PreUser);
		preUser = getDictNoteSettings().getString("preUser", "");
		if(!TextUtils.isEmpty(preUser)) {
			preUser = preUser.toLowerCase();
			preUser = preUser.contains("@") ? 
					preUser : preUser + "@163.com";
		}
		findAndSetPreviousUser(preUser);
	}
	
	/**
	 * Normalizes and applies the name, then always persists preUser. With an empty name, the
	 * current preUser is saved unchanged.
	 */
	private void savePreviousUser(String username) {
		if(!TextUtils.isEmpty(username)) {
			String lowerName = username.toLowerCase();
			String fullName = lowerName.contains("@") ? 
					lowerName : lowerName + "@163.com";
			findAndSetPreviousUser(fullName);
		}
		savePreviousUser();
	}
	
	/**
	 * Writes preUser exactly as it is, including the null that logOut sets.
	 */
	private void savePreviousUser() {
		SharedPreferences.Editor editor = getDictNoteSettings().edit();
		editor.putString("preUser", preUser);
		editor.commit();
	}
	
	/**
	 * Makes userName the current user in three places: the adapter's filter, the review-plan
	 * database and the header label. The label is hidden when the name is empty.
	 */
	private void findAndSetPreviousUser(String userName) {
		preUser = userName;
		
		// update adapt and review plan db
		((DictNotesListAdapter) adapt).changeUser(preUser);
		DictApplication.getInstance()
		.getReviewPlanDataBaseOperator()
		.setUser(preUser);
		
		if(TextUtils.isEmpty(userName)) {
			tvPreUser.setVisibility(View.INVISIBLE);
		} else {
			tvPreUser.setVisibility(View.VISIBLE);
			tvPreUser.setText(Util.getString(R.string.dict_note_list_current_user) + preUser);
		}
	}
	
	/**
	 * Builds the adapter from the saved modes and wires up the buttons, the context menu, the
	 * scroll listener and the overlay. readPreference must run before setButton and the adapter
	 * setup, because both read sortMode and contentMode.
	 */
	private void initialControls() {
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnSort = (Button) findViewById(R.id.btn_sort);
		btnDisplay = (Button) findViewById(R.id.btn_display);
        buttonDisabled = false;
		runHandler();
		readPreference();
		setButton(BTN_DISPLAY_ID);
		setButton(BTN_SORT_ID);
		getListView().setTextFilterEnabled(false);
		adapt = new DictNotesListAdapter(this, "");
		((DictNotesListAdapter) adapt).setSortMode(sortMode);
		((DictNotesListAdapter) adapt).setShowMode(contentMode);
		mainContext = this;
		getListView().setAdapter(adapt);
		registerForContextMenu(getListView());
		// Keeps Play, Sort and Display enabled only when more than one row is listed and
		// buttonDisabled is false. With one row or none, all three turn off.
		adapt.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				if (!buttonDisabled && adapt.getCount() > 1) {
					btnPlay.setEnabled(true);
					btnSort.setEnabled(true);
					btnDisplay.setEnabled(true);
				}
				else {
					btnPlay.setEnabled(false);
					btnSort.setEnabled(false);
					btnDisplay.setEnabled(false);
				}
				super.onChanged();
			}
		});
		getListView().setOnScrollListener(this);
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mDialogText = (TextView) inflate.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		// Adding the overlay is posted to the handler, so it runs after onCreate returns. The
		// flags stop the overlay from taking touches or focus.
		mHandler.post(new Runnable() {
			public void run() {
				misready = true;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
		
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the player in auto-play mode with PrePosition -1, using the current
				// ordering and display mode. The player's result comes back in onActivityResult.
				if (adapt.getCount() > 0) {
					Intent i = new Intent(mainContext, DictNotesPlayer.class);
					i.putExtra("OrderBy", DictNotesListAdapter.DictNoteListSortMode
							.getOrderBy(sortMode));
					i.putExtra("AutoPlay", true);
					i.putExtra("PrePosition", -1);
					i.putExtra("ShowDetail", contentMode);
					startActivityForResult(i, REQUEST_CODE_PLAY);
				}
			}
		});

		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changing the sort needs a new query because the database orders the rows.
				// Changing the display, below, only redraws the list.
				refreshButton(BTN_SORT_ID);
				startRequery();
				
			}

		});

		btnDisplay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				refreshButton(BTN_DISPLAY_ID);

			}
		});
		
		UIOperateController.getInstance().registerListener(
				          2, this);
		
		syncTip = findViewById(R.id.dict_sync_progress);
		syncTextTip = (TextView)findViewById(R.id.sync_tip_text);
	}

	/**
	 * Sets a button's label from the current mode. A mode value outside the handled cases leaves
	 * the label unchanged.
	 */
	private void setButton(int buttonID) {
		switch (buttonID) {
		case BTN_DISPLAY_ID: {
			switch (contentMode) {
			case 0:
				btnDisplay.setText(R.string.display_detail);
				break;
			case 1:
				btnDisplay.setText(R.string.display_word);
				break;
			default:
				break;
			}
			break;
		}
		case BTN_SORT_ID: {
			switch (sortMode) {
			case 0:
				btnSort.setText(R.string.sort_mode_time);
				break;
			case 2:
				btnSort.setText(R.string.sort_mode_spell);
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Flips the mode behind the button (sort 0 to 2 and back, display 0 to 1 and back), relabels
	 * the button and pushes the new mode to the adapter. Any other mode value is left alone.
	 */
	private void refreshButton(int buttonID) {
		
		switch (buttonID) {
		case BTN_SORT_ID: {
			switch (sortMode) {
			case 0:
			{
				sortMode = 2;
				btnSort.setText(R.string.sort_mode_spell);
				break;
			}
			case 2:
			{
				sortMode = 0;
				btnSort.setText(R.string.sort_mode_time);
				break;
			}
			default:
				break;
			}
			((DictNotesListAdapter) adapt).setSortMode(sortMode);
			break;
		}
		case BTN_DISPLAY_ID: {
			switch (contentMode) {
			case 1:
				contentMode = 0;
				btnDisplay.setText(R.string.display_detail);
				break;
			case 0:
				contentMode = 1;
				btnDisplay.setText(R.string.display_word);
				break;
			default:
				break;
			}
			((DictNotesListAdapter) adapt).setShowMode(contentMode);
			((DictNotesListAdapter) adapt).notifyDataSetChanged();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * The player returns its display mode so the list matches what was last shown. After settings,
	 * the list is redrawn and the review reminder service is adjusted: stopped if reminders are
	 * off, or started if they are on and a review plan exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PLAY: {
			if(data != null) {
				contentMode = data.getExtras().getInt("ShowDetail");
				((DictNotesListAdapter) adapt).setShowMode(contentMode);
			}
			break;
		}
		case REQUEST_CODE_SETTING: {
			adapt.notifyDataSetChanged();
			
			if (!DictApplication.getInstance().needShowNoteReviewNotify()) {
				DictReviewTaskNotifyService.stopService(this);
			} else {
				if (DictApplication.getInstance()
						.getReviewPlanDataBaseOperator().alreadyHaveReviewPlan()) {
					DictReviewTaskNotifyService.startService(this);
				}
			}

			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setButton(BTN_DISPLAY_ID);
		readAndShowSynState();
		startRequery();
		misready = true;
		statistics.increase(48);
		runtime = System.currentTimeMillis();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		isInFront = true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Rows with a negative id get no menu. Delete is disabled while mSyncing is true.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).id >= 0) {
			super.onCreateContextMenu(menu, v, menuInfo);
			getMenuInflater().inflate(R.menu.list_context_menu,
					menu);
			if (mSyncing) {
				menu.findItem(R.id.list_item_delete).setEnabled(false);
			} else {
				menu.findItem(R.id.list_item_delete).setEnabled(true);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.list_item_delete:
			// The id is stored in a field because the dialog's confirm button reads it later.
			curSelNoteID = (int) info.id;
			showDialog(DELETE_WORD_DIALOG);
			break;
		// Opens the player on the chosen note without auto-play.
		case R.id.list_item_look_up: {
			Intent i = new Intent(mainContext, DictNotesPlayer.class);
			i.putExtra("OrderBy", DictNotesListAdapter.DictNoteListSortMode
					.getOrderBy(sortMode));
			i.putExtra("AutoPlay", false);
			i.putExtra("PrePosition", (int) info.id);
			i.putExtra("ShowDetail", contentMode);
			startActivityForResult(i, REQUEST_CODE_PLAY);
			break;
		}
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notes_list_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Clear and review plan are disabled when the database reports no notes.
		int cnt = DictApplication.getInstance().getReviewPlanDataBaseOperator().getNoteCount();
		if (cnt == 0) {
			menu.findItem(R.id.clear).setEnabled(false);
			menu.findItem(R.id.plan).setEnabled(false);
		} else {
			menu.findItem(R.id.clear).setEnabled(true);
			menu.findItem(R.id.plan).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.clear: {
			showDialog(CLEAR_CONFIRM_DIALOG);
		}
			break;
		case R.id.synchronize: {

			showDialog(SYNCHRONIZE_DIALOG);
		}
			break;
        case R.id.plan: {
			DicReviewPlanManager.startActivity(this);
		}
			break;
		case R.id.setting: {
			Intent intent = new Intent();
			intent.setClass(this, DictNotePreferenceActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SETTING);
		}
			break;

		default:
			result = false;
		}

		return result;
	}
	
	/**
	 * Maps the top visible row to a note and shows that note's first letter (sort mode 0) or date
	 * (sort mode 2) in the overlay.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		int firstPosition = -1;
		
		if (adapt.getCount() > 0) {
			// negative positions mark header rows; look further down for a note
			firstPosition = adapt.getRealPosition(firstVisibleItem);
			
			// -1 and -3 retry one row down, and -2 and -4 retry two rows down. The checks run in
			// order, so one retry's result can trigger a later check. For example, -1 at row 5
			// tries row 6; if row 6 gives -2, row 7 is then tried.
			if (firstPosition == -1) {
				firstPosition = adapt.getRealPosition(firstVisibleItem + 1);
			}
			
			if (firstPosition == -2) {
				firstPosition = adapt.getRealPosition(firstVisibleItem + 2);
			}
			
			if (firstPosition == -3) {
				firstPosition = adapt.getRealPosition(firstVisibleItem + 1);
			}
			
			if (firstPosition == -4) {
				firstPosition = adapt.getRealPosition(firstVisibleItem + 2);
			}
		}
		
		// Nothing is shown before the overlay is ready, or when the list is empty and the position
		// stays -1.
		if (misready) {
			if (firstPosition != -1) {
				switch (sortMode) {
				case 0:
					showPositionInWindow(Character.valueOf(
							adapt.getFirstSpell(firstPosition)).toString());
					break;
				case 2:
					showPositionInWindow(adapt.getDate(firstPosition));
					break;
				default:
					break;
				}
			}
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Each call restarts the one-second hide timer, so the overlay stays up while scrolling
	 * continues and disappears a second after the last scroll event. Nothing is shown during a
	 * sync.
	 */
	private void showPositionInWindow(String text) {
		if (!mSyncing) {
			if (!TextUtils.isEmpty(text)) {
				mDialogText.setTextSize(30);
				mDialogText.setText(text);
			}
			showInfoWindow();
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 1000);
		}
	}
	
	/**
	 * Android calls this once per dialog ID and reuses the dialog afterwards. The login fields are
	 * refilled on each showing by onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		switch (id) {
		
		case SYNCHRONIZE_DIALOG:

			
			final View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.dialog_text_entry, null);
			// 添加可点击注册链接
			TextView view = (TextView)textEntryView.findViewById(R.id.register_link);
	        view.setMovementMethod(LinkMovementMethod.getInstance());
	        view.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", 
	        		Util.getString(R.string.register_link), 
	        		Util.getString(R.string.register_name))));
	        if(!Config.needShowRegisterLink) {
	        	view.setVisibility(View.GONE);
	        }
			
			dialog = new AlertDialog.Builder(this).setIcon(null).setTitle(
					R.string.dict_note_list_login).setView(textEntryView)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									CheckBox cbRemember = (CheckBox) textEntryView
											.findViewById(R.id.remember_login_info);
									EditText etUserid = (EditText) textEntryView
											.findViewById(R.id.userid);
									EditText etPassword = (EditText) textEntryView
											.findViewById(R.id.password);
									String rawuserid = etUserid.getText()
											.toString();
									// Spaces are stripped from the user ID and the field is
									// updated to match. For example, "ab c" becomes "abc".
									String userid = rawuserid.replaceAll(" ", "");
									if (!userid.equals(rawuserid)) {
										etUserid.setText(userid);
									}
									String password = etPassword.getText()
											.toString();
									// Freshly typed input is hashed to MD5. A password equal to
									// prePassword came from preferences already hashed.
									if (TextUtils.isEmpty(prePassword)
											|| !password.equals(prePassword)) {
										// not from shared preference so need
										// convert to md5
										password = Util
												.convertStringToMD5Format(password);
									}
									// The user ID is always stored; the hashed password is stored
									// only when "remember" is checked.
									remember_info = cbRemember.isChecked();
									SharedPreferences.Editor editor = getDictNoteSettings().edit();
									editor.putString("UserId", userid);
									if (remember_info) {
										editor.putString("Password", password);
									}
									editor.commit();
									DictNotesSyncServer syncServer = new DictNotesSyncServer(
											handler, mainContext);
									syncServer.setUseridAndpassword(userid,
											password);
									// mSyncing must be true before showSyncStateInWindow(0),
									// because that method ignores calls otherwise. The server then
									// reports back through handler.
									mSyncing = true;
									showSyncStateInWindow(0);
									syncServer.start();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case CLEAR_CONFIRM_DIALOG:
			dialog = new AlertDialog.Builder(this).setIcon(null)
					.setTitle(R.string.dict_note_list_delete_warning)
					.setMessage(R.string.dict_note_list_delete_all_notes)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((DictNotesListAdapter) adapt)
											.deleteAllNotes();
									startRequery();
									((DictDemo) getParent()).updateTabs();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case LOGOUT_DIALOG:
			dialog = new AlertDialog.Builder(this).setIcon(null)
					.setTitle(R.string.dict_note_list_delete_warning)
					.setMessage(R.string.dict_note_list_logout)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Logging out while unsynced notes remain first asks whether
									// to sync. Declining logs out anyway.
									if(DictApplication.getInstance().getReviewPlanDataBaseOperator().hasUnSyncNote()) {
										showDialog(WANNA_SYNC);
									} else {
										logOut();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case WANNA_SYNC:
			dialog = new AlertDialog.Builder(this)
					.setIcon(null)
					.setTitle(R.string.dict_note_list_delete_warning)
					.setMessage(R.string.dict_note_list_need_sync)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									showDialog(SYNCHRONIZE_DIALOG);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									logOut();
								}
							}).create();
			break;
		case DELETE_WORD_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setIcon(null)
					.setTitle(R.string.dict_note_list_delete_warning)
					.setMessage(R.string.dict_note_list_delete_one_note)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								// Deletes the note stored in curSelNoteID, requeries the list and
								// asks the parent to refresh its tabs.
								public void onClick(DialogInterface dialog,
										int which) {
									((DictNotesListAdapter) adapt)
											.deleteNote(curSelNoteID);
									startRequery();
									((DictDemo) getParent()).updateTabs();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case DLG_SYNC_SUCCESSED:
			dialog = new AlertDialog.Builder(this)
			.setIcon(null)
			.setTitle("通知")
			.setMessage(R.string.dict_note_list_sync_success)
			.setPositiveButton(R.string.confirm, null).create();
            break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	
	/**
	 * Clears and persists the user, then rereads it through findAndSetPreviousUser. This makes the
	 * label, adapter and database follow the cleared user before the list is requeried.
	 */
	private void logOut() {
		preUser = null;
		savePreviousUser();
		findAndSetPreviousUser();
		startRequery();
	}
	
	/**
	 * Acts only while mSyncing is true; otherwise it just hides the overlay. State 0 marks the app
	 * as syncing and shows the tip, and state 1 changes the tip's text. State 2 ends the sync: it
	 * clears both flags, saves preferences (including synState 2) and hides the tip.
	 */
	private void showSyncStateInWindow(int state) {
		if (mSyncing) {
			switch (state) {
			case 0:
				DictApplication.getInstance().setIsSync(true);
				synState = 0;
				
				syncTextTip.setText(R.string.dict_note_list_login_msg);
				syncTip.setVisibility(View.VISIBLE);
				break;
			case 1:
				synState = 1;
				syncTextTip.setText(R.string.dict_note_list_syncing_msg);
				break;
			case 2:
				DictApplication.getInstance().setIsSync(false);
				mSyncing = false;
				synState = 2;
				savePreference();
				if(pdSync != null && this != null && !this.isFinishing()) {
					pdSync.dismiss();
				}
				syncTip.setVisibility(View.GONE);
				break;
			default:
				break;

			}
		} else {
			removeWindow();
		}
	}

	/**
	 * Refills the login dialog each time it opens with the saved user ID. The saved hashed
	 * password is filled in only when remember_info is set. Focus goes to the user ID when a
	 * password was filled, otherwise to the password.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case SYNCHRONIZE_DIALOG:
			CheckBox cbRemember = (CheckBox) dialog
					.findViewById(R.id.remember_login_info);
			String userid = getDictNoteSettings().getString("UserId",
					null);
			String password = getDictNoteSettings().getString("Password",
					null);
			EditText etUserid = (EditText) dialog.findViewById(R.id.userid);
			EditText etPassword = (EditText) dialog
					.findViewById(R.id.password);
			if (!TextUtils.isEmpty(userid)) {

				etUserid.setText(userid);

			} else {
				etUserid.setText("");

			}
			if (remember_info) {
				if (!TextUtils.isEmpty(password)) {

					etPassword.setText(password);

					prePassword = password;
					etUserid.requestFocus();
				} else {
					etPassword.setText("");
					etPassword.requestFocus();
				}
				cbRemember.setChecked(true);
			} else {

				etPassword.setText("");
			}
			etPassword.setSelectAllOnFocus(true);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	private void runHandler() {

		// Results from DictNotesSyncServer arrive here on the thread that created the handler.
		// Code 1 means a bad login and clears the stored password, 2 means failure, 4 means logged
		// in and now syncing, and 6 means done, with arg1 equal to 1 for success.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					Toast.makeText(DictNotesListActivity.this,
							R.string.dict_note_list_login_error,
							Toast.LENGTH_SHORT).show();
					getDictNoteSettings().edit().putString(
							"Password", "").commit();
					finishSync();
					break;
				case 2:
					Toast.makeText(DictNotesListActivity.this,
							R.string.dict_note_list_sync_failed,
							Toast.LENGTH_SHORT).show();
					finishSync();
					break;
				case 4: {
					showSyncStateInWindow(1);
					Toast.makeText(DictNotesListActivity.this,
							R.string.dict_note_list_login_success,
							Toast.LENGTH_SHORT).show();
					String username = msg.getData().getString("username");
					// The raw name is applied first; savePreviousUser then normalizes it, applies
					// it again and stores it.
					findAndSetPreviousUser(username);
					savePreviousUser(username);
					break;
				}
				case 6:
					if (msg.arg1 == 1) {
						Toast.makeText(DictNotesListActivity.this,
								R.string.dict_note_list_sync_success,
								Toast.LENGTH_SHORT).show();
						
						String username = msg.getData().getString("username");
						findAndSetPreviousUser(username);
						savePreviousUser(username);
						// The success dialog is shown only while the activity is in front, between
						// onResume and onPause.
						if (isInFront) {
						showDialog(DLG_SYNC_SUCCESSED);
						}
						if (DictApplication.getInstance().needShowNoteReviewNotify()
								&& DictApplication.getInstance()
										.getReviewPlanDataBaseOperator().alreadyHaveReviewPlan()) {
							DictReviewTaskNotifyService.startService(mainContext);
						} else {
							DictReviewTaskNotifyService.stopService(mainContext);
						}
					} else {
						Toast.makeText(DictNotesListActivity.this,
								R.string.dict_note_list_sync_failed,
								Toast.LENGTH_SHORT).show();
					}
					finishSync();
					break;
				// Enables the buttons according to whether any rows exist, and clears
				// buttonDisabled so the data-set observer manages the buttons again.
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
				default:
					break;

				}
			}

		};

	}

	/**
	 * Shared ending for every sync outcome. State 2 is applied after the requery and tag update;
	 * it takes effect only because mSyncing is still true at this point.
	 */
	private void finishSync() {
		startRequery();
		DictApplication.getInstance()
		.getReviewPlanDataBaseOperator()
        .updateTags();
		showSyncStateInWindow(2);
		((DictDemo) getParent()).updateTabs();
	}

	/**
	 * getRealPosition maps list rows to notes. Rows giving -3 or -4 go to the base class, and a -2
	 * row opens the review player after two statistics counters. Any other value opens the notes
	 * player at that position.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (adapt.getCount() > 0) {
			int realposition = adapt.getRealPosition(position);
			switch (realposition) {
			case -4:
				super.onListItemClick(l, v, position, id);
				break;
				
			case -3:
				super.onListItemClick(l, v, position, id);
				break;
			case -2:
			{
				DictStatistics.getInstance().increase(52);
				DictStatistics.getInstance().increase(50);
				DictReviewPlayer.startActivity(this);
				
				break;
			}
			default: {
				Intent i = new Intent(mainContext, DictNotesPlayer.class);
				i
						.putExtra("OrderBy", DictNotesListAdapter.DictNoteListSortMode
								.getOrderBy(sortMode));
				i.putExtra("AutoPlay", false);
				i.putExtra("PrePosition", realposition);
				i.putExtra("ShowDetail", contentMode);
				startActivityForResult(i, REQUEST_CODE_PLAY);
			}

				break;

			}
			
		}
	}

	/**
	 * Defaults when nothing is saved: sort 0, display 0, no section separator, don't remember
	 * login.
	 */
	private void readPreference() {

		sortMode = getDictNoteSettings().getInt("PsortMode",
				0);
		contentMode = getDictNoteSettings().getInt("PcontentMode",
				0);
		showSectionSeparator = getDictNoteSettings().getBoolean(
				"PshowSectionSeparator", false);
		remember_info = getDictNoteSettings().getBoolean(
				"RememberInfo", false);
	}

	/**
	 * A saved state of 0 only updates the progress dialog's text. Other states go to
	 * showSyncStateInWindow, which hides the overlay when no sync is running.
	 */
	private void readAndShowSynState() {
		synState = getDictNoteSettings().getInt("synState", 2);
		if (synState == 0) {
			if (pdSync != null) {
				pdSync.setMessage(Util.getString(R.string.dict_note_list_login_msg));
			}
		}
		else {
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
		editor.commit();
	}

	@Override
	protected int getlayoutID() {
		return R.layout.dict_notes_list;
	}

	@Override
	protected int getQueryToken() {
		return 2;
	}

	/**
	 * Sets the sort mode and user on the database operator before starting the base class's query,
	 * so the new rows use both.
	 */
	private void startRequery() {
		getListView().clearTextFilter();
		DictApplication.getInstance()
        .getReviewPlanDataBaseOperator().setOrderByMode(sortMode);
		DictApplication.getInstance()
        .getReviewPlanDataBaseOperator().setUser(preUser);
		beginQueryAllNote();
	}

	

	
	/**
	 * Posted with a delay by showPositionInWindow to hide the overlay.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}
	
	/**
	 * mShowing tracks the overlay's visibility, so show and hide touch the view only when it
	 * changes. mSyncing is true from login confirmation until state 2, and isInFront is true
	 * between onResume and onPause.
	 */
	private boolean mShowing = false;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private Handler mHandler = new Handler();
	private boolean mSyncing = false;
	private boolean isInFront = false;
	
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	private void showInfoWindow() {
		if (!mShowing) {
			mShowing = true;
			mDialogText.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Removes the overlay added in initialControls and clears misready so later scroll callbacks
	 * leave it alone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(mDialogText);
		misready = false;
		DictActivityManager.getInstance().popActivity(this);
	}
	/**
	 * Hides the overlay, stops scroll updates, saves the modes and sync state, and records the
	 * milliseconds spent in front since onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		removeWindow();
		misready = false;
		savePreference();
		int time = (int)(System.currentTimeMillis() - runtime);
		statistics.increase(49, time);
		isInFront = false;
	}

	/**
	 * All of this screen's preferences live in one file opened with mode 0, which is private mode.
	 */
	private SharedPreferences getDictNoteSettings() {
		return getSharedPreferences("DictNotesListPRE", 0);
	}

}
