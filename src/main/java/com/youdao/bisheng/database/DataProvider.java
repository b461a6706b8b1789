/*
 * Keeps in-memory caches of the book shelf and of the current user's favors in front of
 * BookDataBase and FavorDatabase, and writes each change to the cache through to the database.
 * Most book methods call prepareAllBooks to load bookData on demand and then work under bookLock.
 * Favor methods call prepareAllFavors, which reloads favorData whenever the logged-in user id
 * differs from favorUserId, and then work under favorLock. Saving or deleting books sets the
 * change flag of every registered page except the calling one, so a page can poll its flag and
 * reset it after refreshing.
 */
package com.youdao.bisheng.database;

import android.app.Activity;

import com.youdao.bisheng.database.FavorItem.SyncStatus;
import com.youdao.bisheng.reader.ReaderManager;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.bisheng.web.download.DownloadInfo.DownStatus;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataProvider {
	private static final String TAG = "DataProvider";

	/**
	 * Per-page "shelf changed" flags keyed by the page's class name; a page is only flagged once
	 * it has registered through addDataChangedNotifier.
	 */
	private static Map<String, Boolean> pageMarkers = new HashMap<String, Boolean>();

	private static Object bookLock = new Object();

	/**
	 * Book id to item for every stored book, including children of series; it is created and
	 * filled by prepareAllBooks.
	 */
	private static Map<String, BookItem> bookData;

	private static Object favorLock = new Object();
	/**
	 * The user id that favorData was loaded for; a different current user forces a reload.
	 */
	private static String favorUserId;
	private static Map<String, FavorItem> favorData;

	/**
	 * Orders shelf entries by last-read time with the newest first, and breaks ties by the older
	 * download time first. Example: lhs read at 200 and rhs at 100 gives diff -100, which returns
	 * -1, so lhs comes first.
	 */
	private static Comparator<BookItem> shelfComparator = new Comparator<BookItem>() {
		@Override
		public int compare(BookItem lhs, BookItem rhs) {
			long diff = rhs.getLastReadedTime() - lhs.getLastReadedTime();
			if (diff == 0) {
				diff = lhs.getDownload().getTime() - rhs.getDownload()
						.getTime();
			}
			return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		}
	};
	/**
	 * Orders the children of a series by ascending index.
	 */
	private static Comparator<BookItem> childComparator = new Comparator<BookItem>() {
		@Override
		public int compare(BookItem lhs, BookItem rhs) {
			return lhs.getIndex() - rhs.getIndex();
		}
	};

	/**
	 * The Activity overloads key the flags by the activity's class name, so every instance of one
	 * page class shares one flag.
	 */
	public static void addDataChangedMarker(Activity activity) {
		addDataChangedNotifier(getPageName(activity));
	}

	public static void removeDataChangedMarker(Activity activity) {
		removeDataChangedNotifier(getPageName(activity));
	}

	public static boolean isBookDatabaseChanged(Activity activity) {
		return isBookDatabaseChanged(getPageName(activity));
	}

	public static void resetBookDatabaseChanged(Activity activity) {
		resetBookDatabaseChanged(getPageName(activity));
	}

	public static void addDataChangedNotifier(String className) {
		// Registering always starts the page as unchanged, even if a flag already existed for it.
		pageMarkers.put(className, false);
	}

	public static void removeDataChangedNotifier(String className) {
		pageMarkers.remove(className);
	}

	public static boolean isBookDatabaseChanged(String className) {
		return pageMarkers.get(className);
	}

	/**
	 * Leaves the page registered, with its flag set back to false.
	 */
	public static void resetBookDatabaseChanged(String className) {
		pageMarkers.remove(className);
		pageMarkers.put(className, false);
	}

	// 从书架中获取书籍，只获取第一层的数据
	public static List<BookItem> getAllBooks() {
		// Collapses the map into shelf entries: a standalone book is one entry, and each child is
		// gathered under its parent. A child whose parent id is not in bookData is dropped, so it
		// appears nowhere on the shelf.
		prepareAllBooks();
		synchronized (bookLock) {
		Map<String, BookItem> parentMap = new HashMap<String, BookItem>();
		for (Map.Entry<String, BookItem> entry : bookData.entrySet()) {
			BookItem item = entry.getValue();
			if (!item.hasParent()) {
				// If a child was seen first, its parent is already in parentMap with collected
				// children, so clearing here is skipped to keep them.
				if (!parentMap.containsKey(entry.getKey())) {
					entry.getValue().clearSeries();
					parentMap.put(entry.getKey(), entry.getValue());
				}
			} else {
				String pid = item.getParentId();
				if (!parentMap.containsKey(pid)) {
					BookItem pb = bookData.get(pid);
					if (pb == null) {
						continue;
					} else {
						// The series is rebuilt on each call, so any earlier list is dropped
						// before children are appended.
						pb.setSeries(null);
						parentMap.put(pid, pb);
					}
				}
				parentMap.get(pid).addSerie(entry.getValue());
			}
		}
		List<BookItem> res = new ArrayList<BookItem>(parentMap.values());
		Collections.sort(res, shelfComparator);
		// Runs after the children are attached, so each parent's download status can reflect its
		// collected series.
		for (BookItem item : res) {
			item.updateDownStatusForParent();
		}
		return res;
		}
	}

	public static void deleteBook(String[] book_ids, Activity activity) {
		if (book_ids == null || book_ids.length == 0)
			return;
		prepareAllBooks();
		synchronized (bookLock) {
			for (String book_id : book_ids) {
				if (book_id == null || book_id.trim().equals("")) {
					continue;
				}
				// Runs once per non-empty id, before the id is checked against the cache.
				markBookDataChanged(getPageName(activity));
				BookItem itemInMemory = bookData.get(book_id);
				if (itemInMemory != null) {
					bookData.remove(book_id);
					BookDataBase.getInstance().deleteBook(book_id);
				}
				// The reader-side cleanup runs for every non-empty id, even one not present in
				// bookData.
				ReaderManager.deleteBook(book_id);
			}
		}
	}

	/**
	 * Returns the live cache map itself, so changes made by the caller affect every other method
	 * here.
	 */
	public static Map<String, BookItem> getPrimitiveBooks() {
		prepareAllBooks();
		return bookData;
	}

	public static List<DownloadInfo> getAllInterruptedTasks() {
		prepareAllBooks();
		List<DownloadInfo> res = new ArrayList<DownloadInfo>();
		synchronized (bookLock) {
		for (Map.Entry<String, BookItem> entry : bookData.entrySet()) {
			BookItem item = entry.getValue();
			// Only entries without a series are checked, so parents of series are never returned
			// as tasks.
			if (!item.hasSeries()) {
				if (item.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.INTERRUPTED) {
					res.add(item.getDownload());
				}
			}
		}
		}
		return res;
	}

	/**
	 * Scans the whole map, so the caller must hold bookLock; it is only called from getBook.
	 */
	private static List<BookItem> getBooksWithParentId(String pid) {
		List<BookItem> res = new ArrayList<BookItem>();
		for (Map.Entry<String, BookItem> entry : bookData.entrySet()) {
			if (pid.equals(entry.getValue().getParentId())) {
				res.add(entry.getValue());
			}
		}
		Collections.sort(res, childComparator);
		return res;
	}

	public static boolean hasBook(String bookId) {
		prepareAllBooks();
		// Strips the id to its pure form before the lookup, so a trial-download id finds its base
		// book.
		String id = BookItem.getPureId(bookId);
		return bookData.get(id) != null;
	}

	/**
	 * On a cache miss the book is read from the database and cached; on a hit, a missing series is
	 * filled lazily from the cached children.
	 */
	public static BookItem getBook(String bookId) {
		prepareAllBooks();
		synchronized (bookLock) {
		BookItem book = bookData.get(bookId);
		if (book == null) {
			book = BookDataBase.getInstance().getBookItem(bookId);
			if (book == null) {
				return null;
			}
			bookData.put(bookId, book);
		} else {
			if (book.getSeries() == null) {
				book.setSeries(getBooksWithParentId(bookId));
			}
		}
		return book;
		}
	}

	public static void saveBook(BookItem item) {
		saveBook(item, null);
	}

	public static void saveBooks(List<BookItem> items) {
		saveBooks(items, null);
	}

	public static void deleteBook(BookItem item) {
		deleteBook(item, null);
	}

	public static void saveBook(BookItem item, Activity activity) {
		if (item == null)
			return;
		YLog.d(TAG, "save book " + item.getId());
		prepareAllBooks();
		synchronized (bookLock) {
			markBookDataChanged(getPageName(activity));
			// hasBook re-enters bookLock, which Java monitors allow from the same thread; only a
			// book not yet cached gets a download time, so saving again keeps its first time.
			if (!hasBook(item.getId())) {
				YLog.d(TAG, item.getId() + " set time " + System.currentTimeMillis());
				item.getDownload().setTime(System.currentTimeMillis());
			}
			BookDataBase database = BookDataBase.getInstance();
			// A book with children is flattened, children before the parent, and written as one
			// list; each flattened item then replaces its cache entry.
			if (item.getSeries() != null && item.getSeries().size() > 0) {
				List<BookItem> items = new ArrayList<BookItem>();
				buildBookItemList(item, items);
				database.saveBookList(items);
				for (BookItem tmpItem : items) {
					YLog.d(TAG, "save sub book " + tmpItem.getId());
					updateBookData(tmpItem);
				}
			} else {
				database.saveBook(item);
				updateBookData(item);
			}
		}
	}

	/**
	 * Every flattened item is written to the database, but only items not yet cached get a
	 * download time and a cache entry; items already cached keep their existing objects in memory.
	 */
	public static void saveBooks(List<BookItem> items, Activity activity) {
		prepareAllBooks();
		synchronized (bookLock) {
			markBookDataChanged(getPageName(activity));
			List<BookItem> newItems = new ArrayList<BookItem>();
			BookDataBase database = BookDataBase.getInstance();
			for (BookItem item : items) {
				buildBookItemList(item, newItems);
			}
			for (BookItem newItem : newItems) {
				if (!hasBook(newItem.getId())) {
					YLog.d(TAG, newItem.getId() + " set time "
							+ System.currentTimeMillis());
					newItem.getDownload().setTime(System.currentTimeMillis());
					updateBookData(newItem);
				}
			}
			database.saveBookList(newItems);
		}
	}

	/**
	 * Deletes children first by recursion, so a whole series is removed depth-first; each
	 * recursive call also marks pages and triggers its own background save.
	 */
	public static void deleteBook(BookItem item, Activity activity) {
		if (item == null)
			return;
		prepareAllBooks();
		String bookId = item.getId();
		synchronized (bookLock) {
			markBookDataChanged(getPageName(activity));
			if (item.getSeries() != null) {
				for (BookItem subitem : item.getSeries()) {
					deleteBook(subitem, activity);
				}
			}
			BookItem itemInMemory = bookData.get(bookId);
			if (itemInMemory != null) {
				bookData.remove(bookId);
				BookDataBase.getInstance().deleteBook(bookId);
			}
		}
		// These steps run after bookLock is released, once per call, including each recursive
		// call.
		ReaderManager.deleteBook(bookId);
		BookDataBase.getInstance().asyncSaveBookDatabaseToSDCard();
	}

	/**
	 * Silently does nothing for an unknown book; otherwise it changes the cached download info and
	 * then writes it to the database.
	 */
	public static void updateDownloadStatus(String bookId, DownStatus status) {
		if (hasBook(bookId)) {
			DownloadInfo info = getDownloadFromBookData(bookId);
			info.setDownloadStatus(status);
			BookDataBase.getInstance().updateDownload(info);
		}
	}

	/**
	 * An id containing '@' is cut before the first '@' and resolves to that book's trial download.
	 * Example: "12@x" looks up "12" and returns its trial-version download. It reads bookData
	 * directly and does not load it first.
	 */
	public static DownloadInfo getDownloadFromBookData(String bookId) {
		int separator = bookId.indexOf("@");
		if (separator != -1) {
			bookId = bookId.substring(0, separator);
			return bookData.get(bookId).getTrialVersionDownload();
		} else {
			return bookData.get(bookId).getDownload();
		}
	}

	/**
	 * A trial download is stored on the book found by its pure id; a normal download is stored on
	 * the book found by its full id.
	 */
	public static void saveDownload(DownloadInfo download) {
		if (hasBook(download.getId())) {
			YLog.d(TAG, "save download " + download.getId() + " "
					+ download.getDownloadStatus());
			if (download.isTrialDownload()) {
				bookData.get(download.getPureId()).setTrialVersionDownload(
						download);
				BookDataBase.getInstance().updateDownload(download);
			} else {
				bookData.get(download.getId()).setDownloadInfo(download);
				BookDataBase.getInstance().updateDownload(download);
			}
		}
	}

	private static void updateBookData(BookItem item) {
		String bookId = item.getId();
		bookData.put(bookId, item);
	}

	/**
	 * Appends children before their parent, recursing through nested series. Example: P with
	 * children A and B yields [A, B, P].
	 */
	private static void buildBookItemList(BookItem item, List<BookItem> items) {
		if (item.getSeries() != null) {
			for (BookItem sitem : item.getSeries()) {
				buildBookItemList(sitem, items);
			}
		}
		items.add(item);
	}

	private static void prepareAllBooks() {
		synchronized (bookLock) {
			// An empty map counts as not loaded, so while the shelf is empty every call reads the
			// database again.
			if (bookData == null || bookData.size() == 0) {
				bookData = new HashMap<String, BookItem>();
				readAllBooks(bookData);
			}
		}
	}

	private static void readAllBooks(Map<String, BookItem> bookData) {
		BookDataBase database = BookDataBase.getInstance();
		List<BookItem> items = database.getAllBooks();
		for (BookItem item : items) {
			// Books left LOADING or WAITING are shown as INTERRUPTED; this change is made in
			// memory only and is not written back here.
			if (item.getDownload().getDownloadStatus() == DownStatus.LOADING
					|| item.getDownload().getDownloadStatus() == DownStatus.WAITING) {
				item.getDownload().setDownloadStatus(DownStatus.INTERRUPTED);
			}
			bookData.put(item.getId(), item);
		}
	}

	/**
	 * Returns a copy of the list, but the FavorItem objects in it are the cached ones.
	 */
	public static List<FavorItem> getAllFavors() {
		String userId = User.getInstance().getUserid();
		prepareAllFavors(userId);
		return new ArrayList<FavorItem>(favorData.values());
	}

	public static FavorItem getFavor(String bookId) {
		String userId = User.getInstance().getUserid();
		prepareAllFavors(userId);
		return favorData.get(bookId);
	}

	private static void prepareAllFavors(String userId) {
		synchronized (favorLock) {
			// Reloading on a change of user id keeps one user's favors from being served to
			// another user.
			if (favorData == null || !userId.equals(favorUserId)) {
				favorData = new HashMap<String, FavorItem>();
				favorUserId = userId;
				readAllFavors(favorUserId, favorData);
			}
		}
	}

	private static void readAllFavors(String userId,
			Map<String, FavorItem> favorData) {
		FavorDatabase database = FavorDatabase.getInstance();
		List<FavorItem> items = database.getAllFavors(userId);
		for (FavorItem item : items) {
			favorData.put(item.getBookId(), item);
		}
	}

	/**
	 * Does nothing if the book is not a favor. A favor that is already synced, removed locally
	 * without the server, stays as a row marked UNFAVOR_NEED_SYNC with a new timestamp. Every
	 * other case deletes the row from the cache and the database.
	 */
	public static void saveUnFavor(String bookId, boolean syncWithServer) {
		String userId = User.getInstance().getUserid();
		prepareAllFavors(userId);
		synchronized (favorLock) {
			FavorItem item = favorData.get(bookId);
			FavorDatabase database = FavorDatabase.getInstance();
			if (item != null) {
				if (item.getStatus() == SyncStatus.FAVOR_SYNC
						&& !syncWithServer) {
					item.setStatus(SyncStatus.UNFAVOR_NEED_SYNC);
					item.setTimestamp(System.currentTimeMillis());
					database.updateFavor(item);
				} else {
					favorData.remove(bookId);
					database.deleteFavor(userId, bookId);
				}
			}
		}
	}

	public static void saveFavor(String bookId, boolean syncWithServer) {
		String userId = User.getInstance().getUserid();
		prepareAllFavors(userId);
		synchronized (favorLock) {
			FavorDatabase database = FavorDatabase.getInstance();
			FavorItem newItem;
			FavorItem inFavor = favorData.get(bookId);
			// With a server sync the item is marked FAVOR_SYNC; a local-only change is marked
			// FAVOR_NEED_SYNC.
			SyncStatus favorStatus = syncWithServer ? SyncStatus.FAVOR_SYNC
					: SyncStatus.FAVOR_NEED_SYNC;
			if (inFavor == null) {
				newItem = new FavorItem(userId, bookId, favorStatus,
						System.currentTimeMillis());
				favorData.put(bookId, newItem);
				database.insertFavor(newItem);
			} else {
				// An existing favor is rewritten only when its status changes, so repeated calls
				// keep the original timestamp.
				if (inFavor.getStatus() != favorStatus) {
					inFavor.setStatus(favorStatus);
					inFavor.setTimestamp(System.currentTimeMillis());
					database.updateFavor(inFavor);
				}
			}

		}
	}

	/**
	 * The given items replace the cached ones by book id, without their status being checked, and
	 * are then upserted into the database.
	 */
	public static void saveFavors(List<FavorItem> items) {
		String userId = User.getInstance().getUserid();
		prepareAllFavors(userId);
		synchronized (favorLock) {
			for (FavorItem item : items) {
				String bookId = item.getBookId();
				FavorItem inFavor = favorData.get(bookId);
				if (inFavor != null) {
					favorData.remove(bookId);
				}
				favorData.put(bookId, item);
			}
			FavorDatabase.getInstance().saveFavorList(items);
		}
	}

	public static void clearAllFavorsNeedSync() {
		String userId = User.getInstance().getUserid();
		prepareAllFavors(userId);
		synchronized (favorLock) {
			FavorDatabase database = FavorDatabase.getInstance();
			// getAllFavors re-enters favorLock and returns the cached objects, so the database
			// call already switches FAVOR_NEED_SYNC items to FAVOR_SYNC in memory. The loop below
			// then only has to drop the UNFAVOR_NEED_SYNC entries.
			database.clearAllItemsNeedSync(getAllFavors());
			Iterator<Map.Entry<String, FavorItem>> iterator = favorData.entrySet().iterator();
			while (iterator.hasNext()) {
				FavorItem item = iterator.next().getValue();
				if (item.getStatus() == SyncStatus.UNFAVOR_NEED_SYNC) {
					iterator.remove();
				} else if (item.getStatus() == SyncStatus.FAVOR_NEED_SYNC) {
					item.setStatus(SyncStatus.FAVOR_SYNC);
				}
			}
		}
	}

	/**
	 * Sets every registered flag except the caller's. Example: with pages A and B registered, a
	 * save from A sets B to true and leaves A unchanged; a null activity maps to "", so all
	 * registered pages are set.
	 */
	private static void markBookDataChanged(String className) {
		for (Map.Entry<String, Boolean> entry : pageMarkers.entrySet()) {
			if (!className.equals(entry.getKey())) {
				entry.setValue(true);
			}
		}
	}

	private static String getPageName(Activity activity) {
		return activity == null ? "" : activity.getClass().getName();
	}

}
