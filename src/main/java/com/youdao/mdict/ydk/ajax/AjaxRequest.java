/*
 * Contract for running a script-issued ajax call as GET or POST and returning its outcome as a
 * JSON object.
 */
package com.youdao.mdict.ydk.ajax;

import com.youdao.jssdk.model.AjaxInfo;

import java.util.Map;

import org.json.JSONObject;

public interface AjaxRequest {

    JSONObject requestByGet(AjaxInfo ajaxInfo, Map<String, String> header);

    JSONObject requestByPost(AjaxInfo ajaxInfo, Map<String, String> header);

}
