/*
 * Gives network tasks one shared OkHttpClient, cloned once from NetWorkManager's configured client
 * when the class loads. It also holds a shared Gson and a slot for the last Response.
 */
package com.youdao.common.network;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

public abstract class BaseNetworkTask<Result> extends AbstractNetworkTask<Result> {

    private static final OkHttpClient sOkHttpClient = NetWorkManager.getInstance().clone();
    protected static final Gson gson;

    private Response response;

    protected void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    protected OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }

    /**
     * Returns a further copy, so a task can change settings without altering the shared client.
     */
    protected OkHttpClient getOkHttpClientForCustom() {
        return sOkHttpClient.clone();
    }

    static {
        gson = new Gson();
    }
}
