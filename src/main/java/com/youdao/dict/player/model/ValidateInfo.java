/*
 * A plain mutable holder with no logic of its own, grouping a teaching flag, a title, user
 * details, background values for camera and screen, record and pull addresses in HLS and RTMP
 * forms, and a rate setting. Every getter and setter reads or writes its field directly, with no
 * checks or conversions, so each string stays null and the flag stays false until its setter is
 * called.
 */
package com.youdao.dict.player.model;

public class ValidateInfo {

    /**
     * Defaults to false, so an instance whose setter was never called reports that no teaching is
     * under way.
     */
    private boolean teachingNow;

    private String title;
    private String userAvatar;
    private String userId;
    private String userNickName;

    /**
     * Camera values are split between this background and record address and the two camera pull
     * addresses further down; code that reads the camera side needs all of them.
     */
    private String cameraBackground;
    private String recordCameraRtmpUrl;

    /**
     * The screen side has the same shape as the camera side: a background, an HLS and an RTMP pull
     * address, and a record address.
     */
    private String screenBackground;
    private String pullAddressScreenHls;
    private String pullAddressScreenRtmp;
    private String recordScreenRtmpUrl;

    private String pullAddressCameraHls;
    private String pullAddressCameraRtmp;

    /**
     * Kept as a raw string; nothing in this class parses or checks it, so callers must interpret
     * the format themselves.
     */
    private String rateSet;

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


    /**
     * Accessors pass the stored reference straight through, so a setter may store null or an empty
     * string and the matching getter returns it unchanged.
     */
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
}
