package com.youdao.jssdk.model;

public class UserInfo extends BaseInfo {
    private boolean login;
    private String userId;
    private String userName;
    private String userAvatar;
    private String type;
    private int sex;
    private String birthday;
    private int education;
    private String school;
    private String profession;
    private String intro;

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
