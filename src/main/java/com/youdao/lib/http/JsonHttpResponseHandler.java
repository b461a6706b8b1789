package com.youdao.lib.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer as a JSON object. A body that is not JSON is a failure with the answer's status;
 * errorResponse is null where no JSON came, and the status is 0 where no answer came.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            onSuccess(statusCode, headers, parse(responseBody));
        } catch (JSONException e) {
            onFailure(statusCode, e, null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
        JSONObject errorResponse = null;
        try {
            errorResponse = parse(responseBody);
        } catch (JSONException ignored) {
        }
        onFailure(statusCode, e, errorResponse);
    }

    @Override
    public void onFailure(Throwable e) {
        onFailure(0, e, null);
    }

    private static JSONObject parse(byte[] body) throws JSONException {
        if (body == null) {
            throw new JSONException("empty response");
        }
        try {
            return new JSONObject(new String(body, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
