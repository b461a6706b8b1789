package com.youdao.bisheng.login;

public class LoginException extends  Exception{

    private int mLoginResultCode = 0;

    public static final int CODE_USER_NOT_EXIST = 420;

    public static final int CODE_PASSWORD_ERROR = 460;

    public static final int CODE_NETWORK_ERROR = 234;

    public static final int CODE_SESSION_ERROR = 576;

    public static final int CODE_UNKNOWN = -1;



    public LoginException (int resultCode){
        mLoginResultCode = resultCode;
    }
    /**
     * @return the loginResultCode
     */
    public int getLoginResultCode() {
        return mLoginResultCode;
    }
    /**
     * is user not exist
     * @return
     */
    public boolean isUserNotExist (){
        return mLoginResultCode == CODE_USER_NOT_EXIST;
    }
    /**
     * is password error
     * @return
     */
    public boolean isPasswordError(){
        return mLoginResultCode == CODE_PASSWORD_ERROR;
    }
    /**
     * is network error(Socket error or time out error)
     * @return
     */
    public boolean isNetworkError(){
        return mLoginResultCode == CODE_NETWORK_ERROR;
    }
    /**
     * is session error
     * 
     * @return
     */
    public boolean isSessionError() {
        return mLoginResultCode == CODE_SESSION_ERROR;
    }
    /**
     * is unknown error
     * @return
     */
    public boolean isUnkownError() {
        return mLoginResultCode == CODE_UNKNOWN;
    }
}
