/*
 * Serializable message record with the same two-form content as WendaQuestionStateInfo, plus a
 * username and image. The content is held either as a JSON string or as a parsed WendaAnswerInfo,
 * and setting one form clears the other. getWendaAnswerInfo parses the string on demand, while
 * getContent serializes the object when the string is absent.
 */
package com.youdao.mdict.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class WendaLikeInfo implements Serializable
{
	public WendaLikeInfo()
	{
		super();
	}

	/**
	 * Arguments run image, content, type, while the fields declare type before content; callers
	 * must follow the parameter order.
	 */
	public WendaLikeInfo(String id, String userid, String username, String image, String content, String type, long expire,
			long time, boolean read)
	{
		super();
		this.id = id;
		this.userid = userid;
		this.username = username;
		this.image = image;
		this.type = type;
		this.content = content;
		this.expire = expire;
		this.time = time;
		this.read = read;
	}

	/**
	 * Must stay fixed so that instances serialized earlier can still be read back.
	 */
	private static final long	serialVersionUID	= -2923655672203974078L;
	private String				id;												// 消息id
	private String				userid;											// userid
	private String				username;										// 用户名称
	private String				image;											// 头像
	private String				type;											// 消息类型
	private String				content;										// 消息内容
	private long				expire;											// 剩余时间
	private long				time;											// 消息时间
	private boolean				read;											// 是否已读
	private WendaAnswerInfo		wendaAnswerInfo;

	public String getContent()
	{
		// Returns null when both forms are null, because the caught NullPointerException falls
		// through to the null content.
		if (content == null)
		{
			try
			{
				return wendaAnswerInfo.toString();
			}
			catch (Exception e)
			{

			}
		}
		return content;
	}

	public long getExpire()
	{
		return expire;
	}

	public String getId()
	{
		return id;
	}

	public String getImage()
	{
		return image;
	}

	public long getTime()
	{
		return time;
	}

	public String getType()
	{
		return type;
	}

	public String getUserid()
	{
		return userid;
	}

	public String getUsername()
	{
		return username;
	}

	public WendaAnswerInfo getWendaAnswerInfo()
	{
		// Caches a successful parse; a failed or null parse leaves the field null, so the next
		// call tries again.
		if (wendaAnswerInfo == null)
		{
			try
			{
				Gson g = new Gson();
				wendaAnswerInfo = g.fromJson(content, WendaAnswerInfo.class);
			}
			catch (Exception e)
			{

			}
		}
		return wendaAnswerInfo;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setContent(String content)
	{
		this.content = content;
		this.wendaAnswerInfo = null;
	}

	public void setContent(WendaAnswerInfo wendaAnswerInfo)
	{
		this.wendaAnswerInfo = wendaAnswerInfo;
		this.content = null;
	}

	public void setExpire(long expire)
	{
		this.expire = expire;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	@Override
	public String toString()
	{
		// Gson skips static fields, so only the instance fields are written, including whichever
		// content form is set.
		Gson g = new Gson();
		return g.toJson(this);
	}

}
