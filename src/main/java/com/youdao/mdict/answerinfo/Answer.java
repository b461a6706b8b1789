package com.youdao.mdict.answerinfo;

import java.io.Serializable;

/**
 * Passed to AnswerActivity as the Serializable intent extra "answer", so every field type must
 * also be serializable.
 */
public class Answer implements Serializable {
	private static final long serialVersionUID = -7810986586004565328L;
	/**
	 * @Fields id : 回答的id
	 */
	public String id;
	/**
	 * @Fields content : 回答的内容
	 */
	public String content;
	/**
	 * @Fields createtime : 回答被创建的时间
	 */
	public long createtime;
	/**
	 * @Fields updatetime : 回答最近一次被更新的时间
	 */
	public long updatetime;
	/** 
	 * @Fields like : 获得的赞数
	 */
	public int like;
	/**
	 * @Fields liked : 当前用户是否对该回答点过赞(-1:Dislike, 0:Normal, 1: Like)
	 */
	public int liked;
	/**
	 * @Fields user : 回答者信息
	 */
	public UserInfo user;
}
