package com.youdao.qanda.common;

/**
 * 评论
 */
public class CommentEvent {
}
