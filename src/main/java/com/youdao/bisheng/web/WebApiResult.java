/*
 * Holds one call's outcome from a batched request: the parsed status message, the parsed body and
 * any exception raised while reading it. isError combines all three, and WebRequest uses it to
 * decide whether to read a body and which per-call callback to invoke.
 */
package com.youdao.bisheng.web;

import com.youdao.bisheng.protobuf.Protos;
import com.youdao.common.log.YLog;

public class WebApiResult {

    // The status code describing the status of the request
    private Protos.MsgApiStatus apiStatus;

    // The parsed response object
    private Object responseData;

    private Exception exception;

    public WebApiResult() {

    }

    public WebApiResult(final Protos.MsgApiStatus status) {
        this.apiStatus = status;
    }

    public WebApiResult(final Protos.MsgApiStatus status, final Object data) {
        this.apiStatus = status;
        this.responseData = data;
    }

    /**
     * A missing status, any code other than SUCCESS (0), or a recorded exception each count as
     * errors. For example, a status with code 4 is an error even when data is present.
     */
    public boolean isError() {
        if (apiStatus == null || apiStatus.getCode() != WebApiStatusCode.SUCCESS
                || exception != null) {
            return true;
        } else {
            return false;
        }
    }

    public Protos.MsgApiStatus getApiStatus() {
        return apiStatus;
    }

    public void setApiStatus(Protos.MsgApiStatus apiStatus) {
        this.apiStatus = apiStatus;
        // The status code is read for logging, so passing null throws a NullPointerException.
        YLog.d(this, "Api status is " + apiStatus.getCode());
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
