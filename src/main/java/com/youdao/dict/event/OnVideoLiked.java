/*
 * Carries an id and a like flag, both fixed by the constructor.
 */
package com.youdao.dict.event;

/**
 * Video点赞了
 * 用于交互，刷新点赞数
 */

public class OnVideoLiked {
    public boolean like;
    public long id;

    public OnVideoLiked(boolean like, long id) {
        this.like = like;
        this.id = id;
    }
}
