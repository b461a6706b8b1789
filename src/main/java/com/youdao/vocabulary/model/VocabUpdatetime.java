/*
 * Holds the last-update time for one dictionary and user pair. It is a plain value with getters
 * and setters and no logic.
 */
package com.youdao.vocabulary.model;

public class VocabUpdatetime {

    private String dictname;// 词典名称
    private String userid;// 用户id
    private long updatetime;

    /**
     * This constructor leaves both names null and updatetime at 0. A caller that fills the object
     * through setters has to set all three fields.
     */
    public VocabUpdatetime() {
    }

    public VocabUpdatetime(String dictname, String userid, long updatetime) {
        this.dictname = dictname;
        this.userid = userid;
        this.updatetime = updatetime;
    }

    public String getDictname() {
        return dictname;
    }

    public void setDictname(String dictname) {
        this.dictname = dictname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }
}
