/*
 * Turns collected data into upload payloads. Request TransactionStates, network diagnosis results
 * and method traces each become a JSON string, and compressionGzipData gzips a byte array. State
 * field names pass through getJsonKey, which swaps in entries from Const.STATE_KEY_MAP where one
 * exists. Diagnosis and trace keys are written as literals.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.android.tracing.Trace;
import com.netease.mam.agent.netDiagno.NetDiagnoResult;
import com.netease.mam.agent.tracer.TransactionState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackUtils {
    
    public static String getJsonKey(String key) {
        String newKey = Const.STATE_KEY_MAP.get(key);
        if (newKey == null) {
            // A name with no entry in STATE_KEY_MAP is used as its own JSON key.
            newKey = key;
        }
        return newKey;
    }
    
    /**
     * 函数功能: 封装上传状态成JSON 字符串
     * 
     * @param stateList 状态列表
     * @return JSON字符串
     * 
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    public static String packStateJSON(List<TransactionState> stateList)
            throws UnsupportedEncodingException, JSONException {
        // The output is a JSON array with one object per state, in list order.
        JSONArray jsonArray = new JSONArray();
        for (TransactionState state : stateList) {
            JSONObject jsonObj = new JSONObject();
            
            // org.json's put with a null value removes the key, so a null url or errorMsg is left
            // out of the object rather than written as null.
            jsonObj.put(getJsonKey("url"), state.getUrl());
            
            // ips is always written, as an empty array when none were recorded.
            JSONArray ipJsonArray = new JSONArray();
            for (String ip : state.getIps()) {
                ipJsonArray.put(ip);
            }
            jsonObj.put(getJsonKey("ips"), ipJsonArray);
            
            jsonObj.put(getJsonKey("statusCode"), state.getStatusCode());
            jsonObj.put(getJsonKey("errorCode"), state.getErrorCode());
            jsonObj.put(getJsonKey("errorMsg"), state.getErrorMsg());
            jsonObj.put(getJsonKey("network"), state.getNetwork());
            
            jsonObj.put(getJsonKey("requestStartTime"), state.getRequestStartTime());
            jsonObj.put(getJsonKey("requestEndTime"), state.getRequestEndTime());
            
            jsonObj.put(getJsonKey("responseStartTime"), state.getResponseStartTime());
            jsonObj.put(getJsonKey("responseEndTime"), state.getResponseEndTime());
            
            jsonObj.put(getJsonKey("firstPackageTime"), state.getFirstPackageTime());
            jsonObj.put(getJsonKey("finishHeadersTime"), state.getFinishHeadersTime());
            jsonObj.put(getJsonKey("readEndTime"), state.getReadEndTime());
            
            jsonObj.put(getJsonKey("dnsTime"), state.getDnsTime());
            jsonObj.put(getJsonKey("dnsNumber"), state.getDnsNumber());
            jsonObj.put(getJsonKey("dnsFailNumber"), state.getDnsFailNumber());
            
            jsonObj.put(getJsonKey("sendBytes"), state.getSendBytes());
            jsonObj.put(getJsonKey("receivedBytes"), state.getReceivedBytes());
            
            // 重定向url
            if (state.getRedirectUrls().size() > 0) {
                JSONArray redirectJsonArray = new JSONArray();
                for (String url : state.getRedirectUrls()) {
                    redirectJsonArray.put(url);
                }
                jsonObj.put(getJsonKey("redirectUrls"), redirectJsonArray);
            }
            
            // requestHeaders
            if (state.getRequestHeaders().size() > 0) {
                JSONObject requestHeaderObj = new JSONObject();
                for (Map.Entry<String, String> entry : state.getRequestHeaders().entrySet()) {
                    // Headers become a flat name-to-value object, and their names are not mapped
                    // through getJsonKey.
                    requestHeaderObj.put(entry.getKey(), entry.getValue());
                }
                jsonObj.put(getJsonKey("requestHeaders"), requestHeaderObj);
            }
            
            // responseHeaders
            if (state.getResponseHeaders().size() > 0) {
                JSONObject responseHeaderObj = new JSONObject();
                for (Map.Entry<String, String> entry : state.getResponseHeaders().entrySet()) {
                    responseHeaderObj.put(entry.getKey(), entry.getValue());
                }
                jsonObj.put(getJsonKey("responseHeaders"), responseHeaderObj);
            }
            
            jsonArray.put(jsonObj);
        }
        return jsonArray.toString();
    }
    
    
    public static String packNetDiagnoJSON(NetDiagnoResult result) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("netEnvironment", result.getNetEnvironment());
        // domain is added only when present; the other fields are put as returned, so a null one
        // is omitted by put.
        if (result.getDormain() != null) {
            jsonObj.put("domain", result.getDormain());
        }
        jsonObj.put("pingResult", result.getPingResult());
        jsonObj.put("traceRouteResult", result.getTraceRouteResult());
        jsonObj.put("diagnoseStart", result.getDiagnoseStart());
        jsonObj.put("diagnoseEnd", result.getDiagnoseEnd());
        jsonObj.put("nsinfo", result.getNsinfo());
        jsonObj.put("diagnoseReason", result.getDiagnoseReason());
        return jsonObj.toString();
    }
    
    /**
     * 函数功能: 封装方法追踪数据成JSON 字符串
     * 
     * @param traceList 追踪列表
     * @param launchTime apm 启动时间
     * @return JSON字符串
     * 
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    public static String packTraceJSON(List<Trace> traceList, long launchTime)
    		throws UnsupportedEncodingException, JSONException {
    	JSONArray jsonArray = new JSONArray();
    	for (Trace trace : traceList) {
    		JSONObject jsonObj = new JSONObject();
    		jsonObj.put("methodSig", trace.getSignature());

    		jsonObj.put("typeName", trace.getTypeName());
    		
    		jsonObj.put("beginTime", trace.getEntryTimestamp());
    		jsonObj.put("EndTime", trace.getExitTimestamp());
    		
    		// viewUUID appears only for traces that carry one.
    		if (trace.getUuID() != null) {
    			jsonObj.put("viewUUID", trace.getUuID());
    		}
    		jsonArray.put(jsonObj);
    	}
    	
    	JSONObject json = new JSONObject();
    	// A launchTime of 0 counts as unset and is omitted, leaving just the content array in the
    	// wrapper object.
    	if (launchTime != 0) {
    		json.put("launchTime", launchTime);
    	}
    	// Unlike packStateJSON, the trace array is wrapped under content instead of being returned
    	// bare.
    	json.put("content", jsonArray);

    	return json.toString();
    }
    
    /**
     * 函数功能: 数据压缩
     * 
     * @param data 待压缩数据
     * @return 压缩后的数据
     * 
     * @throws IOException
     */
    public static byte[] compressionGzipData(byte[] data) throws IOException {
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        OutputStream zipper = new GZIPOutputStream(arr);
        // Empty input still yields a valid gzip stream with no content.
        zipper.write(data);
        // close finishes the gzip stream and writes its trailer; reading arr before close would
        // give truncated data.
        zipper.close();
        return arr.toByteArray();
    }
}
