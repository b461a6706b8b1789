/*
 * Holds a user's profile as Gson maps it, plus per-day query and reading counters kept in
 * preferences. newInstance parses a JSON string, and getJsonString writes one back. Each counter
 * lives under the key userid + "_" + tag as an SDF day stamp, "#" and a number. The increase
 * methods bump both the in-memory total and today's stored count, then have User save the profile.
 * setUserProfile adds today's stored counts onto the totals it copies from another profile.
 */
package com.youdao.dict.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserProfile implements Cloneable {
    public static final String USER_ID = "userid";
    public static final String NICKNAME = "nickname";
    public static final String GENDER = "option_gender";
    public static final String BIRTHYEAR = "option_birthyear";
    public static final String BIRTHMONTH = "option_birthmonth";
    public static final String BIRTHDAY = "option_birthday";

    public static final String LV1_CITY = "option_lv1city";
    public static final String PROVINCE = "option_province";
    public static final String EDUCATION = "option_education";
    public static final String SCHOOL = "option_school";
    public static final String OCCUPATION = "option_occupation";
    public static final String INTRODUCTION = "option_introduction";
    public static final String AVATAR_URL = "option_avatar";
    /**
     * Key of the lock field. isLocked only checks that field's value against LOCK_OFF.
     */
    public static final String LOCK = "option_lock";
    public static final String CONTENT = "content";

    public static final String PRIMARY_SCHOOL = "1";
    public static final String JUNIOR_SCHOOL = "2";
    public static final String SENIOR_SCHOOL = "3";
    public static final String TECH_COLLEGE = "4";
    public static final String UNDER_DEGREE = "5";
    public static final String GRADUATE_STU = "6";
    public static final String DOCTOR = "7";
    public static final String POST_DOCTOR = "8";

    public static final String SEX_MAN = "1";
    public static final String SEX_LADY = "2";

    public static final String LOCK_ON = "on";
    public static final String LOCK_OFF = "off";

    public static final String QUERY_WORDS_COUNT = "num:user_queryword";
    public static final String READINGS_COUNT = "num:user_indexdetail";

    private static final long versionUID = 1L;
    /**
     * Day-stamp format for the counter strings. getTodayCount compares formatted dates as text.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
    public static final String LOCAL_WORD_COUNT = "local_word_count";
    public static final String LOCAL_READINGS_COUNT = "local_readings_count";
    /**
     * Maps the education codes "1" to "8" above to display labels.
     */
    public static final Map<String, String> EDUCATION_MAP = new HashMap<String, String>(8);

    static {
        EDUCATION_MAP.put(PRIMARY_SCHOOL, "小学");
        EDUCATION_MAP.put(JUNIOR_SCHOOL, "初中");
        EDUCATION_MAP.put(SENIOR_SCHOOL, "高中");
        EDUCATION_MAP.put(TECH_COLLEGE, "专科");
        EDUCATION_MAP.put(UNDER_DEGREE, "本科");
        EDUCATION_MAP.put(GRADUATE_STU, "研究生");
        EDUCATION_MAP.put(DOCTOR, "博士");
        EDUCATION_MAP.put(POST_DOCTOR, "博士后");
    }

    public String nickname;
    @SerializedName("option_gender")
    public String gender;
    @SerializedName("option_birthyear")
    public String birthyear;
    @SerializedName("option_birthmonth")
    public String birthmonth;
    @SerializedName("option_birthday")
    public String birthday;

    @SerializedName("option_lv1city")
    public String lv1city;
    @SerializedName("option_province")
    public String province;
    @SerializedName("option_education")
    public String education;
    @SerializedName("option_school")
    public String school;
    @SerializedName("option_occupation")
    public String occupation;
    @SerializedName("option_introduction")
    public String introduction;
    @SerializedName("option_avatar")
    public String avatarUrl;
    @SerializedName("option_lock")
    public String lock;
    @SerializedName("option_identity")
    public String identity;
    @SerializedName("option_focus")
    public String focus;

    /**
     * Server totals. setUserProfile adds today's locally stored counts onto them.
     */
    @SerializedName("user_queryword")
    public int queryWordsCount;
    @SerializedName("user_indexdetail")
    public int readingsCount;


    public String getJsonString() {
        final Gson gson = new Gson();
        final String profileString = gson.toJson(this);
        return profileString;
    }

    /**
     * Copies every profile field, then adds today's local counts. For example, a copied
     * queryWordsCount of 100 with "<today>#3" stored under LOCAL_WORD_COUNT ends at 103.
     */
    public void setUserProfile(UserProfile profile) {
        this.nickname = profile.nickname;
        this.gender = profile.gender;
        this.birthyear = profile.birthyear;
        this.birthmonth = profile.birthmonth;
        this.birthday = profile.birthday;
        this.education = profile.education;
        this.school = profile.school;
        this.occupation = profile.occupation;
        this.introduction = profile.introduction;
        this.avatarUrl = profile.avatarUrl;
        this.province = profile.province;
        this.lv1city = profile.lv1city;
        this.lock = profile.lock;
        this.queryWordsCount = profile.queryWordsCount;
        this.readingsCount = profile.readingsCount;
        this.identity = profile.identity;
        this.focus = profile.focus;

        this.queryWordsCount += getTodayCount(UserProfile.LOCAL_WORD_COUNT);
        this.readingsCount += getTodayCount(UserProfile.LOCAL_READINGS_COUNT);
    }

    /**
     * Null, empty or malformed JSON gives a new blank profile instead of throwing.
     */
    public static UserProfile newInstance(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            final Gson gson = new Gson();
            try {
                return gson.fromJson(jsonString, new TypeToken<UserProfile>() {
                }.getType());
            } catch (final JsonSyntaxException e) {
            }
        }
        return new UserProfile();
    }

    /**
     * Locked unless lock is exactly "off". Null, empty, "on" or any other text all count as
     * locked.
     */
    public boolean isLocked() {
        return TextUtils.isEmpty(lock) || !LOCK_OFF.equals(lock);
    }

    /**
     * Only a logged-in user is counted. Today's count is read before the write, so a stamp from an
     * earlier day restarts at 1 rather than continuing.
     */
    public void increaseReadingsCount() {
        if (User.getInstance().isLogin()) {
            readingsCount++;

            int todayCount = getTodayCount(LOCAL_READINGS_COUNT);
            todayCount++;
            // Stored as the formatted date, "#" and then the new count, the shape getTodayCount
            // parses.
            final String countString = SDF.format(new Date()) + "#" + todayCount;
            PreferenceUtil.putString(User.getInstance().getUserid() + "_" + LOCAL_READINGS_COUNT,
                    countString);
            // The preference write comes first, then the profile is saved through User.
            User.getInstance().saveUserProfile();
        }
    }

    /**
     * Same steps as increaseReadingsCount, applied to the word counter: bump the total, store
     * today's count under LOCAL_WORD_COUNT, then save.
     */
    public void increaseWordCount() {
        if (User.getInstance().isLogin()) {
            queryWordsCount++;

            int todayCount = getTodayCount(LOCAL_WORD_COUNT);
            todayCount++;
            final String countString = SDF.format(new Date()) + "#" + todayCount;
            PreferenceUtil.putString(User.getInstance().getUserid() + "_" + LOCAL_WORD_COUNT,
                    countString);
            User.getInstance().saveUserProfile();
        }
    }

    /**
     * Reads userid + "_" + tag and returns the number after "#" only when the text before it is
     * today's date; otherwise it returns 0. No stored value, or one without "#", also gives 0.
     */
    public int getTodayCount(String tag) {
        int count = 0;
        final String today = SDF.format(new Date());
        final String localQueryCountString = PreferenceUtil.getString(User.getInstance()
                .getUserid() + "_" + tag, null);
        if (!TextUtils.isEmpty(localQueryCountString) && localQueryCountString.contains("#")) {
            final String[] values = localQueryCountString.split("#");
            if (today.equals(values[0])) {
                count = Integer.valueOf(values[1]);
            }
        }
        return count;
    }

    /**
     * Whether a newer profile should be requested, i.e. no profile is cached
     * for the currently logged-in userid.
     */
    public boolean needUpdate() {
        // Looks under the key userid + "1", which is a different key from the counter keys.
        final String profileString = PreferenceUtil.getString(User.getInstance().getUserid() + "1",
                null);
        return TextUtils.isEmpty(profileString);
    }

    @Override
    public UserProfile clone() {
        // Goes through setUserProfile, then restores the source's counts so they match exactly.
        final UserProfile profile = new UserProfile();
        profile.setUserProfile(this);
        profile.queryWordsCount = this.queryWordsCount;
        profile.readingsCount = this.readingsCount;
        return profile;
    }

}
