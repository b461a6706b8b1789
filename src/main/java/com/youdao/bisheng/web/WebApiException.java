/*
 * Checked exception carrying an integer status code set at construction and read through
 * getStatusCode.
 */
package com.youdao.bisheng.web;

public class WebApiException extends Exception {

    private int statusCode;

    public WebApiException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
