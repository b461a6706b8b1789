/*
 * Drives an app-exchange flow: it fetches a list of partner apps, downloads a chosen APK into a
 * shared exchange directory through the download manager, and reports download, install and
 * activation events to remote endpoints as JSON encrypted with AESUtils. The chosen item is saved
 * to a file named after the host's netease_exchange_app meta-data value. The broadcast receiver
 * reads that file back to match completed downloads and package installs against it.
 * registerReceiver must be called before any events are handled, and report calls made from the
 * receiver run in background UserTasks.
 */
package com.youdao.dict.neteaseappexchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.common.ResponseListener;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.SerializableHelper;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.UserTask;
import com.calronix.providers.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetEaseAppExchange {

    private static final String TAG = "NetEaseAppExchange";
    private static final String FETCH_APPS_INFO = "http://exchange.example/m/apps";
    private static final String MY_APP_ID = "YOUR_APP_ID";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String REPORT_DOWNLOADED = "http://exchange.example/m/report/downloaded";
    private static final String REPORT_INSTALLED = "http://exchange.example/m/report/installed";
    private static final String REPORT_ACTIVED = "http://exchange.example/m/report/actived";
    private static final boolean DEBUG = false;

    public static final int EXCHANGE_APP_INSERT_POSITION = 16;
	/**
	 * One directory holds the download destination, the saved .info item files and the renamed
	 * APKs, so all path checks here resolve against it.
	 */
	private static final String EXCHANGE_DOWNLOAD_DIR = DictSetting.rootDir()+"exchange";

	/**
	 * Called with the installed package name after a matching install; null means no callback is
	 * made.
	 */
	private ResponseListener<String> mInstalledListener;

	/**
	 * whether application has installed with this item
	 */
	public boolean isAppInstalled(Context context, ExItem item) {
		return PackageUtil.isInstalled(context, item.packageName);
	}

	/**
	 * execute() returns the parsed result directly, so this call blocks until the fetch ends; any
	 * failure yields an empty list rather than null.
	 */
	public List<ExItem> fetchExchangeAppInfo() {
		List<ExItem> apps = new ArrayList<ExItem>();
		try {
			AppExResult result = new NetworkTasks.FetchExAppsInfoTask(
					FETCH_APPS_INFO, MY_APP_ID).execute();
			// A null result or null msg list throws here and lands in the catch, leaving the list
			// empty.
			apps.addAll(result.msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

    /**
	 * report to the NetEase AppExchange after apk downloaded
	 */
	public boolean reportDownloaded(String msg) {
		// Stays false unless the server result reports OK, and a thrown exception also gives
		// false, so a network error and a rejection look the same to callers.
		boolean isSuccess = false;
		try {
			MsgExResult result = new NetworkTasks.ReportExchangeTask(
                    REPORT_DOWNLOADED, MY_APP_ID, msg)
					.execute();
			isSuccess = result.isOk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * report to the NetEase AppExchange after apk installed
	 */
	public boolean reportInstalled(String msg) {
		boolean isSuccess = false;
		try {
			MsgExResult result = new NetworkTasks.ReportExchangeTask(
                    REPORT_INSTALLED, MY_APP_ID, msg)
					.execute();
			isSuccess = result.isOk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * report to the NetEase AppExchange after application actived
	 */
	public boolean reportActivated(String msg) {

		boolean isSuccess = false;
		try {
			MsgExResult result = new NetworkTasks.ReportExchangeTask(
                    REPORT_ACTIVED, MY_APP_ID, msg)
					.execute();
			isSuccess = result.isOk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;

	}

	/**
	 * whether the host application is NetEase Exchange Application
	 */
	public boolean isNetEaseExchangeApp(Context context) {

		// True only for a non-empty meta-data value; saveExchangeItem and getExchangeAppInfo use
		// that same value as the item file name.
		return !TextUtils.isEmpty(PackageUtil.getApplicationMetaData(context,
				"netease_exchange_app"));
	}

	public void saveExchangeItem(Context context, ExItem item) {

		// Nothing is saved when the meta-data is empty, so getExchangeAppInfo will later return
		// null.
		String exMeta = PackageUtil.getApplicationMetaData(context,
				"netease_exchange_app");
		if (!TextUtils.isEmpty(exMeta)) {
			File dir = new File(EXCHANGE_DOWNLOAD_DIR);
			// Creates the whole directory chain so saveObject has a parent directory to write
			// into.
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(EXCHANGE_DOWNLOAD_DIR, exMeta + ".info");
			SerializableHelper.saveObject(item, file.getAbsolutePath());
		}
	}

	/**
	 * Returns null when the meta-data is missing or no item was saved yet; the receiver relies on
	 * that null to ignore unrelated events.
	 */
	public ExItem getExchangeAppInfo(Context context) {

		String exMeta = PackageUtil.getApplicationMetaData(context,
				"netease_exchange_app");

		if (!TextUtils.isEmpty(exMeta)) {
			File file = new File(EXCHANGE_DOWNLOAD_DIR, exMeta + ".info");
			if (file.exists()) {
				return (ExItem) SerializableHelper.readObject(file
						.getAbsolutePath());
			}
		}
		return null;
	}

	public boolean needUpdate(Context context, ExItem item) {

		try {
			String version = PackageUtil.getPkgVersionName(context,
					item.packageName);
			// Dots are stripped and the digits read as one integer, e.g. minVersion "2.1.0"
			// becomes 210 and an installed "2.0.5" becomes 205, so 205 < 210 returns true.
			int minVersion = Integer.valueOf(item.minVersion.replace(".", ""));
			int currentVersion = Integer.valueOf(version.replace(".", ""));
			if (currentVersion < minVersion)
				return true;

		} catch (Throwable e) {
			// unparsable or missing version: treat as no update needed
		}
		// Also reached when the installed version already meets the minimum, or when any step
		// above throws, such as a missing package or a non-numeric version.
		return false;
	}

	public String generateApkName(ExItem item) {
		// For appId "42" and version "1.3" this gives "42_1.3.apk"; the receiver renames finished
		// downloads to this name.
		return item.appId + "_" + item.version + ".apk";
	}

	public File getPath(ExItem item) {
		return new File(EXCHANGE_DOWNLOAD_DIR, generateApkName(item));
	}

	public void downloadFile(Context context, ExItem item) {

		// Without a URL nothing is queued and no lookup is made.
		if (TextUtils.isEmpty(item.downloadUrl))
			return;

		Uri serverUri = Uri.parse(item.downloadUrl);
		// The request is built up front but only submitted in the enqueue branches below; its tag
		// is this instance's toString.
		DownloadManager.Request request = new DownloadManager.Request(serverUri)
				.setDestinationPath(EXCHANGE_DOWNLOAD_DIR)
				.setTitle(generateApkName(item))
				.setDownloadTag(this.toString());

		File file = getPath(item);
		// An APK already at the renamed path means an earlier download finished, so nothing is
		// done.
		if (!file.exists()) {
			State state = null;
            Cursor cursor = null;
			try {
				// The query has no filter, so every download entry is scanned and matched by exact
				// uri.
				cursor = DownloadManager.getInstance(context).query(
						new DownloadManager.Query());
				// On an empty cursor moveToFirst leaves isAfterLast true, the loop never runs and
				// state stays null.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String uri = cursor.getString(cursor
							.getColumnIndex("uri"));
					if (!item.downloadUrl.equals(uri)) {
						cursor.moveToNext();
						continue;
					}

					int id = cursor.getInt(cursor
							.getColumnIndexOrThrow("_id"));
					int status = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("status"));

					state = new State(id, uri, status);
					break;
				
				} 
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if( cursor != null){
					cursor.close();
				}
			}

			// A null state means no entry had this URL, or the query threw, so a fresh request is
			// enqueued.
			if (state == null) {
				DownloadManager.getInstance(context).enqueue(request);
			} else {
				// Status 4 resumes the existing entry, 8 or 16 removes it and enqueues again, and
				// any other status leaves it running untouched.
				switch (state.status) {
				case 4:
					DownloadManager.getInstance(context).resumeDownload(state.id);
					break;
				case 8:
				case 16:
					DownloadManager.getInstance(context).remove(state.id);
					DownloadManager.getInstance(context).enqueue(request);
					break;
				default:
					break;
				}
			}
		}
	}

	public void setOnInstalledListener(ResponseListener<String> listener) {
		mInstalledListener = listener;
	}

	public void unRegisterInstalledListener() {
		mInstalledListener = null;
	}

	/**
	 * Overwritten on each registerReceiver call; unregisterReceiver uses whichever receiver was
	 * assigned last.
	 */
	private BroadcastReceiver mReceiver;

	public void registerReceiver(final Context context) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if ("youdao.intent.action.DOWNLOAD_COMPLETE"
							.equalsIgnoreCase(action)) {
                        Cursor cursor = null;
						try {
							 // Defaults to -1 when the intent carries no download id.
							 long id = intent.getLongExtra(
							 "extra_download_id", -1);

							cursor = DownloadManager.getInstance(context)
									.query(new DownloadManager.Query()
											.setFilterById(id));
							cursor.moveToFirst();
							ExItem item = getExchangeAppInfo(context);
							// Only a found row whose uri equals the saved item's downloadUrl and
							// whose status is 8 leads to the rename and the download report.
							if (!cursor.isAfterLast() && item != null
									&& item.downloadUrl != null
									&& item.downloadUrl.equals(cursor.getString(cursor
											.getColumnIndex("uri")))
									&& cursor.getInt(cursor
											.getColumnIndexOrThrow("status")) == 8) {
								// 下载完毕
								if (item != null) {
									String path = cursor
											.getString(cursor.getColumnIndex("local_uri"));
									File file = new File(Uri.parse(path)
											.getPath());
									// Renaming to generateApkName makes downloadFile's getPath
									// existence check find the APK and skip any later download.
									file.renameTo(new File(EXCHANGE_DOWNLOAD_DIR,
													generateApkName(item)));
									
									YLog.d(TAG, "download complete  rename to = "
											+ new  File(EXCHANGE_DOWNLOAD_DIR, 
												generateApkName(item)));
								}
									
									
								// The entry is removed after the file has been moved out of its
								// recorded location.
								DownloadManager.getInstance(context).remove(id);

								String appId = item.appId;
								// Sent as 1 when the installed package's version is below
								// item.minVersion per needUpdate, else 0.
								int isUpdate = needUpdate(context, item) ? 1 : 0;
								String version = item.version;
								String deviceUuid = ExchangeHelper
										.getDeviceIdUpM(context);
								final JSONObject data = new JSONObject();
								data.put("relatedAppId", appId);
								data.put("isUpdate", isUpdate);
								data.put("version", version);
								data.put("deviceUuid", deviceUuid);

								// The same JSON-then-encrypt scheme is used for the install report
								// below.
								final String msg = AESUtils.getInstance()
										.encrypt(data.toString(), SECRET_KEY);

								YLog.d(TAG, "relatedAppId = " + appId
										+ ", isUpdate = " + isUpdate
                                        + ", version=" + version
										+ ", deviceUuid=" + deviceUuid
                                        + ", msg = " + msg);
								// reportDownloaded blocks on the network, so it runs in a
								// background task instead of on the receiver's thread.
								new UserTask<Void, Void, Void>() {
									@Override
									public Void doInBackground(
											Void... params) {
										reportDownloaded(msg);
										return null;
									}

								}.execute();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						} finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
					} else if (Intent.ACTION_PACKAGE_ADDED
							.equalsIgnoreCase(action)
							|| Intent.ACTION_PACKAGE_REPLACED
									.equalsIgnoreCase(action)) {
						// Package broadcasts carry a "package:<name>" URI; the scheme-specific
						// part is the bare package name.
						final String packageName = intent.getData()
								.getSchemeSpecificPart();
						YLog.d(TAG, "finish install packageName");
						ExItem item = getExchangeAppInfo(context);
						// Only the saved exchange item's package triggers the report and the
						// listener; other installs are ignored.
						if (item != null && packageName.equals(item.packageName)) {
							final String appId = item.appId;
							final String version = item.version;
							final String deviceUuid = ExchangeHelper
									.getDeviceIdUpM(context);
							final JSONObject data = new JSONObject();
							try {
								data.put("relatedAppId", appId);
								data.put("version", version);
								data.put("deviceUuid", deviceUuid);
								final String msg = AESUtils.getInstance()
										.encrypt(data.toString(), SECRET_KEY);

								YLog.d(TAG, "relatedAppId = " + appId
										+ ", version=" + version
										+ ", deviceUuid=" + deviceUuid
										+ ", msg = " + msg);

								new UserTask<Void, Void, Void>() {
									@Override
									public Void doInBackground(
											Void... params) {
										// 下载的10分钟内安装才汇报
										if (DictApplication
												.getInstance()
												.getCachedData(
														"installed_from_exchange") != null) {
											// The cached value is read as a Long timestamp in
											// milliseconds.
											long loadTime = (Long) DictApplication
													.getInstance()
													.getCachedData(
															"installed_from_exchange");
											long timeBetween = System
													.currentTimeMillis()
													- loadTime;
											// Reports only within 600000 ms of that timestamp: one
											// cached at t and checked at t+300000 reports, and a
											// negative gap after a clock change does not.
											if (timeBetween >= 0
													&& timeBetween <= 10 * 60 * 1000) {
												reportInstalled(msg);
											}
										}

										return null;
									}

								}.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Runs right after the task is started, without waiting for it, and
							// whether or not the time window lets the report go out.
							if (mInstalledListener != null) {
								mInstalledListener.onResponse(packageName);
							}
						}
					}
			} // onReceive
		};

		// One receiver object is registered twice with separate filters; the package filter needs
		// the "package" data scheme to receive add and replace broadcasts.
		context.registerReceiver(mReceiver, new IntentFilter(
                "youdao.intent.action.DOWNLOAD_COMPLETE"));

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		iFilter.addDataScheme("package");

		context.registerReceiver(mReceiver, iFilter);
	}

	public void unregisterReceiver(final Context context) {
		context.unregisterReceiver(mReceiver);
	}

	/**
	 * Holds the id, uri and status of the download entry that downloadFile matched by URL, for the
	 * status dispatch.
	 */
	private static class State {
		public long id;
		public String uri;
		public int status;

		public State(long id, String uri, int status) {
			this.id = id;
			this.uri = uri;
			this.status = status;
		}
	}
}
