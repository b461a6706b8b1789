/*
 * Plain user record; toString gives its JSON form, which Question.getUserJson returns when no JSON
 * string is stored.
 */
package com.youdao.mdict.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class WendaUser
{

	@Expose
	public String	username;

	@Expose
	public String	uid;

	@Expose
	public String	avatar;

	@Expose
	public String	sex;

	@Override
	public String toString()
	{
		Gson g = new Gson();
		return g.toJson(this);
	}

}
