/*
 * Launches the live room screen and holds shared state for the live player. Both startLiveRoom
 * overloads put a live flag and IDs into an explicit intent for YDLiveActivity under the public
 * key constants, so any code reading those extras must use the same constants. A lazily created
 * shared instance keeps the course info that callers set. Static fields hold a teacher avatar
 * listener and two download-group display flags, each with its own getter and setter.
 */
package com.youdao.ydliveplayer.manager;

import android.content.Context;
import android.content.Intent;

import com.youdao.ydliveplayer.activity.YDLiveActivity;
import com.youdao.ydliveplayer.fragment.YDLiveFragment;
import com.youdao.ydliveplayer.model.ValidateInfo;

public class YDLiveManager {
	private static String TAG = YDLiveManager.class.getSimpleName();
	private static YDLiveManager ydLiveManager;
	public static  YDLiveFragment.TeacherAvatarListener avatarListener;

	/**
	 * Extra keys written by startLiveRoom; changing a value breaks any reader that looks the extra
	 * up by the old string.
	 */
	public static String IS_LIVE = "IS_LIVE";
	public static String COURSE_ID = "COURSE_ID";
	public static String LESSON_ID = "LESSON_ID";
	public static String LIVE_ID = "LIVE_ID";

	private ValidateInfo courseInfo;

	public ValidateInfo getCourseInfo() {
		return courseInfo;
	}

	/**
	 * Creates the instance on first call and returns that same object afterwards, so course info
	 * set through it stays for as long as the static reference does.
	 */
	public static YDLiveManager getInstance() {
		if (null == ydLiveManager) {
			ydLiveManager = new YDLiveManager();
		}
		return ydLiveManager;
	}

	public void setCourseInfo(ValidateInfo courseInfo) {
		this.courseInfo = courseInfo;
	}

	public interface OnGetLiveUrlListener {
		public void onSuccess(ValidateInfo courseInfo);

		public void onError();
	}

	/**
	 * LIVE_ID is not put here, so a reader of the extras gets the default for a missing key, which
	 * is null for getStringExtra.
	 */
	public static void startLiveRoom(Context context, boolean isLive, String courseID, String lessonID) {
		Intent intent = new Intent(context, YDLiveActivity.class);
		intent.putExtra(IS_LIVE, isLive);
		intent.putExtra(COURSE_ID, courseID);
		intent.putExtra(LESSON_ID, lessonID);
		context.startActivity(intent);
	}

	/**
	 * Same as the four-argument overload, plus liveId stored under LIVE_ID.
	 */
	public static void startLiveRoom(Context context, boolean isLive, String courseId, String lessonId, String liveId) {
		Intent intent = new Intent(context, YDLiveActivity.class);
		intent.putExtra(IS_LIVE, isLive);
		intent.putExtra(COURSE_ID, courseId);
		intent.putExtra(LESSON_ID, lessonId);
		intent.putExtra(LIVE_ID, liveId);
		context.startActivity(intent);
	}

	public static YDLiveFragment.TeacherAvatarListener getAvatarListener() {
		return avatarListener;
	}

	/**
	 * Stored statically, so the listener stays referenced until it is replaced or set to null.
	 */
	public static void setAvatarListener(YDLiveFragment.TeacherAvatarListener avatarListener) {
		YDLiveManager.avatarListener = avatarListener;
	}

	/**
	 * Both flags start false and are independent; each setter below changes only its own flag.
	 */
	private static boolean SHOW_DOWNLOAD_GROUP = false;
	private static boolean SHOW_DOWNLOAD_GOURP = false;


	public static  void setShowDownloadGourp(boolean showDownloadGourp){
		SHOW_DOWNLOAD_GOURP = showDownloadGourp;
	}

	public static boolean isShowDownloadGourp(){
		return SHOW_DOWNLOAD_GOURP;
	}

	public static  void setShowDownloadGroup(boolean showDownloadGroup){
		SHOW_DOWNLOAD_GROUP = showDownloadGroup;
	}

	public static boolean isShowDownloadGroup(){
		return SHOW_DOWNLOAD_GROUP;
	}

}
