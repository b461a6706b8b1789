/*
 * Batches several API calls into one request and dispatches the batched response back to per-call
 * callbacks. Callers queue calls with addWebApi, then build either a JSON array of
 * name-and-parameters pairs or form pairs for the first call only. parseResponseStreamToApiResults
 * reads the response in queue order, taking a length-delimited status and then, unless that status
 * is an error, a body for each call. Result index i belongs to queued call i. notifySuccessful and
 * notifyFailed pass each result to its call's callback and then notify the request-level callback.
 */
package com.youdao.bisheng.web;

import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.ProtobufUtils;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebRequestCallback;
import com.youdao.common.log.YLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebRequest {

    /**
     * Defaults to NONE; this class only stores it and returns it.
     */
    private OnRequestExecuteOption apiExecuteOption;

    private WebRequestCallback callback;

    /**
     * Left null by the two shorter constructors.
     */
    private String server;

    /**
     * The order of calls is significant: position i here is matched with response i when parsing
     * and notifying.
     */
    private final List<WebApi> apis = new ArrayList<WebApi>();
    /**
     * Changed only through setSucessful; the notify methods never update it.
     */
    private boolean isSucessful;

    public WebRequest() {
        this(null, null);
    }

    public WebRequest(final WebRequestCallback callback) {
        this(callback, null);
    }

    public WebRequest(final WebRequestCallback callback, final String server) {
        this.apiExecuteOption = OnRequestExecuteOption.NONE;
        this.callback = callback;
        this.server = server;
    }

    /**
     * Parameter values are positional. The registry entry is looked up under the new description's
     * api name and merged in before the call is queued.
     */
    public void addWebApi(final WebApiCallback apiCallback, final String cgiName,
                Object... paramValues) {
        WebApi webApiDescription = new WebApi(apiCallback, cgiName, paramValues);
        webApiDescription.merge(WebApiRepository.getApi(webApiDescription
                .getApiName()));
        apis.add(webApiDescription);
    }

    /**
     * Values are written as strings. For example, a queued search call with values "java", 0 and
     * 20 produces [["search",{"q":"java","start":"0","len":"20"}]], given the param list
     * q,start,len.
     */
    public String buildRequestContent() {
        JSONArray requestArray = new JSONArray();
        for (final WebApi description : apis) {
            requestArray.put(buildSingleApiRequest(description));
        }

        YLog.d(this, "api request: " + requestArray);
        return requestArray.toString();
    }

    /**
     * Only the first queued call is encoded; any others are ignored. Null values are skipped.
     */
    public void buildRequestContent(List<NameValuePair> out) {
        if (apis.size() > 0) {
            final WebApi description = apis.get(0);
            List<String> names = description.getParamList();
            List<Object> values = description.getParamValues();

            try {
                // The loop stops at the shorter list, so surplus names or surplus values are
                // dropped silently.
                for (int i = 0; i < names.size() && i < values.size(); i++) {
                    if (values.get(i) != null) {
                        out.add(new BasicNameValuePair(names.get(i), values
                                .get(i).toString()));
                    }
                }
            } catch (Exception e) {
                YLog.e(this, "", e);
            }
        }
        return;
    }

    public String getServer() {
        return server;
    }

    private JSONArray buildSingleApiRequest(final WebApi description) {
        JSONArray singleApiRequest = new JSONArray();

        singleApiRequest.put(description.getApiName());
        JSONObject paramObject = new JSONObject();
        List<String> names = description.getParamList();
        List<Object> values = description.getParamValues();
        try {
            for (int i = 0; i < names.size() && i < values.size(); i++) {
                if (values.get(i) != null) {
                    // JSON arrays and objects are nested as they are, while every other value is
                    // sent as its toString.
                    if (values.get(i) instanceof JSONArray
                            || values.get(i) instanceof JSONObject) {
                        paramObject.put(names.get(i), values.get(i));
                    } else {
                        paramObject.put(names.get(i), values.get(i).toString());
                    }
                }
            }
        } catch (Exception e) {
            // If a put fails, the remaining parameters are skipped, but the partly filled object
            // is still added to the request.
            YLog.e(this, "", e);
        }
        singleApiRequest.put(paramObject);
        return singleApiRequest;
    }

    public void notifySuccessful(final WebRequestResult result) {
        // Every per-call callback runs before the request-level callback.
        notifyEachWebApiItem(result.getApiResults());

        if (callback != null) {
            callback.onSuccess(this, result);
        }
    }

    public void notifyFailed(final WebRequestResult result) {
        notifyEachWebApiItem(result.getApiResults());

        if (callback != null) {
            callback.onFail(this, result);
        }
    }

    private void notifyEachWebApiItem(WebApiResult[] apiResults) {
        // notify each description
        if (apiResults != null) {
            // The loop is bounded by both lengths. A null or errored result goes to onFail,
            // possibly as null. Each callback's exception is caught and logged, so one failing
            // callback does not stop the rest.
            for (int i = 0; i < apiResults.length && i < apis.size(); i++) {
                WebApi description = apis.get(i);
                WebApiCallback cb = description.getCallback();
                if (cb != null) {
                    if (apiResults[i] != null && !apiResults[i].isError()) {
                        try {
                            cb.onSuccess(this, apiResults[i]);
                        } catch (Exception e) {
                            YLog.e(this, "", e);
                        }
                    } else {
                        try {
                            cb.onFail(this, apiResults[i]);
                        } catch (Exception e) {
                            YLog.e(this, "", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls onFail when the request failed (an exception is recorded), else onSuccess, whatever the
     * result's status.
     */
    public void notifyFirstWebApiItem(WebApiResult result) {
        // Only the first queued call is notified; any others are not.
        if (apis != null && apis.size() > 0) {
            WebApi api = apis.get(0);
            WebApiCallback cb = api.getCallback();
            if (cb != null) {
                if (result.getException() != null) {
                    cb.onFail(this, result);
                } else {
                    cb.onSuccess(this, result);
                }
            }
        }
    }

    public int getApiNumber() {
        return apis.size();
    }

    public List<WebApi> getApis() {
        // This is a read-only view, and later additions to the queue still show through it.
        return Collections.unmodifiableList(apis);
    }

    public boolean isSuccessful() {
        return isSucessful;
    }

    public void setSucessful(boolean isSucessful) {
        this.isSucessful = isSucessful;
    }

    public OnRequestExecuteOption getOnRequestExecuteOption() {
        return apiExecuteOption;
    }

    public void setOnRequestExecuteOption(OnRequestExecuteOption option) {
        this.apiExecuteOption = option;
    }

    public enum OnRequestExecuteOption {
        NONE, BLOCK, REFRESH;

        public boolean isBlockOption() {
            return this == BLOCK;
        }

        public boolean isRefreshOption() {
            return this == REFRESH;
        }
    }

    /**
     * The calls must be read in order because the stream is sequential. The server must send no
     * body after an error status or for a void.class call; otherwise the next status would be read
     * from body bytes. If the status read throws, the slot stays null. If only body parsing fails,
     * the status is kept and the exception is recorded, so isError returns true. At end of stream
     * parseDelimitedFrom returns null, which also makes the result an error.
     */
    public WebApiResult[] parseResponseStreamToApiResults(InputStream stream) {
        int responseNumber = getApiNumber();
        WebApiResult[] apiResults = new WebApiResult[responseNumber];

        for (int i = 0; i < responseNumber; i++) {
            WebApiResult apiResult = null;
            try {
                apiResult = new WebApiResult(parseApiStatus(stream));
                if (!apiResult.isError()) {
                    apiResult.setResponseData(parseResponseContent(stream, i));
                }
            } catch (Exception e) {
                if (apiResult != null) {
                    apiResult.setException(e);
                }
                YLog.d(this, "", e);
            }
            apiResults[i] = apiResult;
        }
        try {
            // The stream is closed here whether or not parsing succeeded, and a failure to close
            // is ignored.
            stream.close();
        } catch (Exception e) {
            // nothing to do
        }
        return apiResults;
    }

    private Object parseResponseContent(InputStream stream, int i)
            throws Exception {
        if (i < apis.size() && i >= 0) {
            // void.class calls consume no bytes and leave the response data null.
            if (apis.get(i).getResultType() == void.class) {
                return null;
            } else {
                return ProtobufUtils.parseProtobufByReflection(stream, apis
                        .get(i).getResultType());
            }
        } else {
            return null;
        }
    }

    private Protos.MsgApiStatus parseApiStatus(final InputStream stream)
            throws Exception {
        // Reads a varint length prefix followed by exactly that many bytes, which leaves the
        // stream positioned at the following body or status.
        return Protos.MsgApiStatus.parseDelimitedFrom(stream);
    }

}
