/*
 * Callbacks for a dictionary query: one takes only the request, the other the request with its
 * response.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;

public interface QueryEventHandler {
    public void beforeLoading(DictRequest request);
    public void gotRenderEvent(DictRequest request, DictResponse response);
}
