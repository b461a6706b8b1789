package com.youdao.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.youdao.dict.activity.StudyDictSelectActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.mdict.models.InfolineElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
	/**
	 * Formats the current time with the default locale. A null format gives an empty string, never
	 * null.
	 */
	public static final String getCurrentTimeString(String format) {
		String ret = null;
		if (format != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			ret = formatter.format(curDate);
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}
	
	/**
	 * Returns the byte count reported by available(), or 0 if the file cannot be opened or read.
	 */
	public static final long getFileLength(File fileName) {
		long s = 0;
		try { 
            FileInputStream fis = new FileInputStream(fileName); 
            s = fis.available();
            fis.close(); 
        }
        catch (FileNotFoundException e) { 
        }
        catch (IOException e) { 
        }
        return s;
	}
	
	/**
	 * 判断文本是否为空
	 * @param str 输入文本
	 * @return  true表示为空，false不为空
	 */
	public static final boolean textEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	
	public static final boolean fileExists(String file) {
		if (file == null) {
			return false;
		}
		File tmp = new File(file);
		if (tmp.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ensures a trailing slash: null stays null, "" becomes "/", and "a/b" becomes "a/b/".
	 */
	public static final String formatPath(String path) {
		if (path == null) {
			return null;
		}
		if (path.length() == 0) {
			return "/";
		}
		if (path.charAt(path.length() - 1) != '/') {
			path = path + "/";
		}
		return path;
	}
	
	public static final void playBytes(File tmpPath, byte[] data) {
		try {
			// The data is written to a temp file so that MediaPlayer can read it through a file
			// descriptor.
			File tempMp3 = File.createTempFile("voice", ".mp3", tmpPath);
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(data);
			fos.close();
			
			MediaPlayer mediaPlayer = new MediaPlayer();
			FileInputStream fis = new FileInputStream(tempMp3);
			try {
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				throw e;
			} finally {
				fis.close();
			}
			mediaPlayer.start();
		} catch (IOException e) {
			YLog.exception(e,null,0);
		}
	}
	/**
	 * Does nothing if outFile already exists. A failed copy deletes the partial file and throws.
	 */
	public static final void copyFile(InputStream inFile, String outFile) throws IOException {
		File file = new File(outFile);
		if(file.exists()){
			org.apache.commons.io.IOUtils.closeQuietly(inFile);
			return;
		}
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			while((len = inFile.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(inFile);
			org.apache.commons.io.IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * 将整型转换成浮点型显示
	 */
	public static String processCoin(int coin){
		double coinFloat;				//浮点型
		String s;						//字符串
		// Treats coin as hundredths: 1234 gives "12.34" and 5 gives "0.05".
		coinFloat = (double)coin / 100;
		s = String.format("%.2f", coinFloat);
		StringBuilder coinBuilder = new StringBuilder(s);
		return coinBuilder.toString();
	}

	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	private static final String OCR_LIBS_ASSET = "ocr";
	private static final String OCR_LIBS_PATH_KEY = "ocr_libs_path";
	private static final String LAST_CLEAN_DAY_KEY = "last_image_clean_day";
	private static final String LAST_DAY_KEY = "last_launch_day";
	private static final long FAST_CLICK_INTERVAL = 500;
	private static long sLastClickTime = 0;

	/**
	 * A task for the main thread that holds its target only weakly; runInternal gets null when
	 * the target is gone by then.
	 */
	public static abstract class UIRunnable<T> implements Runnable {
		private final WeakReference<T> mTarget;
		private final Object[] mHelper;

		public UIRunnable(T target, Object... helper) {
			mTarget = new WeakReference<T>(target);
			mHelper = helper;
		}

		@Override
		public void run() {
			runInternal(mTarget.get(), mHelper);
		}

		protected abstract void runInternal(T target, Object... helper);
	}

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sUiHandler.post(runnable);
		}
	}

	/** Adds the element at the end of the list unless it is null or the list holds it already. */
	public static <T> void addElement(List<T> list, T element) {
		if (list != null && element != null && !list.contains(element)) {
			list.add(element);
		}
	}

	/**
	 * Removes from bottom, the list shown below top, the items whose id top holds already (items
	 * without an id are kept).
	 */
	public static void clearDuplicatedItemsFromBottom(List<InfolineElement> top, List<InfolineElement> bottom) {
		HashSet<Long> ids = new HashSet<Long>();
		for (InfolineElement element : top) {
			ids.add(element.id);
		}
		Iterator<InfolineElement> iterator = bottom.iterator();
		while (iterator.hasNext()) {
			long id = iterator.next().id;
			if (id != 0 && ids.contains(id)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Moves the ads of the list back so that the first stands at index position or later and each
	 * next one has at least five other items before it; ads with no room left go to the end.
	 */
	public static void sortAd(List<InfolineElement> list, int position) {
		ArrayList<InfolineElement> ads = new ArrayList<InfolineElement>();
		Iterator<InfolineElement> iterator = list.iterator();
		while (iterator.hasNext()) {
			InfolineElement element = iterator.next();
			if (element.isAd()) {
				ads.add(element);
				iterator.remove();
			}
		}
		int next = Math.max(position, 0);
		for (InfolineElement ad : ads) {
			int index = Math.min(next, list.size());
			list.add(index, ad);
			next = index + 6;
		}
	}

	/** True when userid is the signed-in user and the sign-in went through QQ (User type "cqq"). */
	public static boolean isQQLogin(String userid) {
		return isLoginType(userid, "cqq");
	}

	/** True when userid is the signed-in user and the sign-in went through Weibo (User type "tsina"). */
	public static boolean isSinaLogin(String userid) {
		return isLoginType(userid, "tsina");
	}

	private static boolean isLoginType(String userid, String type) {
		User user = User.getInstance();
		return userid != null && userid.equals(user.getUserid()) && type.equals(user.getType());
	}

	public static boolean isEmptyList(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static DisplayMetrics getScreenWH() {
		return Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * True for a second click within 500 ms of the one before.
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
		sLastClickTime = now;
		return fast;
	}

	private static String getSystemProperty(String name) {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			return (String) properties.getMethod("get", String.class).invoke(null, name);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isMIUI8() {
		return "V8".equals(getSystemProperty("ro.miui.ui.version.name"));
	}

	public static boolean isMiuiFloatWindowOpAllowed(Context context) {
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}

	/**
	 * Opens MIUI's permission page of this app, or the system's app details where that is missing.
	 */
	public static void openMiuiPermissionActivity(Activity activity) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", activity.getPackageName());
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + activity.getPackageName()));
		}
		activity.startActivity(intent);
	}

	/**
	 * The value of the named cookie among Set-Cookie header values, or null.
	 */
	public static String parseCookie(List<String> cookies, String name) {
		if (cookies == null) {
			return null;
		}
		for (String cookie : cookies) {
			for (String part : cookie.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
					return part.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	private static boolean isNewDay(String key) {
		String today = getCurrentTimeString("yyyyMMdd");
		if (today.equals(PreferenceUtil.getString(key, ""))) {
			return false;
		}
		PreferenceUtil.putString(key, today);
		return true;
	}

	/**
	 * True on the first call of a day, false on the later calls of that day.
	 */
	public static boolean isNewDay() {
		return isNewDay(LAST_DAY_KEY);
	}

	/**
	 * True once a day, for the day's image cache clean-up.
	 */
	public static boolean isNewDayForClean() {
		return isNewDay(LAST_CLEAN_DAY_KEY);
	}

	/** Counts one more query or translation for the score dialog. */
	public static void recordQueryAndTranslateCount(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(SCORE_COUNT_KEY, getScoreCount(context) + 1).apply();
	}

	/**
	 * True once, on the call that finds SCORE_DIALOG_COUNT queries and translations counted; the
	 * dialog is then marked shown and never asked for again.
	 */
	public static boolean meetShowingScoreDialog(Context context) {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(SCORE_SHOWN_KEY, false) || getScoreCount(context) < SCORE_DIALOG_COUNT) {
			return false;
		}
		prefs.edit().putBoolean(SCORE_SHOWN_KEY, true).apply();
		return true;
	}

	private static final String SCORE_COUNT_KEY = "score_query_translate_count";
	private static final String SCORE_SHOWN_KEY = "score_dialog_shown";
	private static final int SCORE_DIALOG_COUNT = 30;

	private static int getScoreCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SCORE_COUNT_KEY, 0);
	}

	/**
	 * The exam types of the study dictionaries, in the order of the resource file dict/exam_type.json
	 * (an array of {"name", "logName", "code"}); empty when the resources hold no such file.
	 */
	public static ArrayList<StudyDictSelectActivity.ExamDictType> loadExamTypes() {
		ArrayList<StudyDictSelectActivity.ExamDictType> types = new ArrayList<StudyDictSelectActivity.ExamDictType>();
		try {
			JSONArray array = new JSONArray(FileUtils.readFileToString(
					new File(ResourceManager.getInstance().getResourceDir() + "/dict", "exam_type.json"), "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				types.add(new StudyDictSelectActivity.ExamDictType(item.optString("name"),
						item.optString("logName", null), item.optString("code", null)));
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return types;
	}

	/**
	 * The exam-type setting as the day's statistic: every known type with a logName is "0", a
	 * selected one its 1-based place in the user's list (as the setting screen logs it on save).
	 */
	public static Map<String, String> getExamTypesForStatistics() {
		Map<String, String> types = new HashMap<String, String>();
		ArrayList<StudyDictSelectActivity.ExamDictType> all = loadExamTypes();
		for (StudyDictSelectActivity.ExamDictType type : all) {
			if (type.logName != null) {
				types.put(type.logName, "0");
			}
		}
		try {
			JSONArray selected = new JSONArray(PreferenceUtil.getString("study_dict_selected_items", "[]"));
			for (int i = 0; i < selected.length(); i++) {
				for (StudyDictSelectActivity.ExamDictType type : all) {
					if (type.logName != null && type.name.equals(selected.getString(i))) {
						types.put(type.logName, (i + 1) + "");
					}
				}
			}
		} catch (JSONException e) {
		}
		types.put("category", "exam_dict");
		types.put("action", "dict_study_setting_value");
		return types;
	}

	/**
	 * The folder the OCR libraries were copied to, or "" before they are copied.
	 */
	public static String getOcrLibsPath(Context context) {
		return PreferenceUtil.getString(OCR_LIBS_PATH_KEY, "");
	}

	/**
	 * Copies the OCR libraries from the assets folder "ocr" into the app's files; false when the
	 * app ships none or the copy fails.
	 */
	public static boolean copyOcrLibs(Context context) {
		File target = new File(context.getFilesDir(), OCR_LIBS_ASSET);
		try {
			if (!copyAssets(context.getAssets(), OCR_LIBS_ASSET, target)) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		PreferenceUtil.putString(OCR_LIBS_PATH_KEY, target.getAbsolutePath());
		return true;
	}

	private static boolean copyAssets(AssetManager assets, String path, File target) throws IOException {
		String[] children = assets.list(path);
		if (children == null || children.length == 0) {
			return false;
		}
		target.mkdirs();
		for (String child : children) {
			String childPath = path + "/" + child;
			String[] grandChildren = assets.list(childPath);
			if (grandChildren != null && grandChildren.length > 0) {
				copyAssets(assets, childPath, new File(target, child));
			} else {
				copyFile(assets.open(childPath), new File(target, child).getAbsolutePath());
			}
		}
		return true;
	}

	/**
	 * A count as shown under a card: as it is below 10000, else in units of 10000 with one
	 * decimal, e.g. 12345 gives "1.2万" and 20000 gives "2万".
	 */
	public static String getVisitNumFormat(long num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		long tenths = num / 1000;
		return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + "万";
	}

	/**
	 * Turns half-width characters into full-width ones, so mixed Chinese and Latin text wraps
	 * evenly.
	 */
	public static String toDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * The indexes of a whose characters form a longest common subsequence of a and b, in
	 * ascending order: "aple" against "apple" gives 0, 1, 2, 3.
	 */
	public static ArrayList<Integer> getLCSPos(String a, String b) {
		int n = a.length();
		int m = b.length();
		int[][] len = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				if (a.charAt(i) == b.charAt(j)) {
					len[i][j] = len[i + 1][j + 1] + 1;
				} else {
					len[i][j] = Math.max(len[i + 1][j], len[i][j + 1]);
				}
			}
		}
		ArrayList<Integer> pos = new ArrayList<Integer>();
		int i = 0;
		int j = 0;
		while (i < n && j < m) {
			if (a.charAt(i) == b.charAt(j)) {
				pos.add(i);
				i++;
				j++;
			} else if (len[i + 1][j] >= len[i][j + 1]) {
				i++;
			} else {
				j++;
			}
		}
		return pos;
	}

	/**
	 * The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Drops the backgrounds and children of a view tree that is done with, so its bitmaps can be
	 * freed.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof android.widget.AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * The elements of a JSON array text, or null when the text is not a JSON array.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> jsonArrayToList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<T> list = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add((T) array.get(i));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray listToJSONArray(List<?> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Object item : list) {
				array.put(item);
			}
		}
		return array;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isEnglish(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * The stack trace of the throwable as text.
	 */
	public static String getException(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * True when a service of that class name runs on the device.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRun(Context context, String className) {
		android.app.ActivityManager manager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningServiceInfo> services = manager == null ? null
				: manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (android.app.ActivityManager.RunningServiceInfo service : services) {
				if (className.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the runnable on the main thread after delayMillis. */
	public static void runOnUiThread(Runnable runnable, long delayMillis) {
		sUiHandler.postDelayed(runnable, delayMillis);
	}

	/** A page title with its runs of blanks (also no-break and ideographic spaces) made one space. */
	public static String replaceBlankTitle(String title) {
		if (title == null) {
			return null;
		}
		return title.replaceAll("[\\s\\u00a0\\u3000]+", " ").trim();
	}

	/** Runs the app's page script assets/scripts/browser.js in the page; nothing when there is none. */
	public static void loadBrowserJS(WebView webView) {
		InputStream is = null;
		try {
			is = webView.getContext().getAssets().open("scripts/browser.js");
			String js = org.apache.commons.io.IOUtils.toString(is, "UTF-8");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(js, null);
			} else {
				webView.loadUrl("javascript:" + js);
			}
		} catch (IOException e) {
			// no script shipped
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(is);
		}
	}

	/** A confirm dialog: OK runs onOk, cancel just closes it. */
	public static void showTipsDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** A confirm dialog whose OK closes the activity when finishOnOk is set. */
	public static void showTipsDialog(final Activity activity, String title, String message,
			final boolean finishOnOk) {
		showTipsDialog(activity, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnOk) {
					activity.finish();
				}
			}
		});
	}

	/** Opens the dialer on a "tel:" address. */
	public static void call(Activity activity, String telUrl) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
		} catch (Exception e) {
			// no dialer
		}
	}

	/** The id of the drawable of that name, or -1 when there is none. */
	public static int getDrawableId(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? -1 : id;
	}

	/** Adds the element, as its JSON, to the end of the list; a null element or bad JSON adds nothing. */
	public static void addElementToJson(ArrayList<JSONObject> list, com.youdao.mdict.models.InfolineElement element) {
		if (element == null) {
			return;
		}
		try {
			list.add(new JSONObject(element.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Counts one more under key; true when the count reaches limit (and the count starts again). */
	public static boolean increaseAndCheck(Context context, String key, long limit) {
		android.content.SharedPreferences prefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(context);
		long count = prefs.getLong(key, 0) + 1;
		prefs.edit().putLong(key, count >= limit ? 0 : count).apply();
		return count >= limit;
	}

	public static String readFileToString(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
	}

	private static final AtomicInteger sSequence = new AtomicInteger(1);

	/** A number not given out before in this process. */
	public static int generateSequence() {
		return sSequence.getAndIncrement();
	}

	public static Bitmap extractThumail(Bitmap source, int width, int height) {
		return ThumbnailUtils.extractThumbnail(source, width, height);
	}

	/** How far the back camera's picture is turned against the device's natural (portrait) upright. */
	public static int getPreviewDegree() {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
			android.hardware.Camera.getCameraInfo(i, info);
			if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
				return info.orientation;
			}
		}
		return 0;
	}

	/** The turn a photo taken in this Configuration orientation needs to stand upright. */
	public static int getCameraPhotoDegree(int orientation) {
		return orientation == Configuration.ORIENTATION_PORTRAIT ? getPreviewDegree() : 0;
	}

	/** Sets up the voice translator with the app's speech-engine id and common request info. */
	public static void initTranslatorManager(Context context) {
		com.youdao.ydvoicetranslator.TranslatorManager.init(context,
				com.youdao.dict.DictSetting.XUNFEI_APP_ID,
				com.youdao.dict.env.Env.agent().getCommonInfo());
	}
}
