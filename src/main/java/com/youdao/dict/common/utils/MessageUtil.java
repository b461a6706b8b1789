/*
 * Static helpers that split a MessageInfo list by whether its type equals "group_new". They count
 * or collect the non-group messages, count the group ones, and read the time of the first entry of
 * each kind.
 */
package com.youdao.dict.common.utils;

import com.youdao.dict.model.MessageInfo;

import java.util.ArrayList;

public final class MessageUtil {
	
	public static final String TYPE_GROUP = "group_new";
	public static int getMessageNum(ArrayList<MessageInfo> list) {
		int num = 0;
		for (MessageInfo message : list) {
			// The constant is on the left of equals, so a message with a null type counts as
			// non-group.
			if (!TYPE_GROUP.equals(message.getType())) {
				num++;
			}
		}
		return num;
	}
	
	public static ArrayList<MessageInfo> getMessageList(ArrayList<MessageInfo> list) {
		ArrayList<MessageInfo> uList = new ArrayList<MessageInfo>();
		for (MessageInfo message : list) {
			if (!TYPE_GROUP.equals(message.getType())) {
				uList.add(message);
			}
		}
		return uList;
	}
	
	public static int getGroupNum(ArrayList<MessageInfo> list) {
		int num = 0;
		for (MessageInfo message : list) {
			if (TYPE_GROUP.equals(message.getType())) {
				num++;
			}
		}
		return num;
	}
	
	/**
	 * Takes the first group entry in list order, not the largest time. Returns -1 when there is
	 * none, and throws NumberFormatException on a non-numeric time.
	 */
	public static long getGroupLastOffsetTime(ArrayList<MessageInfo> list) {
		long time = -1;
		for (MessageInfo message : list) {
			if (TYPE_GROUP.equals(message.getType())) {
				time = Long.parseLong(message.getTime());
				break;
			}
		}
		return time;
	}
	
	/**
	 * Same as above, but for the first non-group entry: -1 if none matches.
	 */
	public static long getMessageLastOffsetTime(ArrayList<MessageInfo> list) {
		long time = -1;
		for (MessageInfo message : list) {
			if (!TYPE_GROUP.equals(message.getType())) {
				time = Long.parseLong(message.getTime());
				break;
			}
		}
		return time;
	}

}
