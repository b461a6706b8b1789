/*
 * Hands out one shared interceptor per TYPE, built once at class load, so every caller of a type
 * gets the same instance.
 */
package com.youdao.mdict.webapp.intercept;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一入口
 */
public class DictIntercepters {

    public enum TYPE {
        SIMPLE,
        FULL
    }

    static Map<TYPE, Interceptor> sMap;

    static {
        sMap = new HashMap<>(2);
        sMap.put(TYPE.SIMPLE, new SimpleInterceptor());
        sMap.put(TYPE.FULL, new FullInterceptor());
    }

    /**
     * 获取所需要的拦截器
     * @param type 默认为简单拦截器 {@code TYPE.SIMPLE}
     */
    public static Interceptor get(TYPE type) {
        // A null type falls back to SIMPLE.
        if (type == null) type = TYPE.SIMPLE;
        return sMap.get(type);
    }

}
