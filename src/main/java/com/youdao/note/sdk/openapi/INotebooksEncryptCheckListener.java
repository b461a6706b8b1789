package com.youdao.note.sdk.openapi;

public interface INotebooksEncryptCheckListener {
    /**
     * 检测收到结果后回调函数
     * 
     * @param isYes 是否是全部笔记本都是加密状态
     */
    public void onCheck(boolean isYes);
}
