// Stand-in for the maker's request manager library (com.youdao.ydinternet), which no registry serves.
// Replaces com.youdao.ydinternet.BaseRequest: what VolleyManager asks of a request (URL, headers, retries, tag).
package com.youdao.ydinternet;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {

    public abstract String getURL();

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public int getNumRetries() {
        return 1;
    }

    public String getTag() {
        return null;
    }
}
