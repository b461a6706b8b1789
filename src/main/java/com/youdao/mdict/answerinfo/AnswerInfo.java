/*
 * Serializable data holder for an item with a title, content, author, timestamps, follow fields
 * and its list of Answer records.
 */
package com.youdao.mdict.answerinfo;

import java.io.Serializable;
import java.util.List;

public class AnswerInfo implements Serializable
{
	private static final long serialVersionUID = -4416159100901439243L;
	public int answer;
	public boolean followed;
	public int follow;
	public String title;
	public UserInfo user;
	public String content;
	public String id;
	public long createtime;
	public long updatetime;
	public List<Answer> answers;
}
