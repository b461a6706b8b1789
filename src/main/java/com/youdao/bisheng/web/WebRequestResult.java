/*
 * Holds the outcome of one stream request, either the exception that stopped it or the parsed API
 * results, and decides from them whether the request failed.
 */
package com.youdao.bisheng.web;

import com.youdao.common.log.YLog;

/**
 * <p>
 * Description : web request的结果
 * 
 */
public class WebRequestResult {
    private WebApiResult[] apiResults;
    private Exception exception;

    /**
     * Fails on an exception, a null array or a count different from getApiNumber; otherwise
     * succeeds if at least one non-null item is not an error. For example [null, error, ok]
     * succeeds, while an empty array fails even when zero results are expected.
     */
    public boolean isError(WebRequest webRequest) {
        if (exception != null) {
            YLog.d(this, "has exception " + exception);
            return true;
        }

        if (apiResults == null) {
            YLog.d(this, "apiResults is null");
            return true;
        }

        if (apiResults.length != webRequest.getApiNumber()) {
            YLog.d(this, "Result length doesn't match dis: "
                    + webRequest.getApiNumber() + " result : "
                    + apiResults.length);
            return true;
        }

        boolean isNoApiSucessful = true;
        for (WebApiResult result : apiResults) {
            if (result == null) {
                continue;
            }

            if (!result.isError()) {
                isNoApiSucessful = false;
                break;
            }
        }
        return isNoApiSucessful;
    }

    public WebApiResult[] getApiResults() {
        return apiResults;
    }

    public void setResults(WebApiResult[] results) {
        this.apiResults = results;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
