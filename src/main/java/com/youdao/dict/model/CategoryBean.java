/*
 * Holds one category: two name strings, an icon URL, two int positions and a list of child
 * entries, read and written through getter/setter pairs that perform no checks.
 */
package com.youdao.dict.model;

import java.util.List;

public class CategoryBean {
	private String cname;
	private String ename;
	private String iconurl;
	/**
	 * Both int positions read 0 until their setters run; the object fields read null.
	 */
	private int hotposition;
	private int position;
	/**
	 * Public, so callers may bypass the setter; the setter keeps the caller's list itself rather
	 * than a copy.
	 */
	public List<CategoryItemEntity> children;
	public List<CategoryItemEntity> getChildren() {
		return children;
	}
	public void setChildren(List<CategoryItemEntity> children) {
		this.children = children;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getEname() {
		return ename;
	}
	public void setEname(String ename) {
		this.ename = ename;
	}
	public int getHotposition() {
		return hotposition;
	}
	public void setHotposition(int hotposition) {
		this.hotposition = hotposition;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
