package com.youdao.dict;

import android.os.Parcel;
import android.os.Parcelable;

import com.youdao.dict.env.Env;

/**
 * One query language of the result tabs: its id for ordering, its code ("" for English, "fr",
 * "jap", ...) and its name shown on the tab.
 */
public class LanguageBean implements Parcelable {
    public final int languageId;
    public final String language;
    public final String languageText;

    public LanguageBean(int languageId, String language, int languageTextRes) {
        this.languageId = languageId;
        this.language = language;
        this.languageText = Env.context().getString(languageTextRes);
    }

    private LanguageBean(Parcel in) {
        languageId = in.readInt();
        language = in.readString();
        languageText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(languageId);
        dest.writeString(language);
        dest.writeString(languageText);
    }

    public static final Creator<LanguageBean> CREATOR = new Creator<LanguageBean>() {
        @Override
        public LanguageBean createFromParcel(Parcel in) {
            return new LanguageBean(in);
        }

        @Override
        public LanguageBean[] newArray(int size) {
            return new LanguageBean[size];
        }
    };
}
