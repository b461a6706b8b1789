package com.youdao.note.sdk.openapi;

/**
 * Call IYNoteAPI.bindYNoteOpenService, this listener will be called when
 * service bound.
 * 
 */
public interface IYNoteOpenServiceBoundListener {
    
    /**
     * Open service onBind 
     */
    public void onBind();
}
