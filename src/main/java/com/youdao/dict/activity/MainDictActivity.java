/*
 * Main dictionary screen built on QueryDictBaseActivity. It sets the layout before the base
 * onCreate runs, then wires a DictEventHandler into queryHandler and binds a history navigation
 * bar to resultBox. Query results reach gotRenderEvent by event code: 1 carries a local entry, 2
 * local suggestions and 3 a web entry. They update the result view, the note controller and the
 * note and pronounce buttons. The options menu toggles the current word in the notebook, opens
 * query history or copies text. The offline dictionary is loaded on the first resume only.
 */
package com.youdao.dict.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.youdao.controls.QuickNavigationController;
import com.youdao.controls.QuickNavigationControls;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.RunTimeStatHelper;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictWebView;

public class MainDictActivity extends QueryDictBaseActivity {

	private OfflineDictEventHandler bigDictHandler;
	private OfflineDictManager offlineDictController;
	private boolean isOfflineDictLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is passed to the base class before its onCreate runs.
		setLayoutResID(R.layout.main_dict);
		super.onCreate(savedInstanceState);
		initializeControls();
		bigDictHandler = this.new OfflineDictEventHandler();
		offlineDictController = OfflineDictManager.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		RunTimeStatHelper.log("main dict resume");
		RunTimeStatHelper.start();

		// A restored page is kept; otherwise the index page is shown.
		if (!resultBox.pageRestored())
			resultBox.showIndex();

		DictApplication.getInstance().tryToUploadStatistic(this);
		dictNoteCtrlBtn.notifyBtnStateChange();

		// The flag limits the offline dictionary load to the first resume of this instance, not
		// every return to the screen.
		if (!isOfflineDictLoaded) {
			offlineDictController.asyncLoadDict(bigDictHandler);
			isOfflineDictLoaded = true;
		}

