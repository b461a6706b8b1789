/*
 * Declares logging hooks that take a React Native map, optionally with an action name.
 */
package com.youdao.coursenaive.interfaces;

import com.facebook.react.bridge.ReadableMap;

public interface LogInterface {
    void logMap(ReadableMap map);

    void logWithActionName(String forward, ReadableMap map);
}
