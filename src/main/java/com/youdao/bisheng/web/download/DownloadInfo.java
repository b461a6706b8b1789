/*
 * Mutable record of one book's download: id, name, size, checksum, versions, status, resume
 * position and subscription flag. It can be built fresh from an id, copied from another instance,
 * or seeded from a protobuf library entry. It is persisted either as JSON through toJSON and
 * parseJSON, or by Java serialization through custom writeObject and readObject, which handle the
 * fields in a fixed order. An "@test" marker in the id marks a trial download, and getPureId
 * strips that marker.
 */
package com.youdao.bisheng.web.download;

import com.youdao.bisheng.protobuf.Protos;
import com.youdao.common.log.YLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo implements Serializable {
    /**
     * Tied to the hand-written stream format below; changing that format without keeping this in
     * step breaks reading of earlier serialized records.
     */
    private static final long serialVersionUID = 2093727485214495759L;

    /**
     * the book ID.
     */
    private String id;

    /**
     * the book's name.
     */
    private String name;

    /**
     * the book's size.
     */
    private long size;

    /**
     * the book's MD5.
     */
    private String md5;

    /**
     * the download time.
     */
    private long time;

    /**
     * the version of download info.
     */
    private int version;

    /**
     * the pre version info of download info.
     */
    private int preVersion;

    /**
     * the download status.
     */
    private DownStatus downloadStatus = DownStatus.NONE;

    /**
     * the download position.
     */
    private long downloadPosition;

    /**
     * Values stored in subscribe. Only SUBSCRIBED reads as subscribed, and any other stored int
     * counts as not subscribed.
     */
    public static final int NOT_SUBSCRIBED = 0;

    public static final int SUBSCRIBED = 1;

    private int subscribe;

    /**
     * Fresh record: version and preVersion start at -1, while size, time and position start at 0.
     */
    public DownloadInfo(String _id) {
        this.id = _id;
        name = "";
        size = 0;
        md5 = "";
        time = 0;
        version = -1;
        preVersion = -1;
        downloadStatus = DownStatus.NONE;
        downloadPosition = 0;
        subscribe = NOT_SUBSCRIBED;
    }

    public DownloadInfo(DownloadInfo downLoadInfo) {
        setDownloadInfo(downLoadInfo);
    }

    /**
     * The statistic size is scaled by 1024 * 1024, so 1.5 becomes 1572864. preVersion and
     * downloadPosition keep Java's default of 0, not the -1 set by the id constructor, and time is
     * -1.
     */
    public DownloadInfo(Protos.MsgLibInfo lib) {
        id = lib.getId();
        name = "";
        downloadStatus = DownStatus.NONE;
        subscribe = NOT_SUBSCRIBED;
        time = -1;
        size = (long) (lib.getStatistic().getSize() * 1024f * 1024f);
        md5 = lib.getStatistic().getChecksum();
        version = lib.getStatistic().getVersion();
    }

    /**
     * Stored by constant name in both JSON and Java serialization, so renaming a constant stops
     * older saved records from loading.
     */
    public enum DownStatus {
        /**
         * not download and no local file.
         */
        NONE,

        /**
         * it's downloading.
         */
        LOADING,

        /**
         * the download is paused by user operation.
         */
        PAUSED,

        /**
         * the download is Interrupt by system reason.
         */
        INTERRUPTED,

        /**
         * the download is waiting.
         */
        WAITING,

        /**
         * Decompressor uses this only as a starting value and always replaces it with ERROR, NONE
         * or SUCCEED.
         */
        FINISH,

        /**
         * the download or unzip failed and can't view the book.
         */
        ERROR,

        /**
         * download is successful
         */
        SUCCEED
    }

    public boolean isTrialDownload() {
        boolean result = (id != null && id.indexOf("@test") != -1);
        return result;
    }

    public String getPureId() {
        String pureID = id;
        int index = id.indexOf("@test");
        if (index != -1) {
            pureID = id.substring(0, index);
        }
        return pureID;
    }

    /**
     * Resets progress and descriptive fields, but keeps id, size, version, preVersion and
     * subscription.
     */
    public void clearLoadInfo() {
        time = 0;
        downloadPosition = 0;
        downloadStatus = DownStatus.NONE;
        md5 = "";
        name = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long _size) {
        this.size = _size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String _md5) {
        this.md5 = _md5;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long _time) {
        this.time = _time;
    }

    public DownStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownStatus _status) {
        this.downloadStatus = _status;
    }

    public long getDownloadPosition() {
        return downloadPosition;
    }

    public void setDownloadPosition(long _dowPos) {
        this.downloadPosition = _dowPos;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int _version) {
        this.version = _version;
    }

    public int getPreVersion() {
        return preVersion;
    }

    public void setPreVersion(int _version) {
        this.preVersion = _version;
    }

    public void doSubcribe() {
        this.subscribe = SUBSCRIBED;
    }

    public void doNotSubscribe() {
        this.subscribe = NOT_SUBSCRIBED;
    }

    public boolean isSubscribed() {
        return SUBSCRIBED == this.subscribe;
    }

    /**
     * Leaves out version, preVersion, time and subscription.
     */
    @Override
    public String toString() {
        String retStr = new String("id : " + id + " name : " + name + " size : " + size + " md5 : "
                + md5 + " down_status : " + downloadStatus + " down_position : "
                + downloadPosition);
        return retStr;
    }

    /**
     * Writes every field, with the status as its constant name and the subscription as the raw
     * int. A JSONException is only logged, so a partly filled object can be returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("size", size);
            jsonObject.put("md5", md5);
            jsonObject.put("version", version);
            jsonObject.put("preVersion", preVersion);
            jsonObject.put("time", time);
            jsonObject.put("downloadStatus", downloadStatus.name());
            jsonObject.put("downloadPosition", downloadPosition);
            jsonObject.put("subscribed", subscribe);
        } catch (JSONException e) {
            YLog.e(this, "", e);
        }
        return jsonObject;
    }

    /**
     * Reverses toJSON. Missing numbers become 0 and missing strings become "", so absent version
     * fields come back as 0, not the constructor's -1. A missing or unknown downloadStatus makes
     * valueOf throw IllegalArgumentException.
     */
    public static DownloadInfo parseJSON(JSONObject jsonObject) {
        String id = jsonObject.optString("id");
        DownloadInfo info = new DownloadInfo(id);
        info.setName(jsonObject.optString("name"));
        info.setSize(jsonObject.optLong("size"));
        info.setMd5(jsonObject.optString("md5"));
        info.setTime(jsonObject.optLong("time"));
        info.setVersion(jsonObject.optInt("version"));
        info.setPreVersion(jsonObject.optInt("preVersion"));
        info.setDownloadStatus(DownloadInfo.DownStatus.valueOf(jsonObject
                .optString("downloadStatus")));
        info.setDownloadPosition(jsonObject.optLong("downloadPosition"));

        // The constructor already set the record to unsubscribed, so the flag only needs to be
        // switched on here.
        if (jsonObject.has("subscribed")) {
            if (SUBSCRIBED == jsonObject.optInt("subscribed")) {
                info.doSubcribe();
            }
        }

        return info;
    }

    /**
     * Reads fields in exactly the order writeObject writes them, without default serialization;
     * the two methods must change together.
     */
    private void readObject(ObjectInputStream aInputStream) throws OptionalDataException,
            ClassNotFoundException, IOException {
        this.id = (String) aInputStream.readObject();
        this.name = (String) aInputStream.readObject();
        this.size = aInputStream.readLong();
        this.md5 = (String) aInputStream.readObject();
        this.version = aInputStream.readInt();
        this.preVersion = aInputStream.readInt();
        this.time = aInputStream.readLong();
        this.downloadStatus = (DownStatus) aInputStream.readObject();
        this.downloadPosition = aInputStream.readLong();
        this.subscribe = aInputStream.readInt();
    }

    private void writeObject(ObjectOutputStream aOutStream) throws IOException {

        aOutStream.writeObject(this.id);
        aOutStream.writeObject(this.name);
        aOutStream.writeLong(this.size);
        aOutStream.writeObject(this.md5);
        aOutStream.writeInt(this.version);
        aOutStream.writeInt(this.preVersion);
        aOutStream.writeLong(this.time);
        aOutStream.writeObject(this.downloadStatus);
        aOutStream.writeLong(this.downloadPosition);
        aOutStream.writeInt(this.subscribe);
    }

    /**
     * Copies every field, so the copy constructor and obtain give an independent record that
     * shares only the strings.
     */
    public void setDownloadInfo(DownloadInfo down_info) {
        this.id = down_info.id;
        this.name = down_info.name;
        this.size = down_info.size;
        this.md5 = down_info.md5;
        this.time = down_info.time;
        this.version = down_info.version;
        this.preVersion = down_info.preVersion;
        this.downloadStatus = down_info.downloadStatus;
        this.downloadPosition = down_info.downloadPosition;
        this.subscribe = down_info.subscribe;
    }

    /**
     * Returns a separate copy, so callers can change it without affecting this record.
     */
    public DownloadInfo obtain() {
        return new DownloadInfo(this);
    }
}
