/*
 * Batches statistics entries, which are JSON strings, and posts them to a statistics server.
 * Normally push hands each item to a private looper thread, which stores it in a SQLite-backed
 * table. That thread uploads once the table already holds 16 rows, or schedules a forced upload 15
 * seconds after the first item lands in an empty table. An upload joins the stored rows into one
 * JSON array and deletes them only after a 2xx response. In test mode, items skip the database and
 * go into an in-memory queue that a separate HandlerThread drains and posts.
 */
package com.youdao.dict.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.env.Env;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class StatisticsManager {

	static final int UPLOAD_INTERVAL = 15000;// 上传时间间隔 15秒

	/**
	 * push and the handler both compare the stored row count against this limit, and new items are
	 * dropped once it is reached.
	 */
	static final int MAX = 512;// 最大允许存储数量

	static final int COUNT = 16;// 这么多时自动上传

	static final int CHECK_AND_UPLOAD = 1;

	static final int FORCE_UPLOAD = 2;

	static final int ADD_ITEM = 3;
	/**
	 * Caps the in-memory test-mode queue, and entries offered beyond it are discarded.
	 */
	private static final int MAX_LOG_QUEUE_NUM = 256;

	/**
	 * Set once by close, and checked by push, force, checkAndUpload and the handler before they
	 * touch the database.
	 */
	private boolean closed;

	StatisticsDB sdb;

	private HttpClientUtils.HttpApnSetting apnSetting;

	private StatisticsRunnable runnable = null;

	private volatile updateLogHandlerThread mHandlerThread;

	private volatile ConcurrentLinkedQueue<String> uploadQueue = null;

	/**
	 * With a null context, sdb, apnSetting and runnable all stay null, so push returns false and
	 * no database upload runs. If the database fails to open, the looper thread still starts but
	 * ADD_ITEM messages are ignored.
	 */
	StatisticsManager(Context context, String name) {
		if(context != null) {
			SQLiteDatabase db = null;
			try {
				db = context.getApplicationContext().openOrCreateDatabase(name,
						Context.MODE_PRIVATE, null);
			} catch (SQLiteException e) {
			}
			if (db != null) {
				sdb = new StatisticsDB(db);
			}
			apnSetting = new HttpClientUtils.HttpApnSetting(DictApplication
					.getInstance().getApplicationContext());
			runnable = new StatisticsRunnable();
			// The handler is assigned on the new thread, so calls made right after construction
			// can see a null handler and are dropped.
			new Thread(runnable).start();
		}
	}

	/**
	 * Lazily creates the queue and its worker with double-checked locking, then signals the worker
	 * on every call.
	 */
	public void updateLog(final String json) {
		if (uploadQueue == null) {
			synchronized (StatisticsManager.class) {
				if (uploadQueue == null) {
					uploadQueue = new ConcurrentLinkedQueue<String>();
				}
			}
		}
		if (uploadQueue.size() < MAX_LOG_QUEUE_NUM) {
			uploadQueue.add(json);
		}
		if (mHandlerThread == null) {
			synchronized (StatisticsManager.class) {
				if (mHandlerThread == null) {
					mHandlerThread = new updateLogHandlerThread(
							"updateLogHandlerThread");
				}
			}
		}
		mHandlerThread.sendMessage();
	}

	/**
	 * Only the handler thread calls this, and maxId is read first so the same bound limits both
	 * the query and the later delete.
	 */
	private synchronized void doUpload() {
		if (!closed && sdb != null && sdb.count() != 0) {
			long maxId = sdb.maxId();
			StringBuffer sBuffer = new StringBuffer();
			Cursor c = sdb.queryBeforeId(maxId);
			try {
				// For stored rows a, b and c this builds "[a,b,c]". An empty cursor returns
				// without posting.
				sBuffer.append('[');
				if (c.moveToFirst()) {
					sBuffer.append(c.getString(0));
					while (c.moveToNext()) {
						sBuffer.append(',');
						sBuffer.append(c.getString(0));
					}
				} else {
					return;
				}
				sBuffer.append(']');
			} catch (Exception e) {
				return;
			} finally {
				c.close();
			}
			// 此处不判断包中日志条数
			// 需要确认已接收到服务器端的确认再删除，避免漏条目
			if (doUpload(sBuffer.toString())) {
				sdb.deleteBeforeId(maxId);
			}
		}
	}

	/**
	 * Returns true only for a 2xx status: 204/100 is 2, but 302/100 is 3. Any exception leaves the
	 * result false.
	 */
	private boolean doUpload(final String json) {
		if (json != null && json.length() > 0) {
			HttpClient client = new DefaultHttpClient();
			boolean result = false;
			try {
				HttpPost postMethod = new HttpPost(DictSetting.STATS_URL);
				postMethod.addHeader("Accept-Encoding", "gzip");
				postMethod.addHeader("Cookie", User.getInstance()
						.getCookieString());
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("batchLog", json));
				nvp.add(new BasicNameValuePair("method", "batchLog"));
				nvp.add(new BasicNameValuePair("imei", Env.agent().imei()));
				nvp.add(new BasicNameValuePair("screen", Env.agent().screen()));
				nvp.add(new BasicNameValuePair("model", Env.agent().model()));
				nvp.add(new BasicNameValuePair("mid", Env.agent().mid()));
				nvp.add(new BasicNameValuePair("vendor", Env.agent().vendor()));
				nvp.add(new BasicNameValuePair("keyfrom", Env.agent()
						.keyFrom()));
				if (!TextUtils.isEmpty(User.getInstance().getUserid())) {
					nvp.add(new BasicNameValuePair("userid", User.getInstance()
							.getUserid()));
				}
				if (!TextUtils.isEmpty(User.getInstance().getUsername())) {
					nvp.add(new BasicNameValuePair("username", User
							.getInstance().getUsername()));
				}

				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(nvp,
						"UTF-8");
				postMethod.setEntity(postEntity);

				apnSetting.setApn(client);
				HttpResponse resp = client.execute(postMethod);
				result = resp.getStatusLine().getStatusCode() / 100 == 2;
				postEntity.consumeContent();
			} catch (Exception e) {
			} finally {
				// Each call creates its own client, and this shutdown releases its connections
				// whether or not the post succeeded.
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		return false;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes the database before quitting the looper, and messages still queued are not processed
	 * after the quit.
	 */
	public void close() {
		if (!closed) {
			if (sdb != null) {
				sdb.close();
			}
			closed = true;
			if (runnable != null && runnable.handler != null) {
				runnable.handler.getLooper().quit();
			}
		}
	}

	/**
	 * 放入一个项目
	 * 
	 * @param item
	 */
	public boolean push(String item) {
		// Test mode bypasses both the closed flag and the MAX limit.
		if (DictSetting.isOnTest()) {
			updateLog(item);
			return true;
		}

		if (closed) {
			return false;
		}

		// This count is read on the caller's thread, so the handler checks it again before
		// inserting.
		int count = 0;
		if (sdb != null) {

			count = sdb.count();
		}
		if (count < MAX) {
			if (runnable != null && runnable.handler != null) {
				Message msg = runnable.handler.obtainMessage(ADD_ITEM, item);
				return runnable.handler.sendMessage(msg);
			}
		}
		return false;
	}

	/**
	 * 强制上传
	 */
	public void force() {
		if (!closed) {
			if (runnable != null && runnable.handler != null) {
				runnable.handler.sendEmptyMessage(FORCE_UPLOAD);
			}
		}
	}

	/**
	 * 清空
	 */
	public void clear() {
		// Deletes every stored row on the caller's thread, not through the handler.
		sdb.deleteAll();
	}

	/**
	 * 检查数量并上传
	 */
	public void checkAndUpload() {
		if (!closed) {
			if (runnable != null && runnable.handler != null) {
				runnable.handler.sendEmptyMessage(CHECK_AND_UPLOAD);
			}
		}
	}

	class StatisticsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK_AND_UPLOAD) {
				if (!closed && sdb != null && sdb.count() >= COUNT) {
					doUpload();
				}
			} else if (msg.what == FORCE_UPLOAD) {
				doUpload();
			} else if (msg.what == ADD_ITEM) {
				String json = (String) msg.obj;
				if (!closed && sdb != null) {
					int count = sdb.count();
					if (count < MAX) {
						if (sdb.push(json) > 0) {
							// count is the size before the insert: with 16 rows the 17th push
							// uploads all 17. With 0 rows, the first push starts the 15-second
							// timer, and removeMessages keeps only one timer pending.
							if (count >= COUNT) {
								doUpload();
							} else if (count == 0) {
								removeMessages(FORCE_UPLOAD);
								sendEmptyMessageDelayed(FORCE_UPLOAD,
										UPLOAD_INTERVAL);
							}
						}
					}
				}
			}
		}
	}

	private class StatisticsRunnable implements Runnable {
		public Handler handler = null;

		@Override
		public void run() {
			// prepare must run before the handler is created, because a Handler binds to the
			// current thread's looper.
			Looper.prepare();
			handler = new StatisticsHandler();
			Looper.loop();
		}
	}

	private class updateLogHandlerThread extends HandlerThread {

		private volatile Handler mHandler;

		public updateLogHandlerThread(String name) {
			super(name);
			// Starts itself in the constructor, so getLooper in sendMessage has a running thread
			// to wait for.
			start();
		}

		public void sendMessage() {
			if (mHandler == null) {
				synchronized (updateLogHandlerThread.class) {
					if (mHandler == null) {
						mHandler = new AsynHandler(getLooper());
					}
				}
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	public class AsynHandler extends Handler {

		public AsynHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Polls the first entry, then at most as many as the size read afterwards, so entries
			// added during the drain wait for the next message. The upload result is ignored, so
			// entries from a failed post are not retried.
			if (!uploadQueue.isEmpty()) {
				StringBuffer sBuffer = new StringBuffer();
				String json = uploadQueue.poll();
				sBuffer.append('[');
				sBuffer.append(json);
				int count = uploadQueue.size();
				for (int i = 0; i < count; i++) {
					json = uploadQueue.poll();
					if (json != null) {
						sBuffer.append(',');
						sBuffer.append(json);
					}
				}
				sBuffer.append(']');
				doUpload(sBuffer.toString());
				super.handleMessage(msg);
			}
		}
	}

}
