package com.youdao.accounts;

/**
 * Constants for use in the account framework
 * 账户常量类
 *
 */
public interface AccountConstants {

    /**
     * 账户类型
     */
    public static final String ACCOUNT_TYPE = "com.youdao.account";

    /**
     * 账户名字
     */
    public static final String ACCOUNT_NAME = "示例账户";

    /**
     * The authority for the sync adapter's content provider 同步权限
     */
    public static final String CONTENT_AUTHORITY = "com.youdao.sync";

}
