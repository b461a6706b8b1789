/*
 * Holds string constants for push messages in the live-course features: broadcast action names,
 * push type values, and extra keys for intents. The Chinese comments label the actions and one
 * push type.
 */
package com.youdao.dict.player.audio;

/**
 * 
 * @description 用于存放消息推送action常量
 * 
 */
public class Constants {
	/**
	 * 发送聊天信息
	 */
	public static final String ACTION_NEW_CHAT_MESSAGE = "android.intent.action.new_chat_message";
	/**
	 * 发送禁止或允许聊天信息
	 */
	public static final String ACTION_ALLOW_FORBID_CHAT = "android.intent.action.allow_forbid_chat";

	/**
	 * 发送课前测试或练习问题
	 */
	public static final String ACTION_QUESTION = "com.course.question";

	/**
	 * The push type values are short plain names, unlike the action values, which are written in
	 * intent-action style.
	 */
	public static final String PUSH_TYPE_CHAT = "chat";

	public static final String PUSH_TYPE_FORBID_CHAT = "forbidChat";

	public static final String PUSH_TYPE_FORBID_ALL_CHAT = "forbidAllChat";

	public static final String PUSH_TYPE_ALLOW_CHAT = "allowChat";

	public static final String PUSH_TYPE_ALLOW_ALL_CHAT = "allowAllChat";

	public static final String PUSH_TYPE_NOTICE_ALL = "noticeAll";

	/**
	 * 直播离线消息
	 */
	public static final String PUSH_TYPE_OFFLINE_MSG = "offlineMsg";

	public static final String PUSH_TYPE_STOP_PLAY = "stopPlay";

	public static final String PUSH_TYPE_START_PUSH = "startPushing";

	/**
	 * Key for the chat message extra. Unlike the keys that follow, it is final.
	 */
	public static final String EXTRA_CHAT_MESSAGE = "extra_chat_message";

	/**
	 * These keys are public static but not final, so any code can reassign them at run time.
	 * Anything that reads a key must see the same value that the writer used.
	 */
	public static String PUSH_CHAT_MESSAGE_KEY = "push_chat_message";

	public static String START_PUSHING_MESSAGE_KEY = "start_pushing_message";

	public static String FORBID_ALLOW_MESSAGE_KEY = "forbid_allow_message";

	public static String PUSH_STOP_PLAY_SIGN = "push_stop_play_sign";

	public static String PUSH_STOP_PLAY_COURSE_ID = "push_stop_play_course_id";

	public static String PUSH_STOP_PLAY_LESSON_ID = "push_stop_play_lesson_id";

	/**
	 * 停止播放
	 */
	public static final String ACTION_STOP_PLAY_MESSAGE = "android.intent.action.stop_play_message";
	/**
	 * 老师开播
	 */
	public static final String ACTION_START_VIDEO_MESSAGE = "android.intent.action.start_video_message";

	/**
	 * 发送通知
	 */
	public static final String ACTION_NOTICE_ALL = "android.intent.action.notice_all";

	/**
	 * Also not final, like the other keys above.
	 */
	public static String PUSH_NOTICE_ALL = "push_notice_all";

	/**
	 * 消息通知使用的广播action，可提供被其他组件注册
	 */
	public static final String BROADCAST_CHAT_MESSAGE_COME = "broadcast_chat_message_come";
}
