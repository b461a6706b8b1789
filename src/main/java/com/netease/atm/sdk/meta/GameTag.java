/*
 * JSON key names shared by the parsing and serializing code of Game, Banner and GameCenterData, so
 * reading and writing use the same keys.
 */
package com.netease.atm.sdk.meta;

public interface GameTag {

    public static final String CODE = "code";
    public static final String ADLIST = "adList";
    public static final String BANNERLIST = "bannerList";

    public static final String ADID = "adId";
    public static final String TITLE = "title";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String DEVELOPER = "developer";
    public static final String ICON = "icon";
    public static final String PACKAGENAME = "androidPackageName";
    public static final String SIGNATURE = "androidSignature";
    public static final String DESCRIPTION = "description";
    public static final String SNAPSHOTS = "snapshots";
    public static final String BANNER = "banners";
    public static final String UPDATETIME= "updateTime";
    public static final String CREATETIME = "createTime";
    public static final String BYTES_SIZE = "bytesSize";
    public static final String VERSION = "version";
    public static final String DETAIL = "detail";

    public static final String HAS_GIFT = "hasGift";
    /**
     * Constant names and key strings differ here: TASK_DETAIL is the key "taskDesc" and TASK_DESC
     * is "taskDescDetail", so Game.taskDetail travels under "taskDesc".
     */
    public static final String TASK_DETAIL = "taskDesc";
    public static final String TASK_REWARD = "taskReward";
    public static final String TASK_ID = "taskId";
    public static final String TASK_DONE = "isTaskDone";
    public static final String TASK_DESC = "taskDescDetail";
}
