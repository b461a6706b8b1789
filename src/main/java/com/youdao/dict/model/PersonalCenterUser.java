/*
 * Extends the qanda User with follower and following counts and the foMe flag, filled by Gson
 * through the serialized names or by newInstanceFromTabData.
 */
package com.youdao.dict.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.youdao.qanda.entity.User;

import org.json.JSONObject;

public class PersonalCenterUser extends User {
    @SerializedName("follower")
    private long mFollower;
    @SerializedName("following")
    private long mFollowing;
    @SerializedName("foMe")
    private boolean mFoMe;

    public long getFollower() {
        return mFollower;
    }

    public void setFollower(long follower) {
        this.mFollower = follower;
    }

    public long getFollowing() {
        return mFollowing;
    }

    public void setFollowing(long following) {
        this.mFollowing = following;
    }

    public boolean isFoMe() {
        return mFoMe;
    }

    public void setFoMe(boolean foMe) {
        this.mFoMe = foMe;
    }

    /**
     * Parses the nested user object, then overwrites the counts from the outer object's follower
     * and following keys. Returns null when user is absent. If parsing or a getLong fails, the
     * stack trace is printed and whatever was built so far is returned.
     */
    public static PersonalCenterUser newInstanceFromTabData(JSONObject object) {
        final JSONObject user = object.optJSONObject("user");
        PersonalCenterUser userObject = null;
        if (user != null) {
            try {
                userObject = new Gson().fromJson(user.toString(), PersonalCenterUser.class);
                userObject.setFollower(object.getLong("follower"));
                userObject.setFollowing(object.getLong("following"));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return userObject;
    }

}
