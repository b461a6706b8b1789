package com.youdao.mdict.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question with the user's answers to it (the first one is shown).
 */
public class WendaAnswerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private long createtime;
    private long updatetime;
    private ArrayList<Answers> answers;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCreatetime() {
        return createtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public ArrayList<Answers> getAnswers() {
        return answers;
    }

    public static class Answers implements Serializable {
        private static final long serialVersionUID = 1L;

        private long id;
        private String content;
        private long like;
        private long createtime;
        private long updatetime;
        private User user;

        public long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public long getLike() {
            return like;
        }

        public long getCreatetime() {
            return createtime;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public User getUser() {
            return user;
        }
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        private String uid;
        private String username;
        private String sex;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
