/*
 * Parcelable queue entry pairing a MediaDescription with a long id, plus static helpers built on
 * it. The public constructor rejects a null description and UNKNOWN_ID. The helpers test whether
 * an item has a media URI and compare items by title and URI. They also parse the extras data as
 * an InfolineElement through Gson and build queue lists from InfolineElement or JSONObject lists.
 * Parcel form is the description's fields followed by the id, so writeToParcel and the Parcel
 * constructor must keep the same order.
 */
package com.youdao.dict.player.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A single item that is part of the play queue. It contains a description of the item
 * and its id in the queue.
 *
 */
public class QueueItem implements Parcelable {
    /**
     * Reserved value that the public constructor refuses as a queue id.
     */
    public static final int UNKNOWN_ID = -1;

    private final MediaDescription mDescription;
    private final long mId;

    /**
     * Creates an instance with a description and an id.
     *
     * @param description The media description.
     * @param id The id in the queue.
     */
    public QueueItem(MediaDescription description, long id) {
        if (description == null) {
            throw new IllegalArgumentException("Description cannot be null.");
        }
        if (id == UNKNOWN_ID) {
            throw new IllegalArgumentException("Id cannot be QueueItem.UNKNOWN_ID");
        }
        mDescription = description;
        mId = id;
    }

    /**
     * Reads the description through MediaDescription.CREATOR and then the id, mirroring
     * writeToParcel; it skips the checks of the public constructor.
     */
    private QueueItem(Parcel in) {
        mDescription = MediaDescription.CREATOR.createFromParcel(in);
        mId = in.readLong();
    }

    /**
     * Gets the description for this item.
     *
     * @return The media description.
     */
    public MediaDescription getDescription() {
        return mDescription;
    }

    /**
     * Gets the queue id for this item.
     *
     * @return The unique id for this item.
     */
    public long getQueueId() {
        return mId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mDescription.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MediaSession.QueueItem {" +
                "Description=" + mDescription +
                ", Id=" + mId + " }";
    }

    public static final Creator<QueueItem> CREATOR = new Creator<QueueItem>() {

        @Override
        public QueueItem createFromParcel(Parcel p) {
            return new QueueItem(p);
        }

        @Override
        public QueueItem[] newArray(int size) {
            return new QueueItem[size];
        }
    };

    /**
     * True only when the item, its description and its media URI are all non-null.
     */
    public static boolean isContainMedia(QueueItem item){
        return item != null && item.getDescription() != null
                && item.getDescription().getMediaUri() != null;
    }

    /**
     * Items match only if both have a media URI, both titles are non-null and equal, and the URIs
     * are equal; queue ids are ignored. Two items with the same URI but null titles give false.
     */
    public static boolean isEqualMedia(QueueItem item1,QueueItem item2){
        boolean result = false;
        if (isContainMedia(item1) && isContainMedia(item2)){
            CharSequence title1 = item1.getDescription().getTitle();
            CharSequence title2 = item2.getDescription().getTitle();
            if (title1 != null && title2 != null && title1.equals(title2) &&
                    item1.getDescription().getMediaUri().
                            equals(item2.getDescription().getMediaUri())){
                result = true;
            }
        }
        return  result;
    }

    /**
     * True only when the extras data parses as an InfolineElement with a non-empty title; any
     * parse exception is caught and yields false.
     */
    public static boolean isInfoLineItem(QueueItem item) {
        boolean result = false;
        if (QueueItem.isContainMedia(item)) {
            String extrad = item.getDescription().getExtrasData();
            if (!TextUtils.isEmpty(extrad)) {
                Gson gson = new Gson();
                try {
                    InfolineElement infolineElement = gson.fromJson(extrad,
                            InfolineElement.class);
                    if (infolineElement != null &&
                            !TextUtils.isEmpty(infolineElement.title)) {
                        result = true;
                    }
                } catch (Exception e) {
                    // extras are not an infoline element
                }

            }
        }
        return result;
    }

    /**
     * Returns the parsed element under the same rule as isInfoLineItem, and null in every other
     * case.
     */
    public static InfolineElement getInfoLineItem(QueueItem item) {
        InfolineElement infolineElement = null;
        if (QueueItem.isContainMedia(item)) {
            String extrad = item.getDescription().getExtrasData();
            if (!TextUtils.isEmpty(extrad)) {

                Gson gson = new Gson();
                try {
                    infolineElement = gson.fromJson(extrad,
                            InfolineElement.class);
                    if (infolineElement == null) {
                        return null;
                    }
                    if (TextUtils.isEmpty(infolineElement.title)) {
                        infolineElement = null;
                    }
                } catch (Exception e) {

                    return null;
                }
            }
        }
        return infolineElement;
    }

    /**
     * Skips elements with an empty audioUrl; the URL serves as media URI, media id and, through
     * hashCode, queue id, so equal URLs give equal ids. The list must be non-null, and an empty
     * list yields an empty result.
     */
    public static ArrayList<QueueItem> infoLineElementToQueueItemList(ArrayList<InfolineElement>
                                                                              elements){
        ArrayList<QueueItem> itemList = new ArrayList<>();
        for (InfolineElement element : elements){
            if (!TextUtils.isEmpty(element.audioUrl)) {
                MediaDescription.Builder builder = new MediaDescription.Builder();
                builder.setMediaUri(Uri.parse(element.audioUrl)).setMediaId(element.audioUrl).
                        setTitle(element.title).setSubtitle(element.summary).setHasNotification(true).
                        setExtrasData(element.toString());
                if (element.getItemImage() != null) {
                    builder.setIconUri(Uri.parse(element.getItemImage()));
                }
                MediaDescription description = builder.build();
                QueueItem item = new QueueItem(description, element.audioUrl.hashCode());
                itemList.add(item);
            }

        }
        return itemList;
    }


    /**
     * Same conversion as infoLineElementToQueueItemList, but each JSONObject is first turned to
     * text and parsed by Gson; parse exceptions here reach the caller.
     */
    public static ArrayList<QueueItem> toQueueItemList(ArrayList<JSONObject>
                                                               elements){
        ArrayList<QueueItem> itemList = new ArrayList<>();
        Gson gson = new Gson();
        for (JSONObject temp : elements){
            InfolineElement element = gson.fromJson(temp.toString(),
                    InfolineElement.class);
            if (!TextUtils.isEmpty(element.audioUrl)) {
                MediaDescription.Builder builder = new MediaDescription.Builder();
                builder.setMediaUri(Uri.parse(element.audioUrl)).setMediaId(element.audioUrl).
                        setTitle(element.title).setSubtitle(element.summary).
                        setHasNotification(true).setExtrasData(element.toString());
                if (element.getItemImage() != null) {
                    builder.setIconUri(Uri.parse(element.getItemImage()));
                }
                MediaDescription description = builder.build();
                QueueItem item = new QueueItem(description, element.audioUrl.hashCode());
                itemList.add(item);
            }

        }
        return itemList;
    }
}
