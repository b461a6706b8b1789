/*
 * Syncs the user's favourite books with a server from a started service. It loads all local
 * favours, submits pending favour and unfavour changes, then downloads the server list and merges
 * it into the local database before stopping itself. Each step starts from the callback of the
 * step before, so the order is: submit, clear pending flags, download, merge. After a merge,
 * listeners registered in a static list are told so they can refresh.
 */
package com.youdao.bisheng.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.FavorItem;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.WebRequestResult;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiEmptyCallback;
import com.youdao.bisheng.web.callback.WebRequestCallback;
import com.youdao.bisheng.web.callback.WebRequestDefaultCallback;
import com.youdao.bisheng.web.callback.WebRequestEmptyCallback;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FavorSyncService extends Service {

	private static final String ACTION_SYNC_FAVORS = "com.java.sync_favors";

	// starts syncing the favors with the server
	public static void tryToSyncFavors(Context context) {
		Intent intent = new Intent(ACTION_SYNC_FAVORS, null, context,
				FavorSyncService.class);
		context.startService(intent);

		YLog.d("FavorSyncService", "start sync favors.");
	}

	/**
	 * Registered listeners are called only while isAlive returns true; dead ones are skipped but
	 * stay in the list until they are removed.
	 */
	public interface BookChangedNotifier {
		public abstract boolean isAlive();

		public abstract void notifyDataChange();
	}


	/**
	 * The list is created lazily on the first add and is static, so registrations outlive any one
	 * service instance.
	 */
	private static List<BookChangedNotifier> notifiers;

	public static void addBookChangedNotifier(BookChangedNotifier notifier) {
		if (notifiers == null) {
			notifiers = new LinkedList<BookChangedNotifier>();
		}
		
		notifiers.add(notifier);
	}

	public static void removeBookChangedNotifier(BookChangedNotifier notifier) {
		if (notifiers != null) {
			notifiers.remove(notifier);
		}
	}

	/**
	 * This is a snapshot of local favours taken when the sync intent arrives; the merge compares
	 * the server list with this snapshot rather than with fresh database reads.
	 */
	private List<FavorItem> savedList;

	private WebApiCallback myFavorLibsCallback;

	private WebRequestManager webRequestManager;

	private WebRequestCallback submitFavorsCallback;

	@Override
	public void onCreate() {
		super.onCreate();

		webRequestManager = new WebRequestManager(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {

		handleIntent(intent);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This override does not call super, so the platform does not also route the start through
		// onStart and each start is handled once. START_NOT_STICKY means a killed sync is not
		// restarted.
		handleIntent(intent);

		return START_NOT_STICKY;
	}

	private void handleIntent(Intent intent) {
		if (ACTION_SYNC_FAVORS.equals(intent.getAction())) {
			savedList = DataProvider.getAllFavors();
			submitFavorsNeedSync();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void submitFavorsNeedSync() {
		// Without a logged-in user nothing is sent and the service stops at once.
		if (!User.getInstance().isLogin()) {
			stopSelf();
			return;
		}

		// An empty snapshot has nothing to submit, so control goes straight to the download.
		if (savedList.size() == 0) {
			downloadFavors();
		} else {
			submitFavors(savedList);
		}
	}

	private void submitFavors(List<FavorItem> items) {
		String deviceId = MobileInfoUtils.getDeviceId();

		WebRequest request = new WebRequest(getSubmitFavorsCallback());

		// Only FAVOR_NEED_SYNC and UNFAVOR_NEED_SYNC items add an API call, each carrying the book
		// id and the device id; items in any other status add nothing.
		for (FavorItem item : items) {
			YLog.d(this, "submit favor to server : " + item.getBookId() + "  "
					+ item.getStatus());

			if (item.getStatus() == FavorItem.SyncStatus.FAVOR_NEED_SYNC) {
				request.addWebApi(null, "favorlib",
						item.getBookId(), deviceId);
			} else if (item.getStatus() == FavorItem.SyncStatus.UNFAVOR_NEED_SYNC) {
				request.addWebApi(null, "unfavorlib",
						item.getBookId(), deviceId);
			}
		}

		// If every item was already synced, the request has no calls, so the download step runs
		// directly instead.
		if (request.getApiNumber() == 0) {
			downloadFavors();
		} else {
			webRequestManager.invokeWebRequest(
					WebRequest.OnRequestExecuteOption.NONE, request);
		}
	}

	private void clearFavorNeedSyncInDatabase() {
		DataProvider.clearAllFavorsNeedSync();
	}

	private void downloadFavors() {
		// This request-level callback stops the service whether the download succeeded or failed;
		// the merge itself is done by the per-API callback added below.
		WebRequest request = new WebRequest(new WebRequestEmptyCallback(this) {
			@Override
			public void onFail(WebRequest webRequest,
					WebRequestResult webRequestResult) {
				super.onFail(webRequest, webRequestResult);
				FavorSyncService.this.stopSelf();
			}

			@Override
			public void onSuccess(WebRequest webRequest,
					WebRequestResult webRequestResult) {
				super.onSuccess(webRequest, webRequestResult);
				FavorSyncService.this.stopSelf();
			}
		});

		request.addWebApi(getMyFavorLibsCallback(), "myfavorlibs");

		webRequestManager.invokeWebRequest(WebRequest.OnRequestExecuteOption.NONE,
				request);
	}
	
	private void handleFavorLibs(Protos.MsgDomain domain) {
		List<Protos.MsgEntry> libInfos = domain.getChildrenList();
		List<FavorItem> iteamsToSave = new ArrayList<FavorItem>();

		String userId = User.getInstance().getUserid();
		List<BookItem> booksToSave = new ArrayList<BookItem>();
		Iterator<FavorItem> iterator;
		String bookId;

		long lastModifyTime = System.currentTimeMillis();

		YLog.d(this, "async favor list");

		// 合并我的书架内容
		for (Protos.MsgEntry info : libInfos) {

			if (info.getLibInfo() == null) {
				continue;
			}

			boolean synced = false;

			bookId = info.getLibInfo().getId();

			// A server book already in the snapshot is left alone; only new ones are saved as
			// FAVOR_SYNC, so a local pending status is not overwritten.
			iterator = savedList.iterator();

			while (iterator.hasNext()) {
				FavorItem item = iterator.next();
				if (bookId.equals(item.getBookId())) {
					synced = true;
					break;
				}
			}

			if (synced == false) {
				FavorItem item = new FavorItem(userId, bookId,
						FavorItem.SyncStatus.FAVOR_SYNC, lastModifyTime);
				iteamsToSave.add(item);
			}
			
			// save the booklib
			if (!DataProvider.hasBook(bookId)) {
				BookItem book = BookItem.buildBookItem(info.getLibInfo());
				booksToSave.add(book);
			}
		}

		// Each list is written in one call after the loop; either may be empty, for example when
		// every server book is already stored locally.
		DataProvider.saveFavors(iteamsToSave);
		DataProvider.saveBooks(booksToSave);

		// drop local favors that the server no longer has
		iterator = savedList.iterator();
		while (iterator.hasNext()) {
			FavorItem item = iterator.next();

			boolean saved = false;
			
			// server
			for (Protos.MsgEntry info : libInfos) {
				if (info.getLibInfo().getId().equals(item.getBookId())) {
					saved = true;
					break;
				}
			}

			// mark as unfavored
			if (!saved) {
				// A local favour missing from the server list is marked unfavoured: with local ids
				// A and B and server id A, only B is marked.
				DataProvider.saveUnFavor(item.getBookId(), true);
			} else {
				continue;
			}
			
			// remove from the database
			BookItem tmepBookItem = DataProvider.getBook(item.getBookId());
			// The book record is deleted only if it exists and its download has not finished, so
			// fully downloaded books are kept.
			if (null != tmepBookItem
					&& tmepBookItem.getDownload().getDownloadStatus() != DownloadInfo.DownStatus.FINISH) {
				DataProvider.deleteBook(tmepBookItem);
			}

		}

	}

	private WebApiCallback getMyFavorLibsCallback() {
		// The callback is built once and cached, so every download in this service instance reuses
		// it.
		if (myFavorLibsCallback == null) {
			myFavorLibsCallback = new WebApiEmptyCallback(this) {
				@Override
				public void onSuccess(WebRequest request,
						WebApiResult webApiResult) {

					// The merge runs before listeners are notified, so they read the updated
					// database.
					handleFavorLibs((Protos.MsgDomain) webApiResult.getResponseData());
					notifyBookDataChanged();
				}

				@Override
				public void onFail(WebRequest request,
						WebApiResult webApiResult) {
					super.onFail(request, webApiResult);
					YLog.d(this, "get favors failed!");
				}
			};
		}
		return myFavorLibsCallback;
	}

	private WebRequestCallback getSubmitFavorsCallback() {
		if (submitFavorsCallback == null) {
			submitFavorsCallback = new WebRequestDefaultCallback(this) {

				@Override
				public void onSuccess(WebRequest request,
						WebRequestResult webRequestResult) {
					YLog.d(this, "submit favor success!");
					// Pending flags are cleared only after the server accepted the submit; on
					// failure they stay set, and the next sync's submit picks those items up
					// again.
					clearFavorNeedSyncInDatabase();

					downloadFavors();
				}

				@Override
				public void onFail(WebRequest request,
						WebRequestResult webRequestResult) {
					super.onFail(request, webRequestResult);
					FavorSyncService.this.stopSelf();
				}
			};
		}
		return submitFavorsCallback;
	}

	private static void notifyBookDataChanged() {
		if (notifiers != null) {
			for (BookChangedNotifier notifier : notifiers) {
				YLog.d("FavorSyncService", "notify changed " );
				
				if (notifier.isAlive()) {
					notifier.notifyDataChange();
				}
			}
		}
	}
}
