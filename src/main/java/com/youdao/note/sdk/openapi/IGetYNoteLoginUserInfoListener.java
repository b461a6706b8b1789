/*
 * Callback interface that receives the logged-in user's name as a string.
 */
package com.youdao.note.sdk.openapi;

public interface IGetYNoteLoginUserInfoListener {

    /**
     * 获取用户名
     * 
     * @param userName
     *            用户名
     */
    public void onLoginUserNameFetched(String userName);
}
