package com.youdao.note.sdk.openapi;

public interface IYNoteSyncListener {

    /**
     * 开始同步时回调
     * 
     * @param force 是否是强制同步
     */
    public void onSyncStart(boolean force);

    /**
     * 完成同步时回调
     * 
     * @param result 是否同步成功
     */
    public void onSyncFinished(boolean result);
}
