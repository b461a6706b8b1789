/*
 * Holds a numeric error code and reports success when it is zero.
 */
package com.youdao.qanda.entity;

public class SubResult {
    int error;

    /**
     * An int field defaults to zero, so a response with no error value also counts as success.
     */
    public boolean isOk() {
        return error == 0;
    }
}
