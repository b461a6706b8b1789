/*
 * Describes one web API call in two forms: one built with a callback, the API name and argument
 * values, and one built with the name, a parameter-name string and a result type. merge copies the
 * second form's signature onto the first. Parameter names are kept as one string and split on
 * WebApiRepository.SEP each time they are read.
 */
package com.youdao.bisheng.web;

import com.youdao.bisheng.web.callback.WebApiCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WebApi {

    private String paramList;
    private Class<?> resultType;
    private String apiName;

    private List<Object> paramValues;

    private WebApiCallback callback;

    public WebApi(WebApiCallback callback, String apiName, Object... values) {
        this.callback = callback;
        this.apiName = apiName;
        // A null varargs array yields an empty list, so getParamValues does not return null.
        this.paramValues = values == null ? Arrays.asList() : Arrays.asList(values);
    }

    public WebApi(String apiName, String paramList, Class<?> resultType) {
        this.apiName = apiName;
        this.paramList = paramList;
        this.resultType = resultType;
        this.paramValues = Collections.emptyList();
    }

    /**
     * Copies only paramList and resultType; apiName, paramValues and callback keep their current
     * values.
     */
    public void merge(WebApi otherApi) {
        paramList = otherApi.paramList;
        resultType = otherApi.resultType;
    }

    public String getApiName() {
        return apiName;
    }

    public List<String> getParamList() {
        if (paramList == null) {
            return Arrays.asList();
        } else {
            String[] params = paramList.split(WebApiRepository.SEP);
            return Arrays.asList(params);
        }
    }

    public Class<?> getResultType() {
        return resultType;
    }

    public List<Object> getParamValues() {
        return paramValues;

    }

    public WebApiCallback getCallback() {
        return callback;
    }

}
