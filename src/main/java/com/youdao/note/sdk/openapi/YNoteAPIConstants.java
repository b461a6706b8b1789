/*
 * Shared constants for the note open API: Bundle keys, message type codes, open-service message
 * codes and content type codes. The request classes and listeners use them.
 */
package com.youdao.note.sdk.openapi;

public final class YNoteAPIConstants {
    public static final int API_VERSION1 = 1;

    public static final int API_VERSION = 1;
    

    /* 登录状态 */
    public static final int YNOTE_LOGIN_STATE_LOGOUT = 0;
    
    /**
     * Login-state values, with -1 for never logged in so that case stays apart from logged out
     * (0).
     */
    public static final int YNOTE_LOGIN_STATE_LOGIN = 1;
    
    public static final int YNOTE_LOGIN_STATE_NEVER_LOGIN = -1;
    
    public static final String BUNDLE_KEY_PACKAGENAME = "packageName";
    
    /**
     * BaseMessage.toBundle writes the message type under this key and the transaction id under
     * TRANSACTION. Writer and reader must use the same strings.
     */
    public static final String MESSAGE_TYPE = "com.yodao.note.openapi.message.type";
    
    public static final String BUNDLE_KEY_NOTE_ID = "noteId";
    
    public static final String BUNDLE_KEY_SNIPPED_PATH = "noteSnippedPath";
    
    public static final String BUNDLE_KEY_USERNAME = "userName";
    
    public static final String BUNDLE_KEY_SYNC_RESULT = "syncResult";
    
    public static final String BUNDLE_KEY_IS_ALL_NOTEBOOKS_ENCRYPT = "isAllNoteBooksEncrypt";
    
    public static final String YNOTE_ENTRY_ACTIVITY_PATH = "com.youdao.note.openapi.YNoteEntryActivity";

    public static final String YNOTE_PACKAGE_NAME = "com.youdao.note";

    public static final String YNOTE_API_ACTION_SEND_NOTE = "com.youdao.note.openapi.THIRD_PARTY_SEND_NOTE";
    
    public static final int YNOTE_CONTENT_VERSION1 = 1;
    
    public static final String TRANSACTION = "com.youdao.note.openapi.transaction";
    
    public static final int SENT_NOTE_TO_YNOTE_APP = 1;
    
    public static final String BUNDLE_KEY_IS_LOGIN = "isLogin";
    
    /**
     * Message type codes 1 to 6: CreateNoteRequest uses 3, LoginRequest 5 and OpenNoteRequest 6.
     * SENT_NOTE_TO_YNOTE_APP shares the value 1 with this constant.
     */
    public static final int SENT_NOTE_REQUEST_TYPE = 1;
    
    public static final int SENT_NOTE_RESPONSE_TYPE = 2;
    
    public static final int CREATE_NOTE_REQUEST_TYPE = 3;

	public static final int EDIT_NOTE_REQUEST_TYPE = 4;
    
    public static final int LOGIN_REQUEST_TYPE = 5;
    
    public static final int OPEN_NOTE_REQUEST_TYPE = 6;
    
    /**
     * Open-service message codes run from 10000 to 10005, a range separate from the message types
     * 1 to 6.
     */
    public static final int MSG_OPEN_SERVICE_GET_SNIPPET = 10000;
    
    public static final int MSG_OPEN_SERVICE_GET_USERNAME = 10001;
    
    public static final int MSG_OPEN_SERVICE_IS_LOGIN = 10002;
    
    public static final int MSG_OPEN_SERVICE_IS_ALL_NOTEBOOKS_ENCRYPT = 10003;
    
    public static final int MSG_OPEN_SERVICE_SYNC_START = 10004;
    
    public static final int MSG_OPEN_SERVICE_SYNC_END = 10005;
    
    /*
     * type
     */
    // unknown
    public static final int TYPE_UNKNOWN = 0;

    // plain text
    public static final int TYPE_PLAIN_TEXT = 1;

    // html text
    public static final int TYPE_HTML_TEXT = 2;

    // image
    public static final int TYPE_IMAGE = 3;

    // attachment
    public static final int TYPE_ATTACHMENT = 4;

    // web page
    public static final int TYPE_WEBPAGE = 5;

    // use for internal - title
    public static final int TYPE_TITLE = -1;

    // app data
    public static final int TYPE_APPDATA = 6;
}
