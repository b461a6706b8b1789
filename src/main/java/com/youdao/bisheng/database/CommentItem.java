package com.youdao.bisheng.database;

/**
 * 一条书评：来自谁、回复谁、内容、时间和评分（0 表示没有评分）
 */
public class CommentItem {
	private String id;
	private String itemId;
	private long time;
	private String content;
	private String fromId;
	private String fromName;
	private String toId;
	private String toName;
	private int score;

	public CommentItem() {
	}

	public CommentItem(String id, String itemId, long time, String content, String fromId, String fromName) {
		this.id = id;
		this.itemId = itemId;
		this.time = time;
		this.content = content;
		this.fromId = fromId;
		this.fromName = fromName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
