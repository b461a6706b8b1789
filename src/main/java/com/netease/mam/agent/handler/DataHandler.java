package com.netease.mam.agent.handler;

import java.util.Map;

/**
 * Sends one stored payload with its headers; throws (unchecked) when it could not, so the row is
 * kept and sent again later.
 */
public interface DataHandler {
    void handle(Map<String, String> headers, String strData);
}
