package com.youdao.note.sdk.openapi;

public interface IYNoteLoginStateCheckListener {
    
    /**
     * 检测收到结果后回调函数
     * 
     * @param loginState 从云笔记获得的登录结果
     */
    public void onCheck(int loginState);
}
