/*
 * Abstract view of the current account. Subclasses must supply login state, the two cookies, the
 * user id, nickname and image url. The optional profile fields all return null here unless a
 * subclass overrides them.
 */
package com.youdao.community.context;

public abstract class UserInfo {

    public abstract boolean isLogin();

    public abstract String getLoginCookie();

    public abstract String getUserId();

    public abstract String getNickName();

    public abstract String getUserImageUrl();

    public abstract String getSessionCookie();

    public String getBirthday(){
        return null;
    }

    public String getIntroduction(){
        return null;
    }

    public String getProfession(){
        return null;
    }

    public Integer getSex(){
        return null;
    }

    public String getSchool() {
        return null;
    }

    public Integer getEducation(){
        return null;
    }

    public String getLoginType(){return null;}
}
