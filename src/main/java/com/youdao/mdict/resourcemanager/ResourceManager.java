/*
 * Keeps a local set of resource files under the app's files directory and refreshes it from a
 * server. initResourceAndStart picks one path: copy the bundled asset zips (InitResourceTask),
 * apply files already downloaded into the cache directory (UpdateTask), or check the server
 * (runCheck). The check compares the server's name-to-version JSON with json.txt in the resource
 * directory and downloads newer files into the cache. When every download finishes, it sets the
 * update flag so a later start applies them. mIsRunning is shared by all these steps and blocks
 * overlapping runs until one ends. Separately, startShell downloads every listed file into an
 * external storage folder and zips it.
 */
package com.youdao.mdict.resourcemanager;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.resourcemanager.core.DownloadListener;
import com.youdao.dict.resourcemanager.core.DownloadManager;
import com.youdao.dict.resourcemanager.core.DownloadRequest;
import com.youdao.dict.resourcemanager.core.DownloadTask;
import com.youdao.dict.resourcemanager.core.ResourceHandleCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {
	private static final String TAG = "ResourceManager";
	private static final String ASSETS_RESOURCE_DIR = "resources";
	private static final String RESOURCE_UPDATE_NAME = "dict_resource";
	/**
	 * External storage folder used only by the full-download path: getFileJson, getAllResourceFile
	 * and zipResourceFile.
	 */
	private static final File RESOURCE_UPDATE_DIR = new File(
			Environment.getExternalStorageDirectory(),
			RESOURCE_UPDATE_NAME);

	/**
	 * ResourceMarker.isMarkedInit compares the stored preference with NATIVE_RESOURCE_VERSION, so
	 * raising the number makes the next start copy the bundled assets again.
	 */
	final static String NATIVE_RESOURCE_VERSION_KEY="native_resource_version";
	final static int NATIVE_RESOURCE_VERSION=30;

	/**
	 * volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private volatile static ResourceManager smInstance;
	final static String RESOURCE_DIR = "/resources";
	final static String DOWNLOAD_CACHE_DIR = "/downloadCache";
	/**
	 * The same name is used for the local version map in the resource directory and for the server
	 * copy saved in the cache directory.
	 */
	final static String JSON_TXT = "/json.txt";

	private String mResourceDir;
	private String mCacheDir;
	private String mRootDir;

	/**
	 * Downloads still pending in the current batch; excuteDownload sets it to the batch size and
	 * each finished download decrements it.
	 */
	private AtomicInteger mCount = new AtomicInteger(0);
	/**
	 * Source of per-request tags, reset to 1 for each batch.
	 */
	private AtomicInteger mTagCount = new AtomicInteger(1);
	/**
	 * Set when initResourceAndStart accepts a call and cleared when a run ends; while it is true,
	 * further calls are ignored.
	 */
	private AtomicBoolean mIsRunning = new AtomicBoolean(false);
	/**
	 * When true, runCheck does nothing unless the device is on Wi-Fi.
	 */
	private boolean mIsWifi = true;
	/**
	 * Whether a successful init or update goes on to runCheck.
	 */
	private boolean mIsStartCheck = false;

	// inner use only
	private AtomicInteger resourceCount = new AtomicInteger(0);
	/**
	 * taskCount numbers the full-download requests; resourceCount counts how many of them are
	 * still pending.
	 */
	private AtomicInteger taskCount = new AtomicInteger(0);
	/**
	 * May be null; it is told when the init and update tasks start and finish.
	 */
	private ResourceHandleCallback mResourceHandleCallback;

	/** only test ! should use the product data when product ! **/
	public static boolean isTestMode = false;

	/**
	 * isTestMode is cleared before it is tested, so the root is under the app files directory. The
	 * resources and downloadCache directories are created here if they are missing.
	 */
	private ResourceManager() {
		isTestMode = false;
		if (isTestMode) {
			mRootDir = Environment.getExternalStorageDirectory() + "/ResourceManager";
		} else {
			mRootDir = DictApplication.getInstance().getFilesDir() + "/ResourceManager";
		}

		mResourceDir = mRootDir + RESOURCE_DIR;
		mCacheDir = mRootDir + DOWNLOAD_CACHE_DIR;

		File resourceDir = new File(mResourceDir);

		if (!resourceDir.exists()) {
			resourceDir.mkdirs();
		}

		File mCachedir = new File(mCacheDir);
		if (!mCachedir.exists()) {
			mCachedir.mkdirs();
		}
	}

	/**
	 * Only a call made while no run is active takes effect, and its arguments replace the stored
	 * flags. The asset copy takes priority over a pending update.
	 */
	public void initResourceAndStart(boolean isWifi, boolean start,
			ResourceHandleCallback resourceHandleCallback) {
		if (!mIsRunning.get()) {
			mIsWifi = isWifi;
			mIsStartCheck = start;
			mResourceHandleCallback = resourceHandleCallback;
			mIsRunning.set(true);
			// isMarkCopyed is true when copyed.dat is missing, so a deleted marker also triggers a
			// fresh asset copy.
			if (ResourceMarker.isMarkedInit()
					|| ResourceMarker.isMarkCopyed(mResourceDir)) {
				new InitResourceTask().execute();
			} else if (ResourceMarker.isMarkedUpdate()) {
				new UpdateTask().execute();
			} else {
				runCheck();
			}
		}
	}

	public static ResourceManager getInstance() {
		if (smInstance == null) {
			synchronized (ResourceManager.class) {
				if (smInstance == null) {
					smInstance = new ResourceManager();
				}
			}
		}
		return smInstance;
	}

	public String getRootDir() {
		return mRootDir;
	}

	public String getResourceDir() {
		return mResourceDir;
	}

	/**
	 * Applies the files that an earlier check downloaded into the cache directory to the resource
	 * directory.
	 */
	private class UpdateTask extends UserTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			if (mResourceHandleCallback != null) {
				mResourceHandleCallback
						.onRMHandlerStart(ResourceHandleCallback.State.UPDATE);
			}
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			File downloadDir = new File(mCacheDir);
			if (downloadDir == null || !downloadDir.exists()) {
				return false;
			}
			// For a zip, the directory it unpacks to in data is deleted first so entries from the
			// older version do not survive. The adjusted file is then unzipped in its zip
			// directory; other files are only passed through adjustFileFromCache.
			ArrayList<String> pathes = ResourceUtil.getAllFilesPath(downloadDir);
			for (String downloadFilePath : pathes) {
				final File downloadFile = new File(downloadFilePath);
				if (ResourceUtil.isZipFile(downloadFile)) {
					String realDir = ResourceUtil
							.getDownloadZipDirInData(downloadFile);
					File dir = new File(realDir);
					try {
					if (dir != null && dir.exists()) {
							FileUtils.deleteDirectory(dir);
						}
						File realFile = ResourceUtil
								.adjustFileFromCache(downloadFile.getPath());
						ResourceUtil.unzipFiles(realFile,
								ResourceUtil.getZipFileDir(realFile));
					} catch (IOException e) {
						Log.e(TAG, e.toString());
						// The first IOException stops the loop and leaves the cache as it is.
						return false;
					}
				} else {
					ResourceUtil.adjustFileFromCache(downloadFilePath);
				}
			}
			// The cache is emptied only after every file has been handled.
			ResourceUtil.clearDir(new File(mCacheDir));
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (DictSetting.debugMode && result) {
				Toast.makeText(DictApplication.getInstance(), "升级资源文件完成",
						Toast.LENGTH_LONG).show();
			}

			// A run continues into runCheck only after success and when a check was requested;
			// otherwise it ends here.
			if (result && mIsStartCheck) {
				ResourceManager.getInstance().runCheck();
			} else {
				mIsRunning.set(false);
			}
			// The update flag is cleared whether the update succeeded or failed.
			ResourceMarker.markUpdateResource(false);
			if (mResourceHandleCallback != null) {
				mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.UPDATE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Replaces the resource directory's contents with the zips bundled under assets/resources.
	 */
	private class InitResourceTask extends UserTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			if (mResourceHandleCallback != null) {
				mResourceHandleCallback
						.onRMHandlerStart(ResourceHandleCallback.State.INIT);
			}
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// The directory is emptied first, so files from earlier updates are discarded.
				ResourceUtil
						.clearDir(new File(ResourceManager.getInstance().mResourceDir));
				AssetManager assetManager = DictApplication.getInstance()
						.getAssets();
				String[] fileNames = assetManager.list(ASSETS_RESOURCE_DIR);
				// Each asset is treated as a zip. For example, resources/x.zip is copied to the
				// resource directory, unzipped there, and the copied zip is deleted.
				for (String fileName : fileNames) {
					File desFile = new File(ResourceManager.getInstance().mResourceDir,
							fileName);
					ResourceUtil.copyAssetsFileToPath(DictApplication
							.getInstance(),
							(ASSETS_RESOURCE_DIR + "/" + fileName), desFile.getParent(),
							fileName);
					ResourceUtil.unzipFiles(desFile, desFile.getParent());
					desFile.delete();
				}
				// The version preference and the copy marker are written only after every asset is
				// handled, so an IOException leaves both unset and the copy is retried on the next
				// start.
				PreferenceUtil.putInt(NATIVE_RESOURCE_VERSION_KEY, NATIVE_RESOURCE_VERSION);
				ResourceMarker.markCopyed(mResourceDir);
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result && mIsStartCheck) {
				ResourceManager.getInstance().runCheck();
			} else {
				mIsRunning.set(false);
			}
			if (mResourceHandleCallback != null) {
				mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.INIT);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on a background task and ends the run when there is nothing to download; otherwise it
	 * hands the map to excuteDownload.
	 */
	private void runCheck() {
		new UserTask<Void, Void, HashMap<String, Integer>>() {

			@Override
			public HashMap<String, Integer> doInBackground(Void... arg0) {
				if (!PreferenceSetting.getInstance().connectedAsWifi() && mIsWifi) {
					return null;
				}

				Env.agent().readAbtest();
				if (mResourceDir == null) {
					return null;
				}

				// A null abtest value ends the check without contacting the server.
				String abtest = Env.agent().abtest();
				if (abtest == null) {
					return null;
				}

				if (isTestMode) {
					abtest = "-1";
				}

				// The check URL is built from the CHECK_FILE_URL format with the app version and
				// the abtest value.
				String url = String.format(DictSetting.CHECK_FILE_URL,
					Env.agent().version(), abtest);
				Map<String, String> header = User.getInstance().getCookieHeader();
				String jsonStr = DictHttpClient.getString(url, header, null);
				if (jsonStr == null) {
					return null;
				}

				// The server reply becomes a map of file name to version, and malformed JSON ends
				// the check.
				HashMap<String, Integer> netFileMap = null;
				try {
					JSONObject object = new JSONObject(jsonStr);
					netFileMap = jsonObjectToMap(object);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
					return null;
				}

				// If the local json.txt cannot be read or parsed, the check returns null and
				// nothing is downloaded.
				HashMap<String, Integer> cacheFileMap = null;
				try {
					String cacheJson = ResourceUtil
							.readFromFile(new File(mResourceDir + JSON_TXT));
					cacheFileMap = jsonObjectToMap(new JSONObject(cacheJson));
				} catch (FileNotFoundException e) {
					Log.e(TAG, e.toString());
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}

				if (cacheFileMap == null) {
					return null;
				}
				HashMap<String, Integer> filesToBeUpdate = filterFilesToUpdate(netFileMap,
						cacheFileMap);

				// An empty map means every file is current; onPostExecute then ends the run.
				if (null == filesToBeUpdate || filesToBeUpdate.isEmpty()) {
					return filesToBeUpdate;
				}

				// The cache is emptied before the new batch, and the server JSON is saved there
				// next to the downloads. A write failure is only logged, and the downloads still
				// go ahead.
				try {
					File dir = new File(mCacheDir);
					if (null != dir && dir.exists()) {
						ResourceUtil.clearDir(dir);
					}
					ResourceUtil.writeToFile(jsonStr, mCacheDir + JSON_TXT);
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
				return filesToBeUpdate;
			}

			@Override
			public void onPostExecute(HashMap<String, Integer> fileMaps) {
				if (fileMaps == null || fileMaps.isEmpty()) {
					mIsRunning.set(false);
					return;
				}
				excuteDownload(fileMaps);
			}

		}.execute();
	}

	/**
	 * Queues one download per file. For example, 3 files set mCount to 3 and get tags "1", "2" and
	 * "3", and the third finish brings mCount to 0. The URL is GET_FILE_URL followed by the
	 * version, so version 12 appends "12". A file name may contain subdirectories, whose parents
	 * are created under the cache directory.
	 */
	private void excuteDownload(HashMap<String, Integer> fileMaps) {
		mTagCount.set(1);
		mCount.set(fileMaps.size());
		Log.d("DownloadTask#count:", String.valueOf(mCount.intValue()));
		for (String fileName : fileMaps.keySet()) {
			int version = fileMaps.get(fileName);
			String getFileUrl = DictSetting.GET_FILE_URL + version;
			String path = mCacheDir + "/" + fileName;
			File downloadFile = new File(path);
			File downloadFileDir = downloadFile.getParentFile();
			if (null != downloadFileDir & !downloadFileDir.exists()) {
				downloadFileDir.mkdirs();
			}

			DownloadRequest downloadRequest = new DownloadRequest(getFileUrl,
					downloadFileDir.getPath(), downloadFile.getName(),
					new DownloadListener() {
						@Override
						public void onDownloadStart(DownloadRequest downloadRequest) {
							Log.d(TAG, "download start:" + downloadRequest.customFileName);
						}

						@Override
						public void onDownloadProgress(DownloadRequest downloadRequest,
								int progress) {
							Log.d(TAG, "download:" + downloadRequest.customFileName
									+ "progress :" + progress);
						}

						@Override
						public void onDownloadFinish(DownloadRequest downloadRequest) {
							Log.d(TAG,
									"download finish:" + downloadRequest.customFileName);
							mCount.decrementAndGet();
							if (mCount.intValue() == 0) {
								Log.d(TAG, "download finish all");
								if (DictSetting.debugMode) {
									Toast.makeText(
											DictApplication.getInstance(),
											"下载所有准备升级的资源文件完成",
											Toast.LENGTH_LONG).show();
								}
								// The flag makes the next initResourceAndStart run UpdateTask,
								// which applies the cache.
								ResourceMarker.markUpdateResource(true);
								mIsRunning.set(false);
							}
						}

						@Override
						public void onDownloadError(DownloadRequest downloadRequest,
								Throwable error) {
							Log.d(TAG, "download " + downloadRequest.customFileName
									+ "#error:" + error.getMessage());
							// The batch is incomplete, so it is not marked for update and the run
							// ends here.
							mIsRunning.set(false);
						}
					});
			DownloadTask task = new DownloadTask(downloadRequest);
			// The tag is set after the task is built but before the manager runs it.
			downloadRequest.setTag(String.valueOf(mTagCount.getAndIncrement()));
			DownloadManager.getInstance().excute(task);
		}
	}

	/**
	 * Each value is read as a string and parsed, so both 12 and "12" give 12. A non-numeric value
	 * throws NumberFormatException.
	 */
	private HashMap<String, Integer> jsonObjectToMap(JSONObject object)
			throws JSONException {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (@SuppressWarnings("unchecked")
		Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			int value = Integer.parseInt(object.getString(key));
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Keeps each server entry whose name stays inside the cache directory and whose local version
	 * is missing or lower. For example, server {a:5, b:3} and local {a:5, b:2} give {b:3}; entries
	 * found only locally are ignored.
	 */
	private HashMap<String, Integer> filterFilesToUpdate(
			HashMap<String, Integer> newlyFileMap,
			HashMap<String, Integer> cacheFileMap) {
		HashMap<String, Integer> filesToBeUpdate = new HashMap<String, Integer>();
		for (String fileName : newlyFileMap.keySet()) {
			if (!isInsideDir(new File(mCacheDir), fileName)) {
				Log.e(TAG, "invalid resource file name:" + fileName);
				continue;
			}
			Integer netV = newlyFileMap.get(fileName);
			Integer cacheV = cacheFileMap.get(fileName);
			if (cacheV == null || cacheV < netV) {
				filesToBeUpdate.put(fileName, netV);
			}
		}
		return filesToBeUpdate;
	}

	/**
	 * Both paths are made canonical, and the file must start with the directory plus a separator.
	 * For example, "../x" resolves outside and returns false, and a name that resolves to the
	 * directory itself also fails. An IOException gives false.
	 */
	private static boolean isInsideDir(File dir, String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = new File(dir, fileName).getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts the full download on a background task; runShell then starts another task of its own.
	 */
	public void startShell() {
		if (mRootDir != null) {
			new UserTask<Void, Void, Void>() {

				@Override
				public Void doInBackground(Void... params) {
					runShell();
					return null;
				}

			}.execute();
		}
	}

	private void runShell() {

		getAllResourceFile();

	}

	/**
	 * Fetches the version list with abtest "0" (or "-1" in test mode) and the cookie header, and
	 * writes the raw reply to json.txt in the external folder.
	 */
	private static void getFileJson() {
		String abtest = "0";
		if (isTestMode) {
			abtest = "-1";
		}
		String url = String.format(DictSetting.CHECK_FILE_URL,
				Env.agent().version(), abtest);
		Map<String, String> header = User.getInstance().getCookieHeader();
		String jsonStr = DictHttpClient.getString(url, header, null);
		try {
			ResourceUtil.writeToFile(jsonStr, RESOURCE_UPDATE_DIR + JSON_TXT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties or creates the external folder before getFileJson writes into it. It then fetches
	 * the list again without cookies and downloads every valid entry, whatever its version.
	 * Env.init runs first because the URL needs Env.agent().version().
	 */
	private void getAllResourceFile() {
		new UserTask<Void, Void, HashMap<String, Integer>>() {

			@Override
			public HashMap<String, Integer> doInBackground(Void... arg0) {

				if (!RESOURCE_UPDATE_DIR.exists()) {
					RESOURCE_UPDATE_DIR.mkdirs();

				} else {
					ResourceUtil.clearDir(RESOURCE_UPDATE_DIR);
				}
				Env.init(DictApplication.getInstance());
				getFileJson();
				String abtest = "0";
				if (isTestMode) {
					abtest = "-1";
				}
				String url = String.format(DictSetting.CHECK_FILE_URL,
						Env.agent().version(), abtest);
				String jsonStr = DictHttpClient.getString(url, null, null);
				HashMap<String, Integer> netFileMap = new HashMap<String, Integer>();
				try {
					JSONObject object = new JSONObject(jsonStr);
					for (@SuppressWarnings("unchecked")
					Iterator<String> keys = object.keys(); keys.hasNext();) {
						String key = keys.next();
						int value = Integer.parseInt(object.getString(key));
						if (!isInsideDir(RESOURCE_UPDATE_DIR, key)) {
							Log.e(TAG, "invalid resource file name:" + key);
							continue;
						}
						netFileMap.put(key, value);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}

				return netFileMap;
			}

			@Override
			public void onPostExecute(HashMap<String, Integer> fileMap) {
				if (fileMap == null || fileMap.isEmpty()) {
					Toast.makeText(DictApplication.getInstance(), "fileMap error",
							Toast.LENGTH_LONG).show();
				}
				// Each finished download decrements resourceCount, and the one that reaches 0
				// starts zipResourceFile. Errors do not decrement it, so any failed file means no
				// zip.
				resourceCount.set(fileMap.size());
				taskCount.set(0);
				Toast.makeText(DictApplication.getInstance(),
						"开启下载所有资源文件#count" + resourceCount.get(),
						Toast.LENGTH_SHORT).show();
				Log.d(TAG, "开启下载所有资源文件#count" + resourceCount.get());
				for (String fileName : fileMap.keySet()) {
					int version = fileMap.get(fileName);
					String getFileUrl = DictSetting.GET_FILE_URL + version;
					String path = RESOURCE_UPDATE_DIR.getPath() + "/" + fileName;
					File downloadFile = new File(path);
					final File downloadFileDir = downloadFile.getParentFile();
					if (null != downloadFileDir & !downloadFileDir.exists()) {
						downloadFileDir.mkdirs();
					}

					DownloadRequest downloadRequest = new DownloadRequest(
							getFileUrl, downloadFileDir.getPath(),
							downloadFile.getName(), new DownloadListener() {
								@Override
								public void onDownloadStart(
										DownloadRequest downloadRequest) {
									Log.d(TAG, "download start:" + downloadRequest.customFileName);

								}

								@Override
								public void onDownloadProgress(
										DownloadRequest downloadRequest,
										int progress) {
									Log.d(TAG, "download:"
											+ downloadRequest.customFileName
											+ "progress :" + progress);
								}

								@Override
								public void onDownloadFinish(
										DownloadRequest downloadRequest) {
									if (resourceCount.decrementAndGet() == 0) {
										Toast.makeText(DictApplication.getInstance(),
												"下载所有资源文件完成",
												Toast.LENGTH_LONG).show();
										zipResourceFile();
									}
									Log.d(TAG, "download finish:"
											+ downloadRequest.customFileName);
								}

								@Override
								public void onDownloadError(
										DownloadRequest downloadRequest,
										Throwable error) {
									Log.d(TAG, "download " + downloadRequest.customFileName +
												"#error:" + error.getMessage());

								}
							});
					downloadRequest.setTag("countTag:" + taskCount.incrementAndGet());
					DownloadTask task = new DownloadTask(downloadRequest);
					DownloadManager.getInstance().excute(task);
				}
			}
		}.execute();
	}

	/**
	 * Deletes any old dict_resource.zip in the external storage root and zips the whole external
	 * folder into it. The result is reported by toast.
	 */
	public void zipResourceFile() {
		Toast.makeText(DictApplication.getInstance(), "开启压缩", Toast.LENGTH_SHORT).show();
		new UserTask<Void, Void, Boolean>() {
			@Override
			public Boolean doInBackground(Void... arg0) {
				File zipFile = new File(
						Environment.getExternalStorageDirectory(),
						"dict_resource.zip");
				if (zipFile.exists()) {
					zipFile.delete();
				}
				List<File> res = new ArrayList<File>();
				res.add(RESOURCE_UPDATE_DIR);
				boolean tag = true;
				try {
					ResourceUtil.zipFiles(res, zipFile);
				} catch (Exception e) {
					tag = false;
					Log.e(TAG, e.toString());
				}
				return tag;
			}

			@Override
			public void onPostExecute(Boolean tag) {
				if (tag) {
					Toast.makeText(DictApplication.getInstance(), "压缩完成",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DictApplication.getInstance(), "压缩失败",
							Toast.LENGTH_LONG).show();

				}
				super.onPostExecute(tag);
			}
		}.execute();
	}

	/**
	 * Lines are joined without their line breaks, so "a\nb" comes back as "ab". The reader is
	 * closed even when reading fails.
	 */
	public String readFileToString(File file) throws IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader buf = null;
		try {
			buf = new BufferedReader(new FileReader(file));
			for (String line = buf.readLine(); line != null; line = buf.readLine()) {
				builder.append(line);
			}
		} finally {
			if (buf != null) {
				buf.close();
			}
		}
		return builder.toString();
	}
}
