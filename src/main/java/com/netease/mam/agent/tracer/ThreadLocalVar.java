package com.netease.mam.agent.tracer;

import java.util.HashMap;
import java.util.Map;

/**
 * The transaction being traced on the current thread, and a cache of values its hooks pair up.
 */
public class ThreadLocalVar {
    private static final ThreadLocal<TransactionState> STATE = new ThreadLocal<TransactionState>();
    private static final ThreadLocal<Map<String, Object>> CACHE = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    /** The open transaction of this thread, or null. */
    public static TransactionState state() {
        return STATE.get();
    }

    /** Opens a new transaction on this thread, dropping the cache of the one before. */
    public static void resetState() {
        STATE.set(new TransactionState());
        CACHE.get().clear();
    }

    public static Map<String, Object> cache() {
        return CACHE.get();
    }

    /** Closes the transaction of this thread. */
    public static void remove() {
        STATE.remove();
        CACHE.remove();
    }
}
