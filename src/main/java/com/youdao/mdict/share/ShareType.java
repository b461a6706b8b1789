/*
 * Enumerates share targets, each with a distinct one-bit value and a name; Collector keeps chosen
 * targets as a bitmask and lists them back in declaration order.
 */
package com.youdao.mdict.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum ShareType implements Serializable {
	QQ(0x01, "qq"),	WEIBO(0x02, "weibo"), WECHAT(0x04, "wechat"), 
	WECHAT_MOMENTS(0x08, "wechat_moments"), YIXIN(0x10, "yixin"), 
	YIXIN_QUAN(0x20, "yixinquan"), QQZONE(0x40, "QQzone"),
	OTHER(0x80, "other"), 
	
	/** 空类型，值为0，用作位集合的零值 */
	NULL(0, "");
	
	public static class Collector implements Serializable {
		/**
		 * Starts at zero, so empty() is true until something is added.
		 */
		int addition = NULL.getValue();
		
		public void add(ShareType shareType) {
			addition |= shareType.getValue();
		}
		
		public void remove(ShareType shareType) {
			// Clears only that type's bit; removing a type never added leaves the mask unchanged.
			addition &= (~shareType.getValue());
		}
		
		public List<ShareType> getShareTypes() {
			List<ShareType> ret = new ArrayList<ShareType>();
			for (ShareType st : ShareType.values()) {
				// NULL's zero value always ANDs to zero, so it is never returned; with mask 0x05
				// this yields QQ then WECHAT.
				if ((st.getValue() & addition) != NULL.getValue()) {
					ret.add(st);
				}
			}
			return ret;
		}
		
		public List<String> getNames() {
			List<String> names = new ArrayList<String>();
			for (ShareType st : ShareType.values()) {
				// Same test as getShareTypes, so names come out in the same order as those types.
				if ((st.getValue() & addition) != NULL.getValue()) {
					names.add(st.getName());
				}
			}
			return names;
		}
		
		public boolean empty() {
			return addition == NULL.getValue();
		}
	}
	
	public static Collector newCollector() {
		return new Collector();
	}
	
	private ShareType(int value, String name) {
		mValue = value;
		mName = name;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public String getName() {
		return mName;
	}
	
	
	public boolean isNull() {
		return this==NULL;
	}
	
	
	private final int mValue;
	private final String mName;
}
