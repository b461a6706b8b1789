/*
 * Holds only a response error code; isOk is true exactly when it is 0.
 */
package com.youdao.qanda.entity;

public class RecommUserResult {
    int error;


    public boolean isOk() {
        return error==0;
    }
}
