/*
 * Holds process-wide feature switches as mutable static flags with their default values, read and
 * written by other classes. Only isMoto is fixed: it is set once in the static block and exposed
 * through a getter.
 */
package com.youdao.dict.config;

public class Config {
	/**
	 * Final but assigned in the static initializer; as set there it is always false.
	 */
	private static final boolean isMoto; //是否是摩托罗拉手机
	public static boolean hasCopying;// 是否在复制中……

    // 为true时添加测试代码
    public static boolean isTest;

    // 默认弹出划词字典
    public static boolean isNeedQuickDict = true;
    // 默认自动检查更新
    public static boolean isUpdateOn = true;
	public static boolean isEnableInviteFriend = true;
	// 默认不显示网页使用提示
	public static boolean isNeedShowWebUseNotify = false;
	//是否显示摩托罗拉的免责声明
	public static boolean isShowMotoDisclaimer;
    // 是否需要显示帮助优化提示
    public static boolean isNeedShowHelp;
    // 划词图标是否自动吸边
    public static boolean isAutoVendor;

    public static boolean needShowRegisterLink;
    // 划词解释是否需要调整系统声音输出
    public static boolean needAdjustSystemVolume;

    // 划词解释是否需要点击空白处关闭卡片
    public static boolean needQuickDictClickBlankToLeave = true;
    
    public static boolean isUpdateIndex = true;
    
    public static boolean needShowQuitTip;
    
    // 是否自动检查App升级
    public static boolean isAutoUpdateOn = true;
    
    public static boolean needShowReleaseNote = true;
    
    // 监听剪贴板
    public static boolean enableClipboardWatcher = true;
    
    // 是否关闭webview长按事件
    public static boolean disableWebViewLongClick;

    public static boolean isMoto() {
        return isMoto;
    }

    static {
        // 如果是Moto手机
        isMoto = false;
    }
}
