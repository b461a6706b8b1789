/*
 * Gives the key "role" and the integer user-role codes; Message starts every role at STUDENT.
 */
package com.youdao.ydchatroom.model;

public class UserRoleEnum {
    public static final String USER_ROLE = "role";
    public static final int STUDENT = 0;
    public static final int TEACHER = 1;
    public static final int ASSISTANT = 2;
    public static final int SYSTEM = 3;
}
