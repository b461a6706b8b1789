package com.netease.pris.book.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type of a book or of a part of it, kept by name; it rides in intents as a Parcelable.
 */
public class MimeType implements Parcelable {
    public static final MimeType APP_EPUB = new MimeType("application/epub+zip", "epub");
    public static final MimeType APP_EPUB_EX = new MimeType("application/epub", "epub");
    public static final MimeType APP_PDF = new MimeType("application/pdf", "pdf");
    public static final MimeType APP_UMD = new MimeType("application/umd", "umd");
    public static final MimeType APP_DOC = new MimeType("application/msword", "doc");
    public static final MimeType APP_YDFZIP = new MimeType("application/ydfzip", "ydfzip");
    public static final MimeType APP_PRISBOOK = new MimeType("application/prisbook", "prisbook");
    public static final MimeType APP_PRISMAG = new MimeType("application/prismag", "prismag");
    public static final MimeType APP_UPLOAD = new MimeType("application/upload", "upload");
    public static final MimeType TEXT_PLAIN = new MimeType("text/plain", "txt");
    public static final MimeType TEXT_HTML = new MimeType("text/html", "html");
    public static final MimeType TEXT_HTM = new MimeType("text/htm", "htm");
    public static final MimeType TEXT_XHTML = new MimeType("application/xhtml+xml", "xhtml");
    public static final MimeType IMAGE_PALM = new MimeType("image/palm", "");
    public static final MimeType NULL = new MimeType("", "");

    public final String Name;
    private final String mSuffix;

    private MimeType(String name, String suffix) {
        Name = name;
        mSuffix = suffix;
    }

    public static String getSuffixByMime(MimeType mime) {
        return mime == null ? "" : mime.mSuffix;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && Name.equals(((MimeType) o).Name);
    }

    @Override
    public int hashCode() {
        return Name.hashCode();
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(mSuffix);
    }

    public static final Creator<MimeType> CREATOR = new Creator<MimeType>() {
        @Override
        public MimeType createFromParcel(Parcel source) {
            return new MimeType(source.readString(), source.readString());
        }

        @Override
        public MimeType[] newArray(int size) {
            return new MimeType[size];
        }
    };
}
