/*
 * Downloads one offline dictionary package over HTTP on a worker thread into a ".temp" file under
 * downloadPath, resuming with a Range header when a record with status 1 or a non-empty temp file
 * exists. Outcomes reach the Handler as Messages: what 1 progress, 2 finish, 3 pause, 4 delete, 7
 * error. A content-provider row keyed by item id holds down_status (1 partial, 2 done, while 0
 * removes the row) and down_position. run calls downloadFile, which inserts the row, streams bytes
 * and then hands the result to updateDateBaseRecord. cancleDownload and deleteDownload set
 * volatile flags that the copy loop polls between reads.
 */
package com.youdao.dict.queryserver.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UnzipUtility;
import com.youdao.dict.common.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadOfflineDictThread extends Thread {

	private static final String TAG = "DownloadOfflineDictThread";

	private DownloadManager.DownloadMessage msg;

	public static final String DOWN_FLAG_BEGIN = "begin";
	public static final String DOWN_FLAG_FINISH = "finish";
	public static final String DOWN_FLAG_RESUME = "resume";

	/**
	 * Milliseconds, used as both connect and socket timeout for the download request and the
	 * finish notification.
	 */
	public static final int TIME_OUT = 1000 * 30;

	private boolean isFinished = false;
	/**
	 * Written by cancleDownload and deleteDownload from other threads and polled by the copy loop,
	 * so it must stay volatile.
	 */
	private volatile boolean isInterupted = false;

	private InputStream in;
	private OutputStream out;
	private HttpClientUtils.HttpApnSetting apnSetting;

	private Handler handler;
	/**
	 * Set only by deleteDownload; when the loop stops early it picks the delete path instead of
	 * the pause path.
	 */
	private volatile boolean isDelete = false;
	
	private volatile boolean isRunning = false;

	/**
	 * Three-state cache for isDownloadComplete. After a successful rename the temp file is gone,
	 * so the call in sendFinishMessage depends on the verdict cached during updateDateBaseRecord.
	 */
	private int MD5_NOT_CACULATE = 0;
	private int MD5_EQUAL = 1;
	private int MD5_NOT_EQUAL = 2;

	private int iMD5Equal = MD5_NOT_CACULATE;
	private Context mainContext;

	public DownloadOfflineDictThread(DownloadManager.DownloadMessage msg,
			Handler handler) {
		this.msg = msg;
		this.handler = handler;

		apnSetting = new HttpClientUtils.HttpApnSetting(DictApplication.getInstance()
				.getApplicationContext());
		mainContext = DictApplication.getInstance().getApplicationContext();
	}

	public boolean isFinished() {
		return isFinished;
	}

	public boolean isDownloading() {
		return isRunning;
	}
	
	/**
	 * Lets the same thread object take another item; it resets only the finished and interrupted
	 * flags.
	 */
	public void setTask(DownloadManager.DownloadMessage msg) {
		this.isFinished = false;
		this.isInterupted = false;
		this.msg = msg;
	}

	/**
	 * Only delegates; the download loop stops on isInterupted, not on the thread interrupt status.
	 */
	public void interrupt() {
		super.interrupt();
	}

	@Override
	public void run() {
		isRunning = true;
		try {
			downloadFile();
		} catch (Exception e) {
			if (!this.isInterupted) {
				sendPauseMessage();
			}
			// Status 1 keeps the row for a later resume; if the file already has full size, only
			// the pause message goes out.
			if (e instanceof java.net.SocketTimeoutException
					|| e instanceof SocketException) {
				if (isPartialfile()) {
					updateDateBaseRecord(1);
					notifyError(8);
				}
			} else if (e instanceof FileNotFoundException
					|| e instanceof IOException) {
				// Status 0 deletes both the temp file and the row, so the next attempt starts with
				// the begin flag.
				updateDateBaseRecord(0);
				notifyError(9);
			}

			else if (e instanceof Exception) {
				updateDateBaseRecord(0);
				notifyError(10);
			}
			isRunning = false;
		}

		isRunning = false;
		super.run();
	}

	/**
	 * arg1 is the error code: 8 network, 9 file or bad name, 10 anything else.
	 */
	private void notifyError(int errorType) {
		Message msg = handler
				.obtainMessage(7,
						errorType, 0);
		msg.sendToTarget();
	}

	private void sendProgresssMessage(int nDownLoadCount) {
		// Percent of the temp file against item.size, rounded half up; 2,560,000 of 10,240,000
		// bytes gives 25.0 + 0.5, which casts to 25. The cap covers a file larger than advertised.
		int pos = (int) ((float) getFileLength() / msg.getDownDetialItem().size * 100 + 0.5);

		if (pos > 100)
			pos = 100;

		DownloadManager.DownloadRetMessage retMsg = new DownloadManager.DownloadRetMessage(msg.getIndex(),
				pos, msg.getCallBack(), 1);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = retMsg;

		handler.sendMessage(msg);
	}

	/**
	 * if the total file is complete with true md5?
	 */
	private boolean isDownloadComplete() {
		// MD5 strings are compared case-insensitively. A null hash, for example when the file is
		// missing, counts as a mismatch and is cached like one.
		boolean retValue = true;

		if (iMD5Equal == MD5_NOT_CACULATE) {
			OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
			String fileName = downloadPath() + item.file + ".temp";
			String strMD5 = Util.getFileMD5(fileName);
			String strItemMD5 = item.md5;

			if (strMD5 != null && strItemMD5 != null
					&& strMD5.toLowerCase().equals(strItemMD5.toLowerCase())) {
				iMD5Equal = MD5_EQUAL;
			} else {
				retValue = false;
				iMD5Equal = MD5_NOT_EQUAL;
			}
		} else if (iMD5Equal != MD5_EQUAL) {
			retValue = false;
		}

		return retValue;
	}

	private void sendFinishMessage() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		// Set before posting, so isFinished is true once the UI sees the message.
		isFinished = true;

		DownloadManager.DownloadRetMessage retMsg = new DownloadManager.DownloadRetMessage(msg.getIndex(), 0,
				msg.getCallBack(), 2);

		// A failed MD5 check or a failed rename reaches the UI as success=false.
		boolean isDowdnloadComplete = isDownloadComplete();
		retMsg.setSuccess(isDowdnloadComplete);

		Message msg = new Message();
		msg.what = 2;
		msg.obj = retMsg;
		handler.sendMessage(msg);

		// Runs on this thread after the UI is told. The response is ignored and failures are only
		// printed, so they never change the outcome.
		String strUrl = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
				DOWN_FLAG_FINISH, item.file);
		strUrl = new YDUrl.Builder(strUrl).build().toUrlString(true);

		HttpPost postBegin = new HttpPost(strUrl);

		HttpParams parameter = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(parameter, TIME_OUT);
		HttpConnectionParams.setSoTimeout(parameter, TIME_OUT);

		HttpClient httpClient = new DefaultHttpClient(parameter);
		apnSetting.setApn(httpClient);

		try {
			// 此操作直接和服务器通信，但不需要获取返回数据
			httpClient.execute(postBegin);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * arg is the current temp-file length cast to int.
	 */
	private void sendPauseMessage() {
		isFinished = false;
		DownloadManager.DownloadRetMessage retMsg = new DownloadManager.DownloadRetMessage(msg.getIndex(),
				(int) downloadPosition(), msg.getCallBack(),
				3);

		Message msg = new Message();
		msg.what = 3;
		msg.obj = retMsg;
		handler.sendMessage(msg);
	}

	private void sendTaskDeleteMessage() {
		isFinished = false;
		DownloadManager.DownloadRetMessage retMsg = new DownloadManager.DownloadRetMessage(msg.getIndex(),
				(int) downloadPosition(), msg.getCallBack(),
				4);

		Message msg = new Message();
		msg.what = 4;
		msg.obj = retMsg;
		handler.sendMessage(msg);
	}

	public static String downloadPath() {
		return DictSetting.rootDir() + "downloadTemp/";
	}

	private void downloadFile() throws Exception {
		OfflineDictManager.checkOfflineDictDownDir();
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		// A name that is null, empty, "." or ".." or that has a directory part is refused with
		// error 9 before any path is built from it, and no row is inserted.
		if (!isPlainFileName(item.file)) {
			notifyError(9);
			return;
		}

		// The row must exist before the transfer, because updateDateBaseRecord does nothing when
		// no row matches the id.
		insertRecordIntoDatabase();

		String sFileName = item.file;
		int nDownStatus = item.down_status;
		long nFileSize = item.size;

		String strUrl;

		// 没有断点信息，表示第一次下载该词典包
		if (nDownStatus == 0 && !isTmpFileExist()) {
			strUrl = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
					DOWN_FLAG_BEGIN, sFileName);
		} else {
			strUrl = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
					DOWN_FLAG_RESUME, sFileName);
		}

		strUrl = new YDUrl.Builder(strUrl)
		.build().toUrlString(true);

		HttpPost postBegin = new HttpPost(strUrl);

		postBegin.addHeader("User-Agent", "Android");
		postBegin.addHeader("Accept", "*/*");

		// The range starts at the saved length, so 4096 saved bytes send "bytes=4096-". Status 1
		// with no temp file sends "bytes=0-".
		if (nDownStatus == 1 || isTmpFileExist()) {
			postBegin.addHeader("Range", "bytes=" + getFileLength() + "-");
		}

		HttpParams parameter = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parameter, TIME_OUT);
		HttpConnectionParams.setSoTimeout(parameter, TIME_OUT);

		HttpClient httpClient = new DefaultHttpClient(parameter);

		apnSetting.setApn(httpClient);

		HttpResponse response;

		try {
			response = httpClient.execute(postBegin);
			int statusCode = response.getStatusLine().getStatusCode();
			// The IOException thrown here is caught just below and turned into a SocketException,
			// so run treats a bad status as a network error.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				postBegin.abort();
				httpClient.getConnectionManager().shutdown();
				throw new IOException("offline dict download encount IOException");
			}
			in = response.getEntity().getContent();
		} catch (Exception e) {
			throw new SocketException();
		}

		response.getEntity().getContentLength();

		// Opened in append mode for a partial reply so that resumed bytes follow the ones already
		// saved. A full reply carries the whole file, so it is written from the start.
		out = new FileOutputStream(downloadPath() + sFileName + ".temp",
				response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT);

		try {
			// Reads in 1024-byte chunks until read returns 0 or less. The flag is checked after
			// each read, so the chunk read at cancel time is not written.
			byte[] buffer = new byte[1024];
			int len = 0;

			int readLen = 0;

			len = in.read(buffer);
			while (len > 0) {
				if (isInterupted) {
					break;
				}
				try {
					out.write(buffer, 0, len);
				} catch (Exception e) {
					throw new IOException("failed to write data");
				}

				readLen += len;
				// notify the UI about once per percent of the file
				if (readLen >= nFileSize / 100) {
					sendProgresssMessage(msg.getIndex());

					readLen = 0;
				}

				Thread.yield();
				len = in.read(buffer);
			}
		} catch (IOException e) {
			// A write failure, already turned into IOException, also ends up here and reaches run
			// as a network error.
			throw new SocketException("offline dict download encount netword error");
		} finally {
			httpClient.getConnectionManager().shutdown();
			out.flush();
			out.close();
		}
		// The stream is closed only after a normal end; after a cancel it is dropped.
		if (!isInterupted) {
			in.close();
		} else {
			in = null;
		}

		// A stream that ends early without a cancel still takes the finish path, so a short file
		// fails the MD5 check there and its row and temp file are removed.
		if (isInterupted && isPartialfile()) {
			if (!isDelete) {
				nDownStatus = 1;
				updateDateBaseRecord(nDownStatus);
				sendPauseMessage();
			} else {
				nDownStatus = 0;
				updateDateBaseRecord(nDownStatus);
				sendTaskDeleteMessage();
			}
		} else {
			isFinished = true;

			nDownStatus = 2;
			updateDateBaseRecord(nDownStatus);
			sendFinishMessage();
		}

	}

	/**
	 * getName equals the whole string only when the name has no directory separator.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.equals(new File(name).getName());
	}

	/**
	 * A missing file has length 0, so it counts as partial unless size is 0.
	 */
	private boolean isPartialfile() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		File file = new File(downloadPath() + item.file + ".temp");
		long len = file.length();
		return !(len == item.size);
	}

	private long getFileLength() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		File file = new File(downloadPath() + item.file + ".temp");
		return file.exists() ? file.length() : 0;
	}

	private long downloadPosition() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		File file = new File(downloadPath() + item.file + ".temp");
		return file.length();
	}

	private boolean isTmpFileExist() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		File file = new File(downloadPath() + item.file + ".temp");
		return file.exists() && file.length() > 0;
	}

	/**
	 * Status 1 and position 0 mark a fresh row. A duplicate id returns early, and an SQLException
	 * on insert is ignored.
	 */
	private void insertRecordIntoDatabase() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		if (isDictRecordExist(item.id))
			return;
		// insert into database
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("name", item.name);
		values.put("type", item.type);
		values.put("file", item.file);
		values.put("size", item.size);
		values.put("num", item.num);

		// Item id 17 is stored with the offlineTransPath folder; every other id gets
		// offlineDictPath plus its file name.
		if (item.id == 17) {
			values.put("path",
					OfflineDictManager.offlineTransPath());
		} else {
			values.put("path",
					OfflineDictManager.offlineDictPath() + item.file);
		}

		values.put("md5", item.md5);
		values.put("down_status",
				1);
		values.put("down_position", 0);
		values.put("isused", 0);

		try {
			DictOfflineDictProvider.getInstance().insert(
					OfflineDict.Dict.CONTENT_URI, values);
		} catch (SQLException e) {
			// do nothing
		}
	}

	/**
	 * The temp length is read before any move, so down_position records the bytes received. On
	 * status 2, a good MD5 moves the file into place, while a bad MD5 deletes the temp file and
	 * the row and switches to 0. Status 0 deletes the temp file and the row. Any other result
	 * updates the row.
	 */
	private void updateDateBaseRecord(int down_status) {
		OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();

		long download_pos = 0;

		File file = new File(downloadPath() + item.file + ".temp");

		if (file.exists()) {
			download_pos = file.length();
		}

		Cursor cursor = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null,
				"id=?",
				new String[] { String.valueOf(item.id) }, null);

		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}

		cursor.moveToFirst();

		// Column 0 is used as the _id key of the update below.
		int nID = cursor.getInt(0);
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);

		cursor.close();

		if (down_status == 2) {

			if (isDownloadComplete()) {
				File oldFile = null;

				// The old folder is wiped and the archive unpacked; a failed unzip downgrades the
				// result to status 1 and keeps the row.
				if (item.id == 17) {
					// delete previous dict file
					oldFile = new File(OfflineDictManager.offlineTransPath());
					Util.deleteSDCardFolderRecursively(oldFile);

					// unzip the temporary file into the translation folder
					try {
						UnzipUtility.unzip(file.getAbsolutePath(),
								OfflineDictManager.offlineTransPath());
						
						if (file.exists()) {
							file.delete();
						}
					} catch (IOException e) {
						down_status = 1;
					}

				}

				else {
					oldFile = new File(OfflineDictManager.offlineDictPath()
							+ item.file);

					if (oldFile.exists()) {
						oldFile.delete();
					}

					if (!file
							.renameTo(new File(OfflineDictManager
									.offlineDictPath() + item.file))) {
						// Marking the MD5 as not equal makes sendFinishMessage report failure even
						// though the hash matched.
						down_status = 1;
						iMD5Equal = MD5_NOT_EQUAL;
					}

				}

			} else {
				File oldFile = new File(downloadPath() + item.file + ".temp");
				if (oldFile.exists()) {
					oldFile.delete();
				}

				DictOfflineDictProvider.getInstance().delete(
						OfflineDict.Dict.CONTENT_URI,
						"id=?",
						new String[] { String.valueOf(item.id) });
				down_status = 0;
				item.down_status = down_status;
			}

		} else if (down_status == 0) {
			file.delete();
		}

		if (down_status == 0) {

			DictOfflineDictProvider.getInstance().delete(
					OfflineDict.Dict.CONTENT_URI,
					"id=?",
					new String[] { String.valueOf(item.id) });
		}

		else {
			item.down_status = down_status;
			values.put("down_status", down_status);
			values.put("down_position", download_pos);

			if (down_status == 2) {
				// Only a completed download marks the dictionary as used.
				values.put("isused", 1);
			}

			// update the record with the new status and position
			DictOfflineDictProvider.getInstance().update(
					OfflineDict.Dict.CONTENT_URI, values,
					"_id=?",
					new String[] { String.valueOf(nID) });
		}
	}

	private boolean isDictRecordExist(int downdict_id) {
		Cursor cursor = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null,
				"id=?",
				new String[] { String.valueOf(downdict_id) }, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return true;
		}
	}

	/**
	 * The loop notices the flag after its next read returns, and run's catch then skips its own
	 * pause message.
	 */
	public void cancleDownload() {
		isInterupted = true;
	}

	/**
	 * When idle it removes the temp file and the row and posts the delete message at once. When
	 * running it only sets the flags, and the copy loop takes its delete path.
	 */
	public void deleteDownload() {
		// delete download when download have not running
		if (!isRunning) {
			OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
			if (isPlainFileName(item.file)) {
				File dictTmpFile = new File(downloadPath() + item.file + ".temp");
				dictTmpFile.delete();
			}

			DictOfflineDictProvider.getInstance().delete(
					OfflineDict.Dict.CONTENT_URI,
					"id=?",
					new String[] { String.valueOf(item.id) });

			sendTaskDeleteMessage();
		}

		isInterupted = true;
		isDelete = true;
	}
}
