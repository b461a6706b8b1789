package com.youdao.note.sdk.openapi;

import android.content.Intent;

import java.util.List;

public interface IYNoteAPI {
    
    /**
     * 注册应用程序
     */
    public void registerApp();
    
    /**
     * 取消注册，如果已经注册的话。
     */
    public void unregisterApp();
    
    /**
     * 是否注册
     * @return true表示已经注册，否则为false。
     */
    public boolean isRegistered();
    
    /**
     * 检查云笔记是否安装
     * @return 如果安装，则返回true，否则为false。
     */
    public boolean isYNoteAppInstalled();
    
    /**
     * 启动云笔记应用
     * @return 如果启动成功，返回true，否则为false。
     */
    public boolean openYNoteApp();
    
    /**
     * 判断已经安装的应用程序是否支持当前接口
     * @return 如果支持，则返回true，否则为false。
     */
    public boolean isYNoteAppSupportAPI();

    /**
     * 获取支持的 API 版本
     * @return API 可支持的版本
     */
    public int getSupportAPIVersion();

    /**
     * 发送消息
     * @param msg 消息对象
     * @return 是否发送成功。
     */
    public boolean sendRequest(BaseMessage msg);
    
    /**
     * 发送消息响应数据
     * @param msg 消息对象
     * @return 是否发送成功。
     */
    public boolean sendResponse(BaseMessage msg);
    
    /**
     * 处理从openapi中返回的回调。
     * @param intent 从调用activity中的intent中的extra。
     * @param eventhandler 接受事件回来后，会在eventhandler的onMessage接口中返回
     * @return 如果返回成功，则返回true，否则为false。
     */
    public boolean handleIntent(Intent intent, IYNoteEventHandler eventhandler);
    
    /**
     * 绑定云笔记open service，当bind完成时，会回调IYNoteOpenServiceBoundListener。
     * @param boundListener 回调实例。
     * @return 绑定是否成功。
     */
    public boolean bindYNoteOpenService(IYNoteOpenServiceBoundListener boundListener);
    
    /**
     * 解除绑定open service。
     */
    public void unBindYNoteOpenService();
    
    /**
     * 加载note的摘要
     * 
     * @param noteId 笔记Id
     * @param listener 回调接口
     */
    public void loadSnippet(String noteId, IGetSnippetListener listener);
    
    /**
     * 获得登录用户名
     * 
     * @param listener 获得用户名回调接口
     */
    public void getYNoteLoginUserName(IGetYNoteLoginUserInfoListener listener);
    
    /**
     * 获得笔记元数据列表
     * 
     * @return 笔记元数据列表
     * @see NoteMeta
     * @see IYNoteOpenServiceBoundListener
     */
    public List<NoteMeta> getNoteMetaList();
    
    /**
     * 登陆云笔记
     */
    public void login();
    
    /**
     * 判断云笔记是否登陆
     * 
     * @param listener 回调接口
     */
    public void isYNoteLogin(IYNoteLoginStateCheckListener listener);
    
    /**
     * 打开笔记
     * @param noteId note id
     */
    public void openNote(String noteId);

    /**
     * 创建笔记
     * @param request 创建笔记的请求对象
     */
    public void createNewNote(CreateNoteRequest request);

    /**
     * 同步笔记
     * 
     * @param listener 监听对象
     */
    public void syncYNote(IYNoteSyncListener listener);
    
    /**
     * 判断是否是全部笔记本加密状态
     * @param token Token
     * @param listener 监听对象
     */
    public void isAllNoteBooksEncrypt(String token, INotebooksEncryptCheckListener listener);
}
