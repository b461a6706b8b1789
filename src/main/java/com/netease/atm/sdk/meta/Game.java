/*
 * Describes one downloadable game entry, read from and written to JSON and handed to download code
 * through BaseDownloadable. fromJson fills fields leniently, and checkData decides whether the
 * result is usable. fromArray combines the two to build a list that skips and reports bad entries.
 * toJson writes the fields back, with booleans as 1 or 0 and both string arrays always present.
 * For download identity the package name serves as file name and adId as id, and isEqual compares
 * file name and byte size.
 */
package com.netease.atm.sdk.meta;

import com.netease.atm.sdk.download.BaseDownloadable;
import com.netease.atm.sdk.download.DownloadType;
import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;
import com.netease.atm.sdk.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game implements BaseDownloadable, Serializable{
    private static final long serialVersionUID = -6293070893380862667L;

    private String adId, title, downloadUrl, developer, icon, packageName;
    private String signature, description, updateTime, detail, version;
    private String[] snapshots, banner;
    /**
     * bytesSize is the byte count from JSON; size is derived from it in whole megabytes by
     * fromJson and is never serialized.
     */
    private int size, bytesSize;

    /**
     * Raw update time as read from JSON and written back by toJson; updateTime holds the same
     * value formatted as yyyy-MM-dd by TimeUtil.
     */
    private long updateTimeLong;

    private String taskDetail;//任务简述
    private boolean taskDone;//任务状态(是否完成)
    private String taskReward;//任务奖励(积分数)
    private String taskId;//任务ID
    private String taskDesc;//任务详述

    private boolean hasGift;

    /**
     * Required: adId, title, downloadUrl, icon, packageName and version must be non-blank and
     * bytesSize above zero. Developer, signature, description and the task fields may be empty.
     * Because fromJson uses optString, a missing key yields an empty string and fails here rather
     * than during parsing.
     */
    public boolean checkData() {
        return StringUtil.isNotBlank(adId) &&
                StringUtil.isNotBlank(title) &&
                StringUtil.isNotBlank(downloadUrl) &&
                StringUtil.isNotBlank(icon) &&
                StringUtil.isNotBlank(packageName) &&
                bytesSize > 0 && StringUtil.isNotBlank(version)
                ;
    }

    /**
     * A null string field leaves its key out, since org.json's put with a null value removes the
     * key. The formatted updateTime and the derived size are not written; fromJson rebuilds them
     * from updateTimeLong and bytesSize.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(GameTag.ADID, adId);
        jsonObject.put(GameTag.TITLE, title);
        jsonObject.put(GameTag.DOWNLOAD_URL, downloadUrl);
        jsonObject.put(GameTag.DEVELOPER, developer);
        jsonObject.put(GameTag.ICON, icon);
        jsonObject.put(GameTag.PACKAGENAME, packageName);
        jsonObject.put(GameTag.SIGNATURE, signature);
        jsonObject.put(GameTag.DESCRIPTION, description);
        jsonObject.put(GameTag.UPDATETIME, updateTimeLong);
        jsonObject.put(GameTag.BYTES_SIZE, bytesSize);
        jsonObject.put(GameTag.VERSION, version);
        jsonObject.put(GameTag.DETAIL, detail);
        jsonObject.put(GameTag.TASK_DETAIL,taskDetail);
        jsonObject.put(GameTag.TASK_REWARD,taskReward);
        jsonObject.put(GameTag.TASK_ID,taskId);
        // Booleans are written as 1 or 0 to match the == 1 checks in fromJson.
        jsonObject.put(GameTag.TASK_DONE,taskDone ? 1 : 0);
        jsonObject.put(GameTag.TASK_DESC,taskDesc);

        jsonObject.put(GameTag.HAS_GIFT, hasGift ? 1 : 0);

        // Written as an empty array when snapshots is null or empty, so the key is always present.
        JSONArray snapshots = new JSONArray();
        if (this.snapshots != null && this.snapshots.length > 0) {
            for (int i = 0; i < this.snapshots.length; i++) {
                snapshots.put(this.snapshots[i]);
            }
        }
        jsonObject.put(GameTag.SNAPSHOTS, snapshots);

        JSONArray bannerStr = new JSONArray();
        if (this.banner != null && this.banner.length > 0) {
            for (int i = 0; i < this.banner.length; i++) {
                bannerStr.put(this.banner[i]);
            }
        }
        jsonObject.put(GameTag.BANNER, bannerStr);

        return jsonObject;
    }

    /**
     * Missing scalar keys never throw: strings become empty, numbers zero and flags false. A
     * JSONException can come only from getString on elements of the two arrays.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        adId = jsonObject.optString(GameTag.ADID);
        title = jsonObject.optString(GameTag.TITLE);
        downloadUrl = jsonObject.optString(GameTag.DOWNLOAD_URL);
        developer = jsonObject.optString(GameTag.DEVELOPER);
        icon = jsonObject.optString(GameTag.ICON);
        packageName = jsonObject.optString(GameTag.PACKAGENAME);
        signature = jsonObject.optString(GameTag.SIGNATURE);
        description = jsonObject.optString(GameTag.DESCRIPTION);
        updateTimeLong = jsonObject.optLong(GameTag.UPDATETIME);
        updateTime = TimeUtil.getDateTimeString(updateTimeLong, "yyyy-MM-dd");
        bytesSize = jsonObject.optInt(GameTag.BYTES_SIZE);
        // Whole megabytes, truncated by integer division: 5242880 bytes gives 5, and anything
        // under 1048576 gives 0.
        size = jsonObject.optInt(GameTag.BYTES_SIZE) / 1024 / 1024;
        version = jsonObject.optString(GameTag.VERSION);

        detail = jsonObject.optString(GameTag.DETAIL);
        taskDetail = jsonObject.optString(GameTag.TASK_DETAIL);
        taskReward = jsonObject.optString(GameTag.TASK_REWARD);
        taskId = jsonObject.optString(GameTag.TASK_ID);
        // Only a value reading as 1 counts as done; a missing key reads as 0 and so as false.
        taskDone = jsonObject.optInt(GameTag.TASK_DONE) == 1;
        taskDesc = jsonObject.optString(GameTag.TASK_DESC);

        hasGift = jsonObject.optInt(GameTag.HAS_GIFT, 0) == 1;

        JSONArray snapshotArray = jsonObject.optJSONArray(GameTag.SNAPSHOTS);
        // When the key is absent the field keeps its previous value, which is null on a new Game.
        if (snapshotArray != null) {
            int len = snapshotArray.length();
            snapshots = new String[len];
            for (int i = 0; i < len; i++) {
                snapshots[i] = snapshotArray.getString(i);
            }
        }

         // The same local is reused for the banners array.
         snapshotArray = jsonObject.optJSONArray(GameTag.BANNER);
        if (snapshotArray != null) {
            int len = snapshotArray.length();
            banner = new String[len];
            for (int i = 0; i < len; i++) {
                banner[i] = snapshotArray.getString(i);
            }
        }
    }

    /**
     * Returns null for a null array; otherwise returns only the entries that parsed and passed
     * checkData, which may be none. Each bad entry is logged and posted to SDKFeedBackUtils with
     * its raw JSON, and the loop moves on, so one bad entry does not drop the rest.
     */
    public static List<Game> fromArray(JSONArray jsonObject) throws JSONException {
        List<Game> gameList = null;
        if (jsonObject != null) {
            gameList = new ArrayList<Game>(jsonObject.length());
            for (int i = 0; i < jsonObject.length(); i++) {
                try {
                    Game game = new Game();
                    game.fromJson(jsonObject.getJSONObject(i));
                    if (game.checkData()) {
                        gameList.add(game);
                    } else {
                        SDKLogger.e(Game.class, "game.fromArray checkData error and ignore item" + " apId=" + game.getAdId());
                        SDKFeedBackUtils.getInstance().postErrorHttpLog(Game.class, "Game.fromArray checkData false", jsonObject.getJSONObject(i).toString(), null);
                    }
                } catch (JSONException e) {
                    // Also reached when an element is not a JSON object; optJSONObject then gives
                    // null, so null is posted in place of the raw JSON.
                    SDKLogger.e(Game.class, "game.fromArray parse json error and ignore item", e);
                    SDKFeedBackUtils.getInstance().postErrorHttpLog(Game.class, "game.fromArray parse json error", 
                            (jsonObject.optJSONObject(i) != null ? jsonObject.optJSONObject(i).toString() : null), e);
                }

            }
        }
        return gameList;
    }


    /**
     * The same instance is equal; null or a non-BaseDownloadable is not. Otherwise two objects are
     * equal when getFileName, here the package name, and getBytesSize both match. Example: two
     * entries with package "a.b" and 1000 bytes are equal even if their adIds differ.
     */
    @Override
    public boolean isEqual(Object object) {
        boolean isEqual = true;
        if(object == null || !(object instanceof BaseDownloadable)){
            isEqual = false;
        }else if(object != this){
            BaseDownloadable another = (BaseDownloadable)object;
            if(!another.getFileName().equals(getFileName()) || another.getBytesSize() != getBytesSize()){
                isEqual = false;
            }
        }

        return isEqual;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(String[] snapshots) {
        this.snapshots = snapshots;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTimeLong() {
        return updateTimeLong;
    }

    public void setUpdateTimeLong(long updateTimeLong) {
        this.updateTimeLong = updateTimeLong;
    }

    /**
     * Set only by fromJson or setSize; setBytesSize does not recompute it.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setBytesSize(int bytesSize) {
        this.bytesSize = bytesSize;
    }
    
    /**
     * BaseDownloadable接口实现
     * @see com.netease.atm.sdk.download.BaseDownloadable#getDownloadType()
     */
    @Override
    public DownloadType getDownloadType() {
        return DownloadType.GAME_APK;
    }
    
    /**
     * BaseDownloadable接口实现
     * @see com.netease.atm.sdk.download.BaseDownloadable#getDownloadUrl()
     */
    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    /**
     * BaseDownloadable接口实现
     * @see com.netease.atm.sdk.download.BaseDownloadable#getTitle()
     */
    @Override
    public String getTitle() {
        return title;
    }
    
    /**
     * BaseDownloadable接口实现
     * @see com.netease.atm.sdk.download.BaseDownloadable#getFileName()
     */
    @Override
    public String getFileName() {
        // The package name doubles as the download file name, so isEqual treats entries with the
        // same package name and byte size as the same file.
        return packageName;
    }
    
    /**
     * BaseDownloadable接口实现
     * @see com.netease.atm.sdk.download.BaseDownloadable#getBytesSize()
     */
    @Override
    public int getBytesSize() {
        return bytesSize;
    }

    /**
     * BaseDownloadable接口实现
     * @see com.netease.atm.sdk.download.BaseDownloadable#getId()
     */
    @Override
    public String getId() {
        // The ad id serves as the download id.
        return adId;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    public String getTaskReward() {
        return taskReward;
    }

    public void setTaskReward(String taskReward) {
        this.taskReward = taskReward;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isTaskDone() {
        return taskDone;
    }

    public void setTaskDone(boolean taskDone) {
        this.taskDone = taskDone;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    /**
     * Parses taskReward as an int: "30" gives 30, while null, blank or non-numeric text such as
     * "30 points" gives 0 and a debug log.
     */
    public int getTaskScore() {
        int score = 0;
        try {
            score = Integer.parseInt(taskReward);
        } catch(Exception e) {
            SDKLogger.d(Game.class, "task reward tranfer to int error=" + taskReward);
        }

        return score;
    }

    /**
     * First entry of the banners array, or null when the array is absent or empty.
     */
    public String getBanner() {
        String bannerURL = null;
        if (banner != null && banner.length > 0) {
            bannerURL = banner[0];
        }
        return bannerURL;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }
}