		RunTimeStatHelper.end("main dict resume");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.AddToNote:
			// Adds the word if it is absent; otherwise removes it, with a toast only when removal
			// reports success. The note button is refreshed either way.
			if (!notesController.inNotes()) {
				notesController.addToNote();
				Toast.makeText(getApplicationContext(),
						R.string.add_to_note_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (notesController.removeFromNote()) {
					Toast.makeText(getApplicationContext(),
							R.string.delete_from_note_success,
							Toast.LENGTH_SHORT).show();
				}
			}
			dictNoteCtrlBtn.notifyBtnStateChange();
			break;
		case R.id.LookupHistory:
			QueryWordsHistory.getInstance().showHistoryDialog(this,
					new QueryWordsHistory.HistoryPickCallback() {

						@Override
						public void pickHistory(String words) {
							// A picked history entry is queried with false, the same call the
							// navigation bar makes.
							setAndQueryWord(words, false);
						}
					});
			break;
		case R.id.SelectText:
			resultBox.copyTextFromWebView();
			break;
		default:
			// Items not handled here go to the base class, and its return value is passed on.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The last user stored under "preUser" in DictNotesListPRE is given to notesController
		// each time the menu is prepared, before any of its checks run.
		SharedPreferences settings = getSharedPreferences("DictNotesListPRE",
				MODE_PRIVATE);
		notesController.setLoginUser(settings.getString("preUser", null));
		MenuItem addOrDelete = menu.findItem(R.id.AddToNote);

		// Disabled when there is no current word or a sync is running. Otherwise it is enabled
		// only when enableAddToNotes allows it, titled and drawn as delete if the word is already
		// a note.
		if (!notesController.hasWord() || DictApplication.getInstance().isSync()) {
			addOrDelete.setEnabled(false);
		} else {
			if (notesController.enableAddToNotes()) {
				if (notesController.inNotes()) {
					addOrDelete.setEnabled(true);
					addOrDelete.setTitle(R.string.delete_from_note);
					addOrDelete.setIcon(R.drawable.remove_from_note_menu);
				} else {
					addOrDelete.setEnabled(true);
					addOrDelete.setTitle(R.string.add_to_note);
					addOrDelete.setIcon(R.drawable.add_to_note_menu);
				}
			} else {
				addOrDelete.setEnabled(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater infalter = getMenuInflater();
		infalter.inflate(R.menu.main_dict_menu, menu);

		if (DictSetting.hideNotesBook) {
			menu.findItem(R.id.AddToNote).setVisible(false);
		}

		// Select-text is hidden when SdkVersionUtils reports a version newer than 13.
		if (SdkVersionUtils.isNewerThanV13()) {
			menu.findItem(R.id.SelectText).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only query results are acted on. Offline HTML loads into resultBox with the asset folder as
	 * base URL, so relative references resolve to bundled files.
	 */
	private class OfflineDictEventHandler implements OfflineDictManager.BigDictEventHandler {

		@Override
		public void endDeleteDict(int event, String dict) {
		}

		@Override
		public void beforeLoadDict(int event) { 
		}

		@Override
		public void endLoadDict(int event) {
		}

		@Override
		public void beforeQuery(int event) {
		}

		@Override
		public void endQuery(int event) {
		}

		@Override
		public void getQueryResult(String result, int event) {
			resultBox.loadDataWithBaseURL("file:///android_asset/", result,
					"text/html", "utf-8", "null");
		}

	}

	public class DictEventHandler implements WebDictQueryServer.QueryEventHandler {
		private DictWebView view;

		public DictEventHandler(DictWebView view) {
			this.view = view;
		}

		@Override
		public void beforeLoading(int event) {
			// Events 1 and 3 both show the loading view and clear suggestions; other events change
			// nothing here.
			switch (event) {
			case 1:
				view.showStartLoadingForDict();
				clearSuggets();
				break;
			case 3:
				view.showStartLoadingForDict();
				clearSuggets();
				break;
			}
		}

		@Override
		public void endLoading(int event) {
			// Only event 3 cancels the loading view when it ends.
			switch (event) {
			case 3:
				view.showCancelLoading();
				break;

			}
		}

		@Override
		public void gotRenderEvent(int event, Object result) {
			switch (event) {
			case 1: { // 本地词典结果
				// A local result is applied only while getQuery is non-empty; a null result clears
				// the word held for notes.
				if (!TextUtils.isEmpty(getQuery())) {
					if (result != null) {
						YDLocalDictEntity entity = (YDLocalDictEntity) result;
						view.showLocalDict(entity);
						notesController.setWordToNote(entity.word);

						// The control buttons are shown only for a non-empty entry.
						if (!entity.isEmpty()) {
							btnControl.setVisibility(View.VISIBLE);
						} else {
							btnControl.setVisibility(View.GONE);
						}
					} else {
						notesController.clearWordToNote();
					}
					dictNoteCtrlBtn.notifyBtnStateChange();
					doPronunceBtn.notifyBtnStateChange();
				}
			}
				break;
			case 2: // 本地联想词
				showLocalSuggest((String[]) result);
				break;
			case 3: // 网络词典结果
				// A null web result is treated as a failed connection: the user is told, the same
				// query is run locally, and the note word is cleared.
				if (result == null) {
					view.notifyConnectFailed();
					queryInLocal(getQuery());
					notesController.clearWordToNote();
				} else {
					YDDict.YDWebDictEntity entity = (YDDict.YDWebDictEntity) result;
					view.showAndBufferWebDict(entity,
							QueryWordsHistory.getInstance());
					notesController
							.setWordAndTranToNote(entity.input, entity.result);
					
					// Hides the control buttons when the web result text contains the
					// dict_sorry_msg string.
					if( entity.result.contains( Util.getString( R.string.dict_sorry_msg ) ) ){
						btnControl.setVisibility( View.GONE ) ;
					}
					else{
						btnControl.setVisibility( View.VISIBLE ) ;
					}
				}
				dictNoteCtrlBtn.notifyBtnStateChange();
				doPronunceBtn.notifyBtnStateChange();
				break;
			}

		}

		/**
		 * Refills the adapter from the array, stopping at the first null element; a null array
		 * leaves it empty. Example: [a, b, null, c] adds only a and b.
		 */
		protected void showLocalSuggest(String[] result) {
			suggestAdapter.clear();

			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					if (result[i] == null)
						break;
					suggestAdapter.add(result[i]);
				}
			}
		}
	}

	private void initializeControls() {
		queryHandler = new DictEventHandler(resultBox);

		// Prev and next move through QueryWordsHistory and query the word they land on; whether
		// each is enabled comes from the history position.
		QuickNavigationController navigationControl = new QuickNavigationController(
				(QuickNavigationControls) findViewById(R.id.DictNavigationBar)) {

			@Override
			protected void doMovePrev() {
				setAndQueryWord(QueryWordsHistory.getInstance().movePrevious(),
						false);
			}

			@Override
			protected void doMoveNext() {
				setAndQueryWord(QueryWordsHistory.getInstance().moveNext(),
						false);
			}

			@Override
			protected boolean enableMovePrev() {
				return QueryWordsHistory.getInstance().enableMovePrevious();
			}

			@Override
			protected boolean enableMoveNext() {
				return QueryWordsHistory.getInstance().enableMoveNext();
			}
		};

		navigationControl.bindTo(resultBox);
	}
}
