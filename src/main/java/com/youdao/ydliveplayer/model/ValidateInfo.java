/*
 * Plain holder for one lesson's live details: the title, the teacher's ID, avatar and nickname, a
 * chat room ID, and push and pull stream addresses for camera and screen. It also keeps background
 * stream addresses, a rate set and three flags. Every field has a getter and a setter that store
 * the value as given, with no checks. Any string stays null until it is set. The video mode is
 * kept as a raw int and is read as a boolean only by isVideo(). YDLiveManager keeps one instance
 * of this as its course info.
 */
package com.youdao.ydliveplayer.model;

public class ValidateInfo {
	/**
	 * The only isVideo value that isVideo() accepts; any other int, including the default 0, reads
	 * as false.
	 */
	private static final int IS_VIDEO = 1;

	private String title;//课程标题
	private String userId;//老师ID
	private String userAvatar;//老师头像Url
	/**
	 * Nickname and chat room ID are plain strings; nothing here checks that they match userId.
	 */
	private String userNickName;
	private String chatRoomID;
	private String recordCameraRtmpUrl;//摄像头推流地址
	private String recordScreenRtmpUrl;//屏幕推流地址
	/**
	 * Camera and screen each have an RTMP and an HLS pull address, held separately with nothing
	 * tying the two together.
	 */
	private String pullAddressCameraRtmp;
	private String pullAddressCameraHls;
	private String pullAddressScreenRtmp;
	private String pullAddressScreenHls;
	private String cameraBackground;//摄像头黑屏推流地址
	private String screenBackground;//屏幕黑屏推流地址
	/**
	 * Held as an opaque string; nothing in this class parses it.
	 */
	private String rateSet;
	/**
	 * Primitive fields default to false or 0 when the setters are never called.
	 */
	private boolean teachingNow;
	private int isVideo;
	private boolean isFreeCourse;

	public boolean isTeachingNow() {
		return teachingNow;
	}

	public void setTeachingNow(boolean teachingNow) {
		this.teachingNow = teachingNow;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChatRoomID() {
		return chatRoomID;
	}

	public void setChatRoomID(String chatRoomID) {
		this.chatRoomID = chatRoomID;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getCameraBackground() {
		return cameraBackground;
	}

	public void setCameraBackground(String cameraBackground) {
		this.cameraBackground = cameraBackground;
	}

	public String getRecordCameraRtmpUrl() {
		return recordCameraRtmpUrl;
	}

	public void setRecordCameraRtmpUrl(String recordCameraRtmpUrl) {
		this.recordCameraRtmpUrl = recordCameraRtmpUrl;
	}

	public String getRecordScreenRtmpUrl() {
		return recordScreenRtmpUrl;
	}

	public void setRecordScreenRtmpUrl(String recordScreenRtmpUrl) {
		this.recordScreenRtmpUrl = recordScreenRtmpUrl;
	}

	public String getScreenBackground() {
		return screenBackground;
	}

	public void setScreenBackground(String screenBackground) {
		this.screenBackground = screenBackground;
	}

	public String getPullAddressCameraHls() {
		return pullAddressCameraHls;
	}

	public void setPullAddressCameraHls(String pullAddressCameraHls) {
		this.pullAddressCameraHls = pullAddressCameraHls;
	}

	public String getPullAddressCameraRtmp() {
		return pullAddressCameraRtmp;
	}

	public void setPullAddressCameraRtmp(String pullAddressCameraRtmp) {
		this.pullAddressCameraRtmp = pullAddressCameraRtmp;
	}

	public String getPullAddressScreenRtmp() {
		return pullAddressScreenRtmp;
	}

	public void setPullAddressScreenRtmp(String pullAddressScreenRtmp) {
		this.pullAddressScreenRtmp = pullAddressScreenRtmp;
	}

	public String getPullAddressScreenHls() {
		return pullAddressScreenHls;
	}

	public void setPullAddressScreenHls(String pullAddressScreenHls) {
		this.pullAddressScreenHls = pullAddressScreenHls;
	}

	public String getRateSet() {
		return rateSet;
	}

	public void setRateSet(String rateSet) {
		this.rateSet = rateSet;
	}

	/**
	 * Raw value, kept alongside isVideo(); callers that need the stored number rather than the
	 * boolean use this.
	 */
	public int getIsVideo() {
		return isVideo;
	}

	/**
	 * Accepts any int; only 1 later makes isVideo() return true.
	 */
	public void setIsVideo(int isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * Example: after setIsVideo(1) this returns true; after setIsVideo(2), or with no call at all,
	 * it returns false.
	 */
	public boolean isVideo(){
		return IS_VIDEO == isVideo;
	}

	public boolean isFreeCourse() {
		return isFreeCourse;
	}

	public void setFreeCourse(boolean freeCourse) {
		isFreeCourse = freeCourse;
	}
}
