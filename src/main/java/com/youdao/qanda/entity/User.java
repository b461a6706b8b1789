/*
 * Gson data object for a user profile, nested in both Question and Answer and Serializable so that
 * it travels with them. Annotated fields map JSON keys, while the invite flag has no annotation
 * and is matched by its field name or set locally. Only mFo uses a wrapper type, so it alone can
 * be null after parsing.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * avatar : string
     * fo : bool
     * gender : M
     * intro : string
     * level : int
     * nickname : string
     * userid : string
     */

    public static final String ID_MORE = "____@@@@@@@@1024#####%%%%$$$$____AA";

    @SerializedName("avatar")
    private String mAvatar;
    /**
     * A Boolean wrapper, unlike the other flags, so it is null when "fo" is absent; unboxing
     * getFo() into a boolean would then throw NullPointerException.
     */
    @SerializedName("fo")
    private Boolean mFo;
    /**
     * A free-form string, with "M" as the sample value in the field list above; it is not checked
     * against any set of values.
     */
    @SerializedName("gender")
    private String mGender;
    @SerializedName("intro")
    private String mIntro;
    /**
     * It has no setter, so the level comes only from deserialization and defaults to 0.
     */
    @SerializedName("level")
    private int mLevel;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("userid")
    private String mUserid;

    private boolean invite;

    public boolean isInvite() {
        return this.invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public int getLevel() {
        return this.mLevel;
    }

    public String getAvatar() {
        return this.mAvatar;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public Boolean getFo() {
        return this.mFo;
    }

    public void setFo(Boolean fo) {
        this.mFo = fo;
    }

    public String getGender() {
        return this.mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getIntro() {
        return this.mIntro;
    }

    public void setIntro(String intro) {
        this.mIntro = intro;
    }

    public String getNickname() {
        return this.mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * This returns the value from the JSON "userid" key, the same key the userid field of Question
     * and Answer maps.
     */
    public String getUserid() {
        return this.mUserid;
    }

    public void setUserid(String userid) {
        this.mUserid = userid;
    }

}
