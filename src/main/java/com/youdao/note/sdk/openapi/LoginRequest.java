/*
 * Login request whose message type stays LOGIN_REQUEST_TYPE whatever setMsgType was given.
 */
package com.youdao.note.sdk.openapi;

/**
 * 用于到云笔记登录的类
 * 
 */
public class LoginRequest extends BaseMessage {
    public LoginRequest(){
        super();
    }
    
    @Override
    public int getMsgType() {
        return YNoteAPIConstants.LOGIN_REQUEST_TYPE;
    }
}
