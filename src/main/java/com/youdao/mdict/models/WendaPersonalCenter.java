/*
 * Process-wide singleton holding one user's profile and wenda counts: asks, answers, likes and
 * credits. getInstance is synchronized and creates the single instance on first call, but the
 * getters and setters are not synchronized, so concurrent writers can interleave.
 * setPersonalCenter overwrites every field at once, while the single setters change one field
 * each.
 */
package com.youdao.mdict.models;

import com.google.gson.Gson;

/**
 * 问答个人中心
 */
public class WendaPersonalCenter
{
	/**
	 * The one shared instance; it stays null until getInstance is first called and then lives as
	 * long as the class is loaded.
	 */
	private static WendaPersonalCenter	instance;
	private String						avatar;
	private String						username;
	private String						uid;
	private String						sex;
	private int							wenda_ask;
	private int							wenda_answer;
	private int							wenda_liked;
	private int							wenda_credits;
	
	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private WendaPersonalCenter()
	{
	}
	public static synchronized WendaPersonalCenter getInstance()
	{
		if (instance == null)
		{
			instance = new WendaPersonalCenter();
		}
		return instance;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getSex()
	{
		return sex;
	}

	public String getUid()
	{
		return uid;
	}

	public String getUsername()
	{
		return username;
	}

	public int getWenda_answer()
	{
		return wenda_answer;
	}

	public int getWenda_ask()
	{
		return wenda_ask;
	}

	public int getWenda_credits()
	{
		return wenda_credits;
	}

	public int getWenda_liked()
	{
		return wenda_liked;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	/**
	 * Replaces all eight fields in one call, keeping no earlier value; note the argument order
	 * when calling.
	 */
	public void setPersonalCenter(String avatar, String username, String uid, String sex, int wenda_ask, int wenda_answer,
			int wenda_liked, int wenda_credits)
	{
		this.avatar = avatar;
		this.username = username;
		this.uid = uid;
		this.sex = sex;
		this.wenda_ask = wenda_ask;
		this.wenda_answer = wenda_answer;
		this.wenda_liked = wenda_liked;
		this.wenda_credits = wenda_credits;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setWenda_answer(int wenda_answer)
	{
		this.wenda_answer = wenda_answer;
	}

	public void setWenda_ask(int wenda_ask)
	{
		this.wenda_ask = wenda_ask;
	}

	public void setWenda_credits(int wenda_credits)
	{
		this.wenda_credits = wenda_credits;
	}

	public void setWenda_liked(int wenda_liked)
	{
		this.wenda_liked = wenda_liked;
	}

	@Override
	public String toString()
	{
		// Gson leaves out the static instance field, so serializing does not recurse into the
		// singleton itself.
		Gson g = new Gson();
		return g.toJson(this);
	}
}
