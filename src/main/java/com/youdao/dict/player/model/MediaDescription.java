package com.youdao.dict.player.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * Parcelable description of one playable item; its fields are set only through Builder or when
 * read from a Parcel.
 */
public class MediaDescription  implements Parcelable {
    private final String mMediaId;

    private final String mTitle;

    private final String mSubtitle;

    private final String mDescription;

    private final Bitmap mIcon;

    private final Uri mIconUri;

    private final Bundle mExtras;

    private final Uri mMediaUri;

    private final String mExtrasData;

    private final boolean mHasNotification;

    private MediaDescription(String mediaId, String title, String subtitle,
                             String description, Bitmap icon, Uri iconUri, Bundle extras,
                             Uri mediaUri,String extrasData,boolean hasNotification) {
        mMediaId = mediaId;
        mTitle = title;
        mSubtitle = subtitle;
        mDescription = description;
        mIcon = icon;
        mIconUri = iconUri;
        // The Bundle and Bitmap are kept as the same objects that were passed in, so later changes
        // by the caller show through.
        mExtras = extras;
        mMediaUri = mediaUri;
        mExtrasData = extrasData;
        mHasNotification = hasNotification;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field means changing both places, or every later field reads the wrong bytes.
     */
    private MediaDescription(Parcel in) {
        mMediaId = in.readString();
        mTitle = in.readString();
        mSubtitle = in.readString();
        mDescription = in.readString();
        // A null class loader lets the framework's default loader resolve Bitmap and Uri.
        mIcon = in.readParcelable(null);
        mIconUri = in.readParcelable(null);
        mExtras = in.readBundle();
        mMediaUri = in.readParcelable(null);
        mExtrasData = in.readString();
        // The flag travels as one byte, and any non-zero byte reads back as true.
        mHasNotification = in.readByte() != 0;
    }

    @Nullable
    public String getMediaId() {
        return mMediaId;
    }


    /**
     * Stored as a String but exposed as a CharSequence.
     */
    @Nullable
    public CharSequence getTitle() {
        return mTitle;
    }


    @Nullable
    public CharSequence getSubtitle() {
        return mSubtitle;
    }


    @Nullable
    public CharSequence getDescription() {
        return mDescription;
    }


    @Nullable
    public Bitmap getIconBitmap() {
        return mIcon;
    }


    @Nullable
    public Uri getIconUri() {
        return mIconUri;
    }


    @Nullable
    public Bundle getExtras() {
        return mExtras;
    }

    @Nullable
    public Uri getMediaUri() {
        return mMediaUri;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtrasData() {
        return mExtrasData;
    }

    public boolean hasNotification() {
        return mHasNotification;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMediaId);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
        dest.writeString(mDescription);
        dest.writeParcelable(mIcon, flags);
        dest.writeParcelable(mIconUri, flags);
        dest.writeBundle(mExtras);
        dest.writeParcelable(mMediaUri,flags);
        dest.writeString(mExtrasData);
        dest.writeByte((byte) (mHasNotification ? 1 : 0));

    }

    /**
     * Null fields print as "null"; the media id, URIs and extras are left out.
     */
    @Override
    public String toString() {
        return mTitle + ", " + mSubtitle + ", " + mDescription;
    }

    public static final Parcelable.Creator<MediaDescription> CREATOR =
            new Parcelable.Creator<MediaDescription>() {
                @Override
                public MediaDescription createFromParcel(Parcel in) {
                    return new MediaDescription(in);
                }

                @Override
                public MediaDescription[] newArray(int size) {
                    return new MediaDescription[size];
                }
            };

    /**
     * <code>Builder</code> is used to build a new {@link MediaDescription}.
     */
    public static class Builder {
        private String mMediaId;
        private String mTitle;
        private String mSubtitle;
        private String mDescription;
        private Bitmap mIcon;
        private Uri mIconUri;
        private Bundle mExtras;
        private Uri mMediaUri;
        private String mExtrasData;
        private boolean mHasNotification;

        /**
         * Sets the media id.
         * @param mediaId The unique id for the item or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setMediaId(@Nullable String mediaId) {
            this.mMediaId = mediaId;
            return this;
        }

        /**
         * Sets the title.
         * @param title The title of the item or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setTitle(@Nullable String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * Sets the subtitle.
         * @param subtitle The subtitle of the item or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setSubtitle(@Nullable String subtitle) {
            this.mSubtitle = subtitle;
            return this;
        }

        /**
         * Sets the description.
         * @param description A description of the item or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setDescription(@Nullable String description) {
            this.mDescription = description;
            return this;
        }

        /**
         * Sets the icon bitmap.
         * @param icon A {@link Bitmap} icon for the item, or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setIconBitmap(@Nullable Bitmap icon) {
            this.mIcon = icon;
            return this;
        }

        /**
         * Sets the icon uri.
         * @param iconUri A {@link Uri} for an icon for the item, or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setIconUri(@Nullable Uri iconUri) {
            this.mIconUri = iconUri;
            return this;
        }

        /**
         * Sets the extras.
         * @param extras A bundle for extras, or null.
         * @return this <code>Builder</code> instance
         */
        public Builder setExtras(@Nullable Bundle extras) {
            this.mExtras = extras;
            return this;
        }

        /**
         * Sets the media uri.
         * @param mediaUri A URI that can be used by a media player to play this item.
         * @return this <code>Builder</code> instance.
         */
        public Builder setMediaUri(@Nullable Uri mediaUri) {
            this.mMediaUri = mediaUri;
            return this;
        }

        /**
         * @param extrasData  Extra data of the item as a string, or null.
         * @return this <code>Builder</code> instance.
         */
        public Builder setExtrasData(@Nullable String extrasData) {
            this.mExtrasData = extrasData;
            return this;
        }

        /**
         * @param hasNotification  Whether the item has a notification.
         * @return this <code>Builder</code> instance.
         */
        public Builder setHasNotification(boolean hasNotification) {
            this.mHasNotification = hasNotification;
            return this;
        }
        /**
         * Creates a {@link MediaDescription} instance with the specified fields.
         *
         * @return A newly created {@link MediaDescription} instance.
         */
        public MediaDescription build() {
            return new MediaDescription(mMediaId, mTitle, mSubtitle, mDescription, mIcon, mIconUri,
                    mExtras, mMediaUri,mExtrasData,mHasNotification);
        }
    }
}
