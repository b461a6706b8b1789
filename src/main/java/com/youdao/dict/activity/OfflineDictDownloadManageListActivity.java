/*
 * Activity that lists the offline dictionaries that can be downloaded, shows the download state of
 * each one, and lets the user start, pause, resume, cancel and delete them. On first resume a
 * background task fetches the list from the server, falling back to a bundled asset. Each entry's
 * stored status is then checked against the provider database and the files on disk. Two parallel
 * structures share the same indices: the static parsed entities in xmlItems, and the per-row view
 * models in items, which initItems rebuilds. DownloadManager runs the downloads and reports back
 * through EventHandler, which updates both structures by index and refreshes the adapter.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.User;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.NewStatus;
import com.youdao.dict.profile.Profile;
import com.youdao.dict.profile.ProfileEntry;
import com.youdao.dict.queryserver.offline.DictOfflineDictProvider;
import com.youdao.dict.queryserver.offline.DownloadManager;
import com.youdao.dict.queryserver.offline.DownloadOfflineDictThread;
import com.youdao.dict.queryserver.offline.OfflineDict;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.queryserver.offline.OnlineDictXmlHandler;
import com.youdao.dict.queryserver.offline.OnlineDictXmlHandler.YDOnlineDictEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.UpdatableAssetsManager;
import com.youdao.dict.widget.DictToast;
import com.youdao.localtransengine.TransEngine;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.wordbook.widget.CheckImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OfflineDictDownloadManageListActivity extends
		DictToolBarActivity implements OfflineDictManager.BigDictEventHandler {

	/**
	 * View holder for one list row; newView stores it as the row's untagged tag and bindView reads
	 * it back on every bind.
	 */
	public static class DownloadListViewItem {
		public TextView txtDictName;
		public TextView txtDictDetail;
		public TextView txtDictSize;
		public TextView txtDictMiss;
		public View detailContainer;
		public TextView txtDownProgress;
		public View progressContainer;
		public CheckImageView pauseDownload;
		public ImageView cancelDownload;
		public ImageView startDownload;
		public ImageView downloadDone;
	}

	/**
	 * Created at the end of onCreate, before onResume can start GetDictListTask; receives that
	 * task's messages so initItems runs on the main thread.
	 */
	private Handler handler;
	/**
	 * Static, so the parsed list outlives a single activity instance; onResume reuses it when
	 * non-empty instead of fetching again. Index i is list position i, matches items[i] and is the
	 * index DownloadManager reports back.
	 */
	private static ArrayList<OnlineDictXmlHandler.YDOnlineDictEntity> xmlItems;
	/**
	 * Both list tokens lead to initItems; the failed token is sent after the local fallback has
	 * been tried.
	 */
	private static final int GET_LIST_SUCCESS_TOKEN = 10;
	private static final int GET_LIST_FAILED_TOKEN = 11;
	/**
	 * Request code for LoginActivity; onActivityResult resumes the download for
	 * positionBeforeLogin when it comes back.
	 */
	private static final int LOGIN_REQUEST = 0x1000;

	/**
	 * Intent extra holding a dictionary id whose download dialog should open automatically;
	 * onPause removes it so the dialog is offered only once.
	 */
	public static final String DOWNLOAD_DICT = "on_open_download_dict";
	public static final String GOTO_OFFLINE_KEY = "goto_offline";

	/**
	 * View model for one row; status takes the STATUS values below. PAUSING and DELETING are shown
	 * while an async pause or delete is pending, until the matching EventHandler callback replaces
	 * them.
	 */
	static public class DownloadItem {
		public static final int STATUS_NONE = 0;
		public static final int STATUS_DOWN_LOADING = 1;
		public static final int STATUS_PAUSE = 2;
		public static final int STATUS_COMPLETE = 3;
		public static final int STATUS_PAUSING = 4;
		public static final int STATUS_DELETING = 5;

		public String dictDetial;
		public String dictName;
		public String dictSize;
		/**
		 * Percentage shown as "N%" while downloading, computed in initItems or pushed by
		 * progressIncrease.
		 */
		public int downProgress;
		public int status;

		@Override
		public String toString() {
			return "dictName = " + dictName + " status = " + status
					+ " dictDetial = " + dictDetial + " dictSize = " + dictSize
					+ " downProgress = " + downProgress;
		}
	}

	/**
	 * Both listeners are created once and shared by every row; each clickable view carries its row
	 * index under the R.id.position tag, set in bindView.
	 */
	private class BigDictDownloadListAdaptor extends BaseAdapter {
		private WeakReference<OfflineDictDownloadManageListActivity> mRef;
		private View.OnClickListener mOnClickListener;
		private View.OnLongClickListener mOnLongClickListener;

		public BigDictDownloadListAdaptor(OfflineDictDownloadManageListActivity ct) {
			mRef = new WeakReference<OfflineDictDownloadManageListActivity>(ct);
			mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OfflineDictDownloadManageListActivity activity = mRef.get();
					if (activity == null) {
						return;
					}

					// Views without an Integer position tag are ignored.
					final Object tag = v.getTag(R.id.position);

					if (!(tag instanceof Integer)) {
						return;
					}

					final int pos = (Integer) tag;

					switch (v.getId()) {
					case R.id.pause_download:
						boolean isToDownload = false;

						// An unchecked button at click time leads to pauseDownload and a checked
						// one to checkContinueDownload; bindView sets it checked for downloading
						// rows and unchecked for paused rows.
						if (!((CheckImageView) v).isChecked()) {
							isToDownload = true;
						} else {
							isToDownload = false;
						}

						if (isToDownload) {
							pauseDownload(pos);
						} else {
							checkContinueDownload(pos);
						}

						break;

					case R.id.cancel_download:
						activity.cancelDownload(pos);
						break;

					case R.id.start_download:
						// A null message makes checkLoginAndDownload use the default confirm text.
						activity.showDownloadDialog(null, pos);
						break;

					default:
						break;
					}
				}
			};

			mOnLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					OfflineDictDownloadManageListActivity activity = mRef
							.get();
					final Object tag = v.getTag(R.id.position);

					// The long-click event is consumed in every case, including when the activity
					// is gone or the tag is missing.
					if (activity == null || !(tag instanceof Integer)) {
						return true;
					}

					final int pos = (Integer) tag;

					// down_status 2 means the dictionary is fully downloaded
					if (xmlItems.get(pos).down_status == 2) {
						showDeleteDialog(pos);
					}

					return true;
				}
			};
		}

		@Override
		public int getCount() {
			// Zero rows until initItems has built items, so the list stays empty while loading.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = mRef.get();

			if (context == null) {
				return null;
			}

			View v;
			// A recycled view without a holder tag is not reused; the keyed R.id.position tag does
			// not count here because getTag() reads only the untagged slot.
			if (convertView == null || convertView.getTag() == null) {
				v = newView(context, parent);
			} else {
				v = convertView;
			}
			bindView(v, position);
			return v;
		}

		private View newView(Context ct, ViewGroup parent) {
			View v = LayoutInflater.from(ct).inflate(
					R.layout.dict_offline_down_manager_list_item, null, false);
			DownloadListViewItem cache = new DownloadListViewItem();
			cache.txtDictName = (TextView) v.findViewById(R.id.dict_name);
			cache.txtDictDetail = (TextView) v.findViewById(R.id.dict_detail);
			cache.txtDictSize = (TextView) v.findViewById(R.id.dict_size);
			cache.detailContainer = v.findViewById(R.id.detail_container);
			cache.txtDownProgress = (TextView) v
					.findViewById(R.id.down_progress);
			cache.progressContainer = v.findViewById(R.id.progress_container);
			cache.txtDictMiss = (TextView) v.findViewById(R.id.dict_miss_text);
			cache.pauseDownload = (CheckImageView) v
					.findViewById(R.id.pause_download);
			cache.cancelDownload = (ImageView) v
					.findViewById(R.id.cancel_download);
			cache.startDownload = (ImageView) v
					.findViewById(R.id.start_download);
			cache.downloadDone = (ImageView) v
					.findViewById(R.id.dict_download_done);

			v.setTag(cache);

			return v;
		}

		@SuppressWarnings("deprecation")
		private void bindView(View v, int position) {
			// Profile set of dictionary names; downloadFinish adds a name on success and the
			// delete dialog removes it.
			DownloadListViewItem cache = (DownloadListViewItem) v.getTag();
			DownloadItem item = items[position];
			ProfileEntry entry = Profile.getEntry(ProfileEntry.class);
			// A name present here while the row status is NONE means the dictionary was downloaded
			// before but its record is gone; the miss text then replaces the detail text.
			boolean hasItem = entry.downloadedOfflineDicts
					.contains(item.dictName);

			// Reset on every bind because rows are recycled; only the NONE branch with hasItem
			// shows it again.
			cache.txtDictMiss.setVisibility(View.GONE);
			cache.cancelDownload.setTag(R.id.position, position);
			cache.pauseDownload.setTag(R.id.position, position);
			cache.startDownload.setTag(R.id.position, position);

			cache.startDownload.setOnClickListener(mOnClickListener);
			cache.pauseDownload.setOnClickListener(mOnClickListener);
			cache.cancelDownload.setOnClickListener(mOnClickListener);

			v.setOnLongClickListener(mOnLongClickListener);
			// The row itself carries the position too, for the long-click delete handler.
			v.setTag(R.id.position, position);

			// 没有下载
			if (item.status == DownloadItem.STATUS_NONE) {
				cache.startDownload.setVisibility(View.VISIBLE);
				cache.pauseDownload.setVisibility(View.GONE);
				cache.cancelDownload.setVisibility(View.GONE);
				cache.progressContainer.setVisibility(View.GONE);
				cache.downloadDone.setVisibility(View.GONE);
				if (hasItem) {
					cache.txtDictMiss.setVisibility(View.VISIBLE);
					cache.detailContainer.setVisibility(View.GONE);
				} else {
					cache.detailContainer.setVisibility(View.VISIBLE);
				}

				// 下载中
			} else if (item.status == DownloadItem.STATUS_DOWN_LOADING) {
				// Checked marks the downloading state that the pause button's click handler tests.
				cache.pauseDownload.setChecked(true);

				cache.startDownload.setVisibility(View.GONE);
				cache.pauseDownload.setVisibility(View.VISIBLE);
				cache.cancelDownload.setVisibility(View.VISIBLE);
				cache.progressContainer.setVisibility(View.VISIBLE);
				cache.detailContainer.setVisibility(View.GONE);
				cache.downloadDone.setVisibility(View.GONE);

				cache.txtDownProgress.setVisibility(View.VISIBLE);
				cache.txtDownProgress.setText(item.downProgress + "%");

				// 下载完成
			} else if (item.status == DownloadItem.STATUS_COMPLETE) {
				cache.startDownload.setVisibility(View.GONE);
				cache.pauseDownload.setVisibility(View.GONE);
				cache.cancelDownload.setVisibility(View.GONE);
				cache.progressContainer.setVisibility(View.GONE);
				cache.detailContainer.setVisibility(View.VISIBLE);
				cache.downloadDone.setVisibility(View.VISIBLE);

				cache.txtDownProgress.setVisibility(View.GONE);
				cache.txtDownProgress.setText(item.downProgress + "%");
				cache.txtDownProgress.setVisibility(View.GONE);

				// 已经查看过的去掉NEW标记
				NewStatus.getInstance().setVisited(
						OfflineDictDownloadManageListActivity.class,
						String.valueOf(xmlItems.get(position).id));
				// One specific entry id also clears the down_manager marker shown under
				// DictPreferenceActivity.
				if (xmlItems.get(position).id == 19) {
					NewStatus.getInstance().setVisited(
							DictPreferenceActivity.class, "down_manager");
				}
			} else if (item.status == DownloadItem.STATUS_PAUSE) {
				cache.startDownload.setVisibility(View.GONE);
				cache.pauseDownload.setVisibility(View.VISIBLE);
				cache.pauseDownload.setChecked(false);
				cache.cancelDownload.setVisibility(View.VISIBLE);
				cache.progressContainer.setVisibility(View.GONE);
				cache.detailContainer.setVisibility(View.VISIBLE);
				cache.downloadDone.setVisibility(View.GONE);

				cache.txtDownProgress.setVisibility(View.GONE);
				cache.txtDownProgress.setText(item.downProgress + "%");
				cache.txtDownProgress.setVisibility(View.GONE);
			} else if (item.status == DownloadItem.STATUS_PAUSING
					|| item.status == DownloadItem.STATUS_DELETING) {
				cache.startDownload.setVisibility(View.GONE);
				cache.pauseDownload.setVisibility(View.GONE);
				cache.cancelDownload.setVisibility(View.GONE);
				cache.progressContainer.setVisibility(View.GONE);
				cache.detailContainer.setVisibility(View.VISIBLE);
				cache.downloadDone.setVisibility(View.GONE);
			}

			cache.txtDictDetail.setText(item.dictDetial);
			cache.txtDictName.setText(item.dictName);
			cache.txtDictSize.setText(item.dictSize);

			// Reads xmlItems with the same position as items, which relies on both having been
			// built from the same list in initItems.
			OnlineDictXmlHandler.YDOnlineDictEntity dict = xmlItems
					.get(position);
			if (dict != null) {
				// Shows or hides the NEW badge on the name view, depending on whether this entry
				// id has been marked visited.
				NewStatus.getInstance().checkVisited(cache.txtDictName,
						OfflineDictDownloadManageListActivity.class,
						String.valueOf(dict.id));
			}
		}

	}

	/**
	 * Guards onDestroy so its teardown, including super.onDestroy, runs at most once.
	 */
	private boolean isFinish = false;
	private DownloadItem[] items = null;
	private BigDictDownloadListAdaptor adapter = null;
	/**
	 * DownloadManager singleton; initItems registers callback with activityJoin and onPause calls
	 * activityLeave.
	 */
	private DownloadManager control = null;
	private EventHandler callback = null;
	private static final int DLG_MODE_PAUSE = 0;
	@SuppressWarnings("unused")
	private static final int DLG_MODE_DELETE = 1;
	private static final int DLG_BEGIN_DOWNLOAD = 0;
	private static final int DLG_FINISH_DOWNLOAD = 1;
	private static final int DLG_WAITING = 2;
	private static final int DLG_WAITING_DELETE = 3;
	private static final int DLG_THERE_IS_WORK = 4;
	private static final int DLG_EXIT_TIP = 5;
	private static final int DLG_MD5_CHECK_FAILED = 6;

	/**
	 * Selects which waiting dialog showWait and hideWait use.
	 */
	private int dlgMode = DLG_MODE_PAUSE;
	/**
	 * Side output of queryDictStatusInDatabase: reset to 0 on each call, and set to the temp file
	 * length for a partial download; callers read it right after the call.
	 */
	private int downloadPosition = -1;
	private GetDictListTask getlistTask;
	/**
	 * Applies the current network's APN settings to the HTTP client used by getDictListFromServer.
	 */
	private HttpClientUtils.HttpApnSetting apnSetting;
	private int positionBeforeLogin;
	/**
	 * Milliseconds, used for both the connection timeout and the socket timeout.
	 */
	public static final int TIME_OUT = 30000;

	public static void startActivity(Context ct) {
		Intent intent = new Intent(ct,
				OfflineDictDownloadManageListActivity.class);
		ct.startActivity(intent);
	}

	/**
	 * Opens the list with a dictionary id to offer; NEW_TASK lets a non-activity context start it.
	 * Returns false only when context is null.
	 */
	public static boolean tryPopDownloadDialog(Context context, int offlineDict) {
		if (context == null) {
			return false;
		}
		Intent intent = new Intent(context,
				OfflineDictDownloadManageListActivity.class);
		intent.putExtra(DOWNLOAD_DICT, offlineDict);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * The query and load callbacks of BigDictEventHandler need no action here; only endDeleteDict
	 * reacts.
	 */
	@Override
	public void beforeQuery(int status) {
	}

	@Override
	public void endQuery(int status) {
	}

	@Override
	public void getQueryResult(String query, int status) {
	}

	@Override
	public void beforeLoadDict(int status) {
	}

	@Override
	public void endLoadDict(int status, String result) {
	}

	@Override
	public void endDeleteDict(int status, String result) {

		// Called when a delete started from showDeleteDialog finishes, because that call passes
		// this activity as the handler; any result other than "success" shows nothing.
		if ("success".equals(result)) {
			Toast.makeText(OfflineDictDownloadManageListActivity.this,
					R.string.delete_dict_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.dict_offline_download_manager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before super.onCreate sets up the
		// content view.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		DictActivityManager.getInstance().onCreate(this);
		apnSetting = new HttpClientUtils.HttpApnSetting(
				DictApplication.getInstance().getApplicationContext());
		setTitle(R.string.enlarge_offline_library);

		// When the download directories cannot be created, the exit tip is shown; confirming it
		// finishes the activity.
		if (!checkDir()) {
			showDialog(DLG_EXIT_TIP);
		}

		showLoadingView();

		ListView listview = (ListView) findViewById(R.id.list);
		adapter = new BigDictDownloadListAdaptor(this);
		listview.setAdapter(adapter);

		control = DownloadManager.getInstance();
		callback = new EventHandler();

		initControls();
		setSupportProgressBarIndeterminateVisibility(true);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GET_LIST_SUCCESS_TOKEN) {
					initItems();
				} else if (msg.what == GET_LIST_FAILED_TOKEN) {
					initItems();
				}

				super.handleMessage(msg);
			}
		};

	}

	@Override
	protected void onDestroy() {
		if (!isFinish) {
			isFinish = true;
			DictActivityManager.getInstance().onDestroy(this);
			InjectBottomAd.destroy(this);
			super.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		InjectBottomAd.refreshBottomAD(this);
		// An empty or missing list is fetched in the background. Otherwise each entry's status is
		// reread from the database, because downloads may have changed while the activity was
		// away. isStart is cleared here, and initItems sets it again for entries the manager is
		// still downloading.
		if (xmlItems == null || xmlItems.size() == 0) {
			getlistTask = new GetDictListTask();
			getlistTask.execute(new Object[] { null });
		} else {
			setSupportProgressBarIndeterminateVisibility(true);

			for (int i = 0; i < xmlItems.size(); i++) {
				YDOnlineDictEntity item = xmlItems.get(i);
				int status = queryDictStatusInDatabase(item.id);

				// -1 means there is no record, or a stale record was just scheduled for deletion,
				// so the entry reverts to not downloaded.
				if (status != -1) {
					item.down_status = status;
					// downloadPosition was set by the queryDictStatusInDatabase call just above.
					item.down_position = downloadPosition;
				} else {
					item.down_status = 0;
					item.down_position = 0;
				}

				item.isStart = false;
			}

			initItems();
			// With no task running, the automatic dialog is offered here; on the fetch path
			// GetDictListTask.onPostExecute does it instead.
			openDownloadDialog();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		InjectBottomAd.cacheAD(this);
		// Detaches from the manager while hidden; initItems joins again on the next resume.
		control.activityLeave(null);
		if (getIntent() != null) {
			getIntent().removeExtra(DOWNLOAD_DICT);
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Any entry with isStart set counts as running work, and the user must confirm before
		// leaving.
		boolean isWorking = false;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				YDOnlineDictEntity item = xmlItems.get(i);
				if (item.isStart) {
					isWorking = true;
					break;
				}
			}
		}
		if (isWorking) {
			showDialog(DLG_THERE_IS_WORK);
		} else {
			finishActivity();
		}

	}

	private void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is routed to onBackPressed so the confirmation applies;
		// auto-repeat events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initControls() {
	}

	/**
	 * The row shows DELETING until downloadTaskDeleted resets it to NONE with zero progress.
	 */
	private void cancelDownload(int pos) {
		YDOnlineDictEntity item = xmlItems.get(pos);
		control.asyncDeleleDownloadTask(pos, item, callback);
		item.isStart = false;
		items[pos].status = DownloadItem.STATUS_DELETING;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ignored unless the entry is running; the row shows PAUSING until downloadPaused sets PAUSE.
	 */
	private void pauseDownload(final int pos) {
		YDOnlineDictEntity item = xmlItems.get(pos);
		if (item.isStart) {
			control.asyncPauseDict(pos, item, callback);
			item.isStart = false;
			items[pos].status = DownloadItem.STATUS_PAUSING;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With no network only a toast appears; on a non-Wi-Fi connection the user must confirm before
	 * the resume starts.
	 */
	private void checkContinueDownload(final int pos) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			DictToast.show(this, R.string.no_network_toast);
		} else {
			if (!NetworkUtils.isConnectWifi(this)) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.download_wifi_check)
						.setMessage(R.string.download_continue_check)
						.setPositiveButton(R.string.download_continue,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										continueDownload(pos);
									}
								})
						.setNegativeButton(R.string.cancel,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// 不做任何操作,关闭dialog就行了
									}
								}).create().show();

			} else {
				continueDownload(pos);
			}
		}
	}

	/**
	 * Starts the manager's download first, then startDownload switches the row to downloading.
	 */
	private void continueDownload(final int pos) {
		YDOnlineDictEntity item = xmlItems.get(pos);
		control.asyncDownloadDict(pos, item, callback);
		item.isStart = true;
		startDownload(pos);
	}

	/**
	 * Managed dialogs are built here once per id and reused by later showDialog calls; unknown ids
	 * go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_WAITING: {
			ProgressDialog pdlg = new ProgressDialog(this);
			dialog = pdlg;
			pdlg.setMessage(Util.getString(R.string.offline_dict_waiting_pause_complete));
			pdlg.setIndeterminate(true);
			// Not cancelable, so the user must wait until hideWait dismisses it.
			pdlg.setCancelable(false);
			break;
		}

		case DLG_WAITING_DELETE: {
			ProgressDialog pdlg = new ProgressDialog(this);
			pdlg.setMessage(Util
					.getString(R.string.offline_dict_waiting_delete_task_complete));
			pdlg.setIndeterminate(true);
			pdlg.setCancelable(false);
			dialog = pdlg;
			break;
		}

		case DLG_THERE_IS_WORK: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			dialog = b.setIcon(null)
					.setTitle(R.string.there_is_work_title)
					.setMessage(R.string.there_is_work_content)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finishActivity();
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			break;
		}

		case DLG_EXIT_TIP: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			dialog = b.setIcon(null).setTitle(R.string.no_sd_card_title)
					.setMessage(R.string.no_sd_card_content)
					.setPositiveButton(R.string.confirm, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishActivity();
						}
					}).create();
			break;
		}

		case DLG_MD5_CHECK_FAILED: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			dialog = b.setIcon(null).setTitle(R.string.md5_check_failed_title)
					.setMessage(R.string.md5_check_failed_content)
					.setPositiveButton(R.string.confirm, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// downloadFinish has already reset the row, so confirming only
							// refreshes the list.
							adapter.notifyDataSetChanged();
						}
					}).create();
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		default: {
			super.onPrepareDialog(id, dialog);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LoginActivity reports through the "login_success" extra; on success the download flow
		// restarts at the saved row and now sees a logged-in user.
		if (LOGIN_REQUEST == requestCode && data != null) {
			boolean success = data.getBooleanExtra("login_success", false);

			if (success) {
				showDownloadDialog(null, positionBeforeLogin);
			}
		}
	}

	/**
	 * Rebuilds every row model from xmlItems. If xmlItems is null, because both fetch paths
	 * failed, nothing is built and the loading view stays.
	 */
	private void initItems() {
		if (items != null) {
			items = null;
		}

		if (xmlItems != null) {
			int size = xmlItems.size();
			items = new DownloadItem[size];
			for (int i = 0; i < size; i++) {
				DownloadItem item = new DownloadItem();
				YDOnlineDictEntity xmlItem = xmlItems.get(i);
				// Entries with id 17 get a fixed detail string instead of a word count.
				if (xmlItem.id == 17) {
					item.dictDetial = Util.getString(R.string.offline_trans_detail);
				} else {
					item.dictDetial = Util.getString(R.string.dict_word_num)
							+ xmlItem.num;
				}

				item.dictName = xmlItem.name;
				// Integer kilobytes: a size of 153600 gives "150K"; the remainder is dropped.
				item.dictSize = ((int) xmlItem.size) / 1024 + "K";

				if (xmlItem.down_status == 2) {
					item.status = DownloadItem.STATUS_COMPLETE;
				} else if (xmlItem.down_status == 1) {
					// A partial download is shown as downloading only while the manager reports
					// index i as active; otherwise it is shown as paused.
					if (control.isDownloading(i) == false) {
						item.status = DownloadItem.STATUS_PAUSE;
					} else {
						item.status = DownloadItem.STATUS_DOWN_LOADING;
						xmlItem.isStart = true;
					}
					// Rounded percentage: 336 of 1000 bytes gives 33.6 + 0.5 = 34.1, which
					// truncates to 34; 333 gives 33.8, which truncates to 33.
					item.downProgress = (int) ((float) xmlItem.down_position
							/ xmlItem.size * 100 + 0.5);
				} else {
					item.status = DownloadItem.STATUS_NONE;
				}
				items[i] = item;
			}

			hideLoadingView();
			adapter.notifyDataSetChanged();
			setSupportProgressBarIndeterminateVisibility(false);
			// Joined only after items exists, because EventHandler callbacks index into it.
			control.activityJoin(callback);
		}
	}

	private void openDownloadDialog() {
		if (xmlItems != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A missing extra reads as 0, which means no dialog; the loop stops at the first
				// matching id and offers the download only for an entry that is not downloaded.
				int value = bundle.getInt(DOWNLOAD_DICT);
				if (value != 0) {
					for (int i = 0; i < xmlItems.size(); i++) {
						if (xmlItems.get(i).id == value) {
							if (xmlItems.get(i).down_status == 0) {
								showDownloadDialog(null, i);
							}
							return;
						}
					}
				}
			}

		}
	}

	/**
	 * Returns false if the manager's directory check throws, or if the temp directory neither
	 * exists nor can be created.
	 */
	private boolean checkDir() {
		boolean result = false;
		try {
			OfflineDictManager.checkOfflineDictDownDir();
		} catch (Exception e) {
			return result;
		}

		// The root path is concatenated directly, so it must already end with a separator.
		String dirOfflineDictDownload = DictSetting.rootDir() + "downloadTemp";
		File file = new File(dirOfflineDictDownload);
		if (file.exists() || file.mkdirs()) {
			result = true;
		}
		return result;
	}

	/**
	 * Runs on the background thread. A non-200 status or any caught exception returns false; on
	 * success the static xmlItems is replaced and each entry is merged with its stored status. The
	 * client's connection manager is shut down in finally on every path.
	 */
	private boolean getDictListFromServer() {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
		HttpClient client = new DefaultHttpClient(httpParameters);

		String url = new YDUrl.Builder(DictSetting.ONLINE_DICT_LIST_URL)
				.build().toUrlString(true);
		HttpPost post = new HttpPost(url);

		apnSetting.setApn(client);

		OnlineDictXmlHandler handler = new OnlineDictXmlHandler();

		try {
			HttpResponse response = client.execute(post);
			int retCode = response.getStatusLine().getStatusCode();

			if (retCode != 200) {
				return false;
			}

			InputStream stream = response.getEntity().getContent();

			SAXParserFactory factory;
			SAXParser parser;
			XMLReader reader;
			factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser();
			reader = parser.getXMLReader();
			// Do not resolve external entities in the downloaded list
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			reader.setContentHandler(handler);
			reader.parse(new InputSource(stream));

			// Entries whose query returns -1 keep the status values the parser gave them.
			xmlItems = handler.items;
			if (xmlItems == null) {
				return false;
			} else {
				for (int i = 0; i < xmlItems.size(); i++) {
					YDOnlineDictEntity item = xmlItems.get(i);
					int status = queryDictStatusInDatabase(item.id);
					if (status != -1) {
						item.down_status = status;
						item.down_position = downloadPosition;
					}
				}
			}
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (ParserConfigurationException e) {
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return true;
	}

	/**
	 * Fallback used after a failed server fetch: it parses the bundled list through
	 * UpdatableAssetsManager with the same handler and merging, and the stream is closed quietly
	 * on every path.
	 */
	private boolean getDictListFromLocal() {
		OnlineDictXmlHandler handler = new OnlineDictXmlHandler();
		InputStream stream = null;

		try {
			stream = UpdatableAssetsManager.getInstance().open(
					"offline_dict", "offline_dict_list_4.4.xml");

			SAXParserFactory factory;
			SAXParser parser;
			XMLReader reader;
			factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser();
			reader = parser.getXMLReader();
			// Do not resolve external entities in the updatable asset
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			reader.setContentHandler(handler);
			reader.parse(new InputSource(stream));

			// GetDictListTask ignores this method's result and sends the failed token either way.
			xmlItems = handler.items;
			if (xmlItems == null) {
				return false;
			} else {
				for (int i = 0; i < xmlItems.size(); i++) {
					YDOnlineDictEntity item = xmlItems.get(i);
					int status = queryDictStatusInDatabase(item.id);
					if (status != -1) {
						item.down_status = status;
						item.down_position = downloadPosition;
					}
				}
			}
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (ParserConfigurationException e) {
			return false;
		} finally {
			IOUtils.closeQuietly(stream);
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private int queryDictStatusInDatabase(int dictID) {
		int ret = -1;
		// Reset on each call so a previous entry's value does not carry over.
		downloadPosition = 0;
		Cursor cursor = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "id=?",
				new String[] { String.valueOf(dictID) }, null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			// column 9 holds the status: 2 = downloaded, 1 = partially downloaded
			if (cursor.getInt(9) == 2) {
				int dictId = cursor.getInt(1);
				// For id 17 the check uses the TransEngine package instead of the file path stored
				// in column 7.
				if (dictId == 17) {
					if (!TransEngine.instance().has_EN_CN_package()) {
						String dictName = cursor.getString(2);
						OfflineDictManager.getInstance().asyncDeleteOneDict(
								dictName, dictId, null);
						cursor.close();
						return ret;
					}
				} else {
					String dictPath = cursor.getString(7);
					File file = new File(dictPath);
					if (!file.exists()) {
						String dictName = cursor.getString(2);
						OfflineDictManager.getInstance().asyncDeleteOneDict(
								dictName, dictId, null);
						cursor.close();

						return ret;
					}
				}
			} else if (cursor.getInt(9) == 1) {

				String fileName = cursor.getString(4);
				// The temp file is named after column 4 plus ".temp" inside the download
				// directory.
				String dictPath = DownloadOfflineDictThread.downloadPath()
						+ fileName + ".temp";
				File file = new File(dictPath);
				if (!file.exists()) {
					String dictName = cursor.getString(2);
					int dictId = cursor.getInt(1);

					OfflineDictManager.getInstance().asyncDeleteOneDict(
							dictName, dictId, null);
					cursor.close();
					downloadPosition = 0;
					return ret;
				} else {
					// The byte length of the partial file becomes down_position, which initItems
					// turns into a percentage.
					downloadPosition = (int) file.length();
				}
			}

			ret = cursor.getInt(9);
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	private void startDownload(int pos) {
		// A position of -1 is ignored; otherwise the row is marked downloading and its entry
		// running.
		if (pos == -1 || pos > items.length) {
			return;
		}

		items[pos].status = DownloadItem.STATUS_DOWN_LOADING;
		adapter.notifyDataSetChanged();

		YDOnlineDictEntity item_async = xmlItems.get(pos);
		item_async.isStart = true;
	}

	private void showWait() {
		if (this.dlgMode == DLG_MODE_PAUSE) {
			this.showDialog(DLG_WAITING);
		} else {
			this.showDialog(DLG_WAITING_DELETE);
		}
	}

	/**
	 * dismissDialog throws IllegalArgumentException for a dialog id that was never shown; that
	 * case is ignored.
	 */
	private void hideWait() {
		try {
			if (this.dlgMode == DLG_MODE_PAUSE) {
				this.dismissDialog(DLG_WAITING);
			} else {
				this.dismissDialog(DLG_WAITING_DELETE);
			}
		} catch (IllegalArgumentException e) {
			// Ignore
		}
	}

	/**
	 * Checks run in order: directories, then network, then a Wi-Fi confirmation, then
	 * checkLoginAndDownload. A failed directory check returns without feedback.
	 */
	private void showDownloadDialog(final Integer msgResID, final int pos) {
		if (checkDir()) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				DictToast.show(this, R.string.no_network_toast);
			} else {
				if (!NetworkUtils.isConnectWifi(this)) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.download_wifi_check)
							.setMessage(R.string.download_continue_check)
							.setPositiveButton(R.string.download_continue,
									new OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											checkLoginAndDownload(msgResID, pos);
										}
									})
							.setNegativeButton(R.string.cancel,
									new OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// 不做任何操作,关闭dialog就行了
										}
									}).create().show();

				} else {
					checkLoginAndDownload(msgResID, pos);
				}
			}
		}
	}

	/**
	 * Only proceeds when the directories are available. Confirming resets the row and entity at
	 * once, removes the name from the profile, starts the async delete with this activity as the
	 * handler so endDeleteDict can toast, and logs a statistics event.
	 */
	private void showDeleteDialog(final int pos) {
		if (checkDir()) {
			final YDOnlineDictEntity item = xmlItems.get(pos);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
					String.format(getString(R.string.delete_dict_confirm),
							item.name)).setPositiveButton(R.string.confirm,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String dictName = item.name;

							items[pos].downProgress = 0;
							items[pos].status = DownloadItem.STATUS_NONE;

							item.down_position = 0;
							item.down_status = 0;
							item.isStart = false;

							adapter.notifyDataSetChanged();

							ProfileEntry entry = Profile
									.getEntry(ProfileEntry.class);
							if (entry.downloadedOfflineDicts
									.contains(dictName)) {
								entry.downloadedOfflineDicts.remove(dictName);
								Profile.commit(entry, ProfileEntry.class,
										getApplicationContext());
							}

							OfflineDictManager.getInstance().asyncDeleteOneDict(
									dictName, item.id,
									OfflineDictDownloadManageListActivity.this);
							Stats.doEventStatistics("offline_dict",
									"offline_dict_delete", item.name);
						}
					}).setNegativeButton(R.string.cancel,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 不做任何操作,关闭dialog就行了
						}
					});
			builder.create().show();
		}
	}

	private void checkLoginAndDownload(final Integer msgResID, final int pos) {
		Integer resID = msgResID;
		if (resID == null) {
			resID = R.string.confirm_down_load;
		}

		// An empty list or an out-of-range position returns without any dialog.
		if (Utils.isEmptyList(xmlItems) || pos < 0 || pos >= xmlItems.size()
				|| xmlItems.get(pos) == null) {
			return;
		}

		String content = String.format(Util.getString(resID),
				xmlItems.get(pos).name);
		String title = getString(R.string.down_load_dlg_title);

		// A logged-out user can either log in, which saves the row and returns through
		// onActivityResult, or download directly without logging in.
		if (!User.getInstance().isLogin()) {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(content)
					.setPositiveButton(R.string.confirm_login,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									positionBeforeLogin = pos;

									Intent it = new Intent(
											OfflineDictDownloadManageListActivity.this,
											LoginActivity.class);
									it.putExtra(
											"tip_text",
											getString(R.string.login_required_tips));
									startActivityForResult(it, LOGIN_REQUEST);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.download_direct,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The bounds are checked again because the static list may
									// have been replaced while the dialog was open.
									if (pos >= 0
											&& pos <= xmlItems.size() - 1) {
										Stats.doEventStatistics(
												"offline_dict",
												"offline_dict_download_clicked",
												xmlItems.get(pos).name);
										control.asyncDownloadDict(pos,
												xmlItems.get(pos), callback);
										startDownload(pos);
									} else {
										dialog.dismiss();
									}
								}
							}).create().show();

		} else {
			if (pos >= 0 && pos <= xmlItems.size() - 1) {
				Stats.doEventStatistics("offline_dict",
						"offline_dict_download_clicked", xmlItems.get(pos).name);
				control.asyncDownloadDict(pos, xmlItems.get(pos), callback);
				startDownload(pos);
			}
		}
	}

	private void showDownloadCompleteDialog(YDOnlineDictEntity entity) {
		String dictname = entity.name;

		int resID = R.string.down_load_finish_dlg_content;

		// Entries 13 and 14 use a different completion message.
		if (entity.id == 13 || entity.id == 14) {
			resID = R.string.down_load_finish_dlg_deluxe_dict;
		}
		String content = String.format(Util.getString(resID), dictname);
		String title = getString(R.string.down_load_finish_dlg_title);
		// Any failure while building or showing this dialog is swallowed.
		try {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(content)
					.setPositiveButton(R.string.confirm,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									adapter.notifyDataSetChanged();
								}
							}).create().show();
		} catch (Throwable e) {
			// Ignore
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles only the download_finished item; everything else goes to the superclass.
		if (item.getItemId() == R.id.download_finished) {
			gotoDownloadFinishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void gotoDownloadFinishActivity() {
	}

	/**
	 * Receives DownloadManager callbacks whose index is the list position; it keeps items and
	 * xmlItems in step and refreshes the adapter.
	 */
	public class EventHandler implements DownloadManager.DownloadEventHandler {

		private long lastIncreaseTime;
		/**
		 * Refresh throttle in milliseconds: with updates at t=1000, 1100 and 1300, the first
		 * refreshes, the second only updates the model, and the third refreshes because 300
		 * exceeds 250. lastIncreaseTime starts at 0, so the first update always refreshes.
		 */
		private long INCREASE_GAP = 250;

		@Override
		public void progressIncrease(int status, int index, int position) {
			// Only status 1 is handled; position is stored directly as the displayed percentage.
			switch (status) {
			case 1: {
				items[index].status = DownloadItem.STATUS_DOWN_LOADING;
				items[index].downProgress = position;
				xmlItems.get(index).isStart = true;

				xmlItems.get(index).down_status = 1;

				long currentTime = System.currentTimeMillis();

				if (currentTime - lastIncreaseTime > INCREASE_GAP) {
					adapter.notifyDataSetChanged();
					lastIncreaseTime = currentTime;
				}
				break;
			}
			}
		}

		@Override
		public void downloadFinish(int status, final int index,
				boolean isSuccess) {
			// Success marks the row complete, loads the dictionary, shows the completion dialog,
			// logs a statistics event and records the name in the profile once. Failure resets the
			// row to NONE and shows the MD5 check failed dialog.
			if (isSuccess) {
				items[index].status = DownloadItem.STATUS_COMPLETE;
				items[index].downProgress = 100;
				xmlItems.get(index).down_status = 2;
				xmlItems.get(index).isStart = false;
				adapter.notifyDataSetChanged();
				OfflineDictManager.getInstance().asyncLoadOneDict(
						xmlItems.get(index).name, xmlItems.get(index).id, null);
				showDownloadCompleteDialog(xmlItems.get(index));
				Stats.doEventStatistics("offline_dict",
						"offline_dict_download_finished", xmlItems.get(index).name);
				ProfileEntry entry = Profile.getEntry(ProfileEntry.class);
				if (!entry.downloadedOfflineDicts
						.contains(items[index].dictName)) {
					entry.downloadedOfflineDicts.add(items[index].dictName);
					Profile.commit(entry, ProfileEntry.class,
							getApplicationContext());
				}
			} else {
				items[index].status = DownloadItem.STATUS_NONE;
				items[index].downProgress = 0;
				xmlItems.get(index).down_status = 0;
				xmlItems.get(index).isStart = false;
				adapter.notifyDataSetChanged();
				showDialog(DLG_MD5_CHECK_FAILED);
			}
		}

		@Override
		public void downloadPaused(int status, int index, int position) {
			items[index].status = DownloadItem.STATUS_PAUSE;
			// down_position takes the manager's reported position; downProgress keeps its last
			// value.
			xmlItems.get(index).down_position = position;
			xmlItems.get(index).down_status = 1;
			xmlItems.get(index).isStart = false;
			adapter.notifyDataSetChanged();
		}

		@Override
		public void downloadTaskDeleted(int status, final int index) {
			// Resets the row and entity to not downloaded, which ends the DELETING state set by
			// cancelDownload.
			items[index].downProgress = 0;
			items[index].status = DownloadItem.STATUS_NONE;

			xmlItems.get(index).down_position = 0;
			xmlItems.get(index).down_status = 0;
			xmlItems.get(index).isStart = false;

			adapter.notifyDataSetChanged();
		}

		@Override
		public void quit() {
			// Shows the exit tip, whose confirm button finishes the activity.
			showDialog(DLG_EXIT_TIP);
		}
	}

	private class GetDictListTask extends UserTask {

		@Override
		public Object doInBackground(Object... arg0) {
			// Either path posts a token to handler so initItems runs on the main thread; when the
			// server fetch fails, the local asset is parsed first.
			if (getDictListFromServer()) {
				handler.sendEmptyMessage(GET_LIST_SUCCESS_TOKEN);
			} else {
				getDictListFromLocal();
				handler.sendEmptyMessage(GET_LIST_FAILED_TOKEN);
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			// Offers the automatic download dialog once the list fetch has finished.
			openDownloadDialog();
			super.onPostExecute(result);
		}
	}

	@Override
	public String getControllerId() {
		return "OfflineDictDownloadManageListActivity";
	}

}
