package com.netease.mam.agent.httpdns;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP DNS the app hands to the agent: looks up the ips of a host name.
 */
public interface Dns {
    /** Runs the lookups that must not take longer than a set time. */
    ExecutorService threadPool = Executors.newCachedThreadPool();

    /** The ips of hostname, best first; null or empty when there are none. */
    List<String> lookup(String hostname);
}
