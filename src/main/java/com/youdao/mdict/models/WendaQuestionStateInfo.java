/*
 * Serializable question-state notice of the kind listed by WendaQuestionStateFragment, which keeps
 * only items whose type is answer and pages by time. The content is held either as a JSON string
 * or as a parsed WendaAnswerInfo, and each setContent overload clears the other form.
 * getWendaAnswerInfo parses the string lazily and caches the result, while getContent serializes
 * the object when the string is absent.
 */
package com.youdao.mdict.models;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * [问我状态信息model]
 */
public class WendaQuestionStateInfo implements Serializable
{
	/**
	 * Must stay fixed so that instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = -4801477521376826410L;
	private String id;// 消息id
	private String userid;// userid
	private String type;// 消息类型
	private String content;// 消息内容
	private WendaAnswerInfo wendaAnswerInfo;
	private long expire;// 剩余时间
	private long time;// 消息时间
	private boolean read;// 是否已读
	public WendaQuestionStateInfo()
	{
	}
	/**
	 * Arguments run content before type, unlike the field order, so callers must follow the
	 * parameter order.
	 */
	public WendaQuestionStateInfo(String id, String userid, String content, String type, long expire, long time,boolean read)
	{
		super();
		this.id = id;
		this.userid = userid;
		this.type = type;
		this.content = content;
		this.expire = expire;
		this.time = time;
		this.read = read;
	}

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

	@Override
	public String toString()
	{
		// Writes every non-static field, including whichever content form is currently set.
		Gson g = new Gson();
		return g.toJson(this);
	}
}
