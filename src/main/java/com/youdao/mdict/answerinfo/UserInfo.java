/*
 * Serializable holder for a user's avatar, uid, username and sex, all public strings.
 */
package com.youdao.mdict.answerinfo;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = -2124441;
	public String avatar;
	public String uid;
	public String username;
	public String sex;
}
