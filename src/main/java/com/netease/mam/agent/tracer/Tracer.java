/*
 * Records timing, size, address, header and error data for network requests into the
 * TransactionState held by ThreadLocalVar, and hands finished states to DataCollector. A request
 * opens with one of the requestStart overloads. The other static recorders then fill fields of the
 * current state. Either readEnd (also reached through exception) or the next requestStart passes
 * the state to DataCollector through mayAddState. Every recorder returns early while
 * ThreadLocalVar.state() is null, so such calls are ignored. DNS timing spans two calls, with the
 * start time kept in ThreadLocalVar.cache() between dnsStart and dnsEnd.
 */
package com.netease.mam.agent.tracer;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.collector.DataCollector;

import java.net.UnknownHostException;

/**
 * 网络搜集API
 */
public class Tracer {
    
    /**
     * Key in ThreadLocalVar.cache() under which dnsStart leaves its start time for dnsEnd to
     * measure from.
     */
    private static final String DNS_START_TIME_CACHE = "dns_start_time";
    
    /** 一次传输的开始 */
    public static void requestStart() {
        // A state left by an earlier request that never reached readEnd is handed to DataCollector
        // first, before resetState sets up the new request.
        mayAddState();
        ThreadLocalVar.resetState();
        ThreadLocalVar.state().setRequestStartTime(System.currentTimeMillis());
        // The no-argument start tags the data with the old SDK version, while the hashCode
        // overload uses the new one.
        AgentConfig.setSdkVersion(AgentConfig.getOldSDKVersion());
    }
    
    /**
     * 一次传输的开始
     *      新接口style
     * @param hashCode httpRequest的hashCode, 用于缓存判断
     */
    public static boolean requestStart(int hashCode) {
        // 空state, 直接开启
        // null != state 上一次请求没有标记结束, 准备开启新的请求
        // state.hashCode != hashCode 新的请求
        // state.hashCode == hashCode 缓存的请求, 不需记录, 直接返回
        if (!checkNullState()) {
            // A matching hashCode means the same request object is starting again; returning false
            // leaves the existing state and its start time untouched.
            if (ThreadLocalVar.state().getHashCode() == hashCode) {
                return false;
            }
            // A different hashCode flushes the unfinished previous state before it is replaced.
            mayAddState();
        }
        ThreadLocalVar.resetState();
        // The stored hashCode is what the next requestStart(int) compares against.
        ThreadLocalVar.state().setHashCode(hashCode);
        ThreadLocalVar.state().setRequestStartTime(System.currentTimeMillis());
        AgentConfig.setSdkVersion(AgentConfig.getNewSDKVersion());
        return true;
    }
    
