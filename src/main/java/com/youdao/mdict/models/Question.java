/*
 * Question record whose exposed fields map straight to JSON. The author is held either as a
 * WendaUser object or as a JSON string, and each setUser overload clears the other form.
 */
package com.youdao.mdict.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Question
{

	@Expose
	public long		id;

	@Expose
	public String	title;

	@Expose
	public int		follow;

	@Expose
	public int		answer;

	@Expose
	public long		createtime;

	@Expose
	public long		updatetime;

	@Expose
	@SerializedName("user")
	private WendaUser user;

	private String	user_json;

	public WendaUser getUser()
	{
		// Parses the stored string on first use and caches the object. It returns null when both
		// forms are null or parsing fails, and a failure is retried on the next call.
		if (user == null)
		{
			try
			{
				Gson g = new Gson();
				user = g.fromJson(user_json, WendaUser.class);
			}
			catch (Exception e)
			{
				// ignore
			}
		}
		return user;
	}

	public String getUserJson()
	{
		// With no stored string, this serializes the user object; if that is null too, the caught
		// exception makes it return null.
		if (user_json == null)
		{
			try
			{
				return user.toString();
			}
			catch (Exception e)
			{
				// ignore
			}
		}
		return user_json;
	}

	public void setUser(WendaUser user)
	{
		this.user = user;
		this.user_json = null;
	}

	public void setUser(String user_json)
	{
		this.user_json = user_json;
		this.user = null;
	}

	@Override
	public String toString()
	{
		// A default Gson ignores @Expose, so user_json is serialized along with the exposed
		// fields.
		Gson g = new Gson();
		return g.toJson(this);
	}

}