    /**
     * 请求结束
     */
    public static void requestEnd() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setRequestEndTime(System.currentTimeMillis());
    }
    
    /**
     * 响应开始
     */
    public static void responseStart() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setResponseStartTime(System.currentTimeMillis());
    }
    
    
    /**
     * 响应结束
     */
    public static void responseEnd() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setResponseEndTime(System.currentTimeMillis());
        // readEndTime is filled here as well, so a state has a read end even without readEnd; a
        // later readEnd overwrites it.
        ThreadLocalVar.state().setReadEndTime(System.currentTimeMillis());
    }
    
    /**
     * 包到达
     */
    public static void packageArrived() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setFirstPackageTime(System.currentTimeMillis());
    }
    
    
    /**
     * 请求HEADER完毕
     */
    public static void headersFinished() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setFinishHeadersTime(System.currentTimeMillis());
    }
    
    /**
     * 读取数据结束
     */
    public static void readEnd() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setReadEndTime(System.currentTimeMillis());
        // readEnd closes the request: the state goes to DataCollector and ThreadLocalVar is
        // cleared, unless no DataCollector exists.
        mayAddState();
    }
    
    
    /**
     * 解析域名开始
     */
    public static void dnsStart() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.cache().put(DNS_START_TIME_CACHE, System.currentTimeMillis());
        // Each dnsStart counts one lookup even if no dnsEnd follows; a second dnsStart before
        // dnsEnd overwrites the cached start time.
        int oldDnsNumber = ThreadLocalVar.state().getDnsNumber();
        ThreadLocalVar.state().setDnsNumber(oldDnsNumber + 1);
    }
    
    
    /**
     * 解析域名结束
     */
    public static void dnsEnd() {
        if (checkNullState()) {
            return;
        }
        // Without a prior dnsStart there is no start time, so nothing is added.
        if (!ThreadLocalVar.cache().containsKey(DNS_START_TIME_CACHE)) {
            return;
        }
        long dnsStartTime = (Long) ThreadLocalVar.cache().get(DNS_START_TIME_CACHE);
        long dnsEndTime = System.currentTimeMillis();
        long oldDnsTime = ThreadLocalVar.state().getDnsTime();
        // Elapsed time accumulates over lookups: start 1000, end 1030 and an earlier dnsTime of 20
        // give 50.
        ThreadLocalVar.state().setDnsTime(dnsEndTime - dnsStartTime + oldDnsTime);
        // Removing the key keeps a repeated dnsEnd from counting the same interval twice.
        ThreadLocalVar.cache().remove(DNS_START_TIME_CACHE);
    }
    
    
    /**
     * 请求Url
     */
    public static void url(String url) {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setUrl(url);
    }
    
    
    /**
     * 服务器IP
     */
    public static void ip(String ip) {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().getIps().add(ip);
    }
    
    
    /**
     * 状态码
     */
    public static void status(int statusCode) {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setStatusCode(statusCode);
    }
    
    /**
     * 重定向
     */
    public static void redirect(String url) {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().getRedirectUrls().add(url);
    }
    
    
    /**
     * 请求头
     */
    public static void requestHeader(String name, String value) {
        if (checkNullState()) {
            return;
        }
        if (MamAgent.get() == null) {
            return;
        }
        AgentConfig config = MamAgent.get().getConfig();
        // Headers are kept only when an agent exists and its config's passFilter accepts the name
        // for the state's current URL, so url() should come before header calls for the filter to
        // see the URL.
        if (!config.passFilter(ThreadLocalVar.state().getUrl(), name)) {
            return;
        }
        // Map.put replaces the value for a repeated header name.
        ThreadLocalVar.state().getRequestHeaders().put(name, value);
    }
    
    /**
     * 响应头
     */
    public static void responseHeader(String name, String value) {
        if (checkNullState()) {
            return;
        }
        if (MamAgent.get() == null) {
            return;
        }
        AgentConfig config = MamAgent.get().getConfig();
        if (!config.passFilter(ThreadLocalVar.state().getUrl(), name)) {
            return;
        }
        ThreadLocalVar.state().getResponseHeaders().put(name, value);
    }
    
    /**
     * 发送字节数
     */
    public static void bytesSend(long bytesSend) {
        if (checkNullState()) {
            return;
        }
        long oldBytesSend = ThreadLocalVar.state().getSendBytes();
        // Byte counts add up across calls: 512 then 256 gives 768.
        ThreadLocalVar.state().setSendBytes(oldBytesSend + bytesSend);
    }
    
    
    /**
     * 下载字节数
     */
    public static void bytesReceived(long bytesReceived) {
        if (checkNullState()) {
            return;
        }
        long oldBytesReceived = ThreadLocalVar.state().getReceivedBytes();
        ThreadLocalVar.state().setReceivedBytes(oldBytesReceived + bytesReceived);
    }
    
    
    /**
     * 出现了异常
     */
    public static void exception(Exception ex) {
        if (checkNullState()) {
            return;
        }
        // errorMsg is the exception class name and message joined by a vertical bar, as
        // ClassName|message; a null message is written as the text null.
        ThreadLocalVar.state().setErrorMsg(ex.getClass().getName() + "|" + ex.getMessage());
        // A host lookup failure ends the pending DNS timing and counts as a DNS failure with error
        // code -1001; other exceptions get -1000.
        if (ex instanceof UnknownHostException) {
            dnsEnd();
            int oldDnsFailNumber = ThreadLocalVar.state().getDnsFailNumber();
            ThreadLocalVar.state().setDnsFailNumber(oldDnsFailNumber + 1);
            ThreadLocalVar.state().setErrorCode(-1001);
        } else {
            ThreadLocalVar.state().setErrorCode(-1000);
        }
        // Ending the response and then the read finishes the request, so readEnd passes the failed
        // state to DataCollector.
        responseEnd();
        readEnd();
    }
    
    /**
     * Hands a state built elsewhere to DataCollector; unlike mayAddState it neither reads nor
     * clears ThreadLocalVar, and a missing collector or null state is dropped silently.
     */
    public static void addState(TransactionState state) {
        if (DataCollector.get() == null) {
            return;
        }
        if (state == null) {
            return;
        }
        DataCollector.get().addData(state);
    }
    
    private static boolean checkNullState() {
        return ThreadLocalVar.state() == null;
    }
    
    private static void mayAddState() {
        // With no DataCollector the state stays in ThreadLocalVar, so later recorders keep writing
        // into it.
        if (DataCollector.get() == null) {
            return;
        }
        if (null == ThreadLocalVar.state()) {
            return;
        }
        DataCollector.get().addData(ThreadLocalVar.state());
        // Cleared only after addData, so the state is not dropped before DataCollector has it.
        ThreadLocalVar.remove();
    }
}
