package com.netease.mam.agent.tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What is known of one HTTP transaction: its url, server ips, status, error, timings, DNS counts,
 * byte counts, redirects and headers. PackUtils writes it out as JSON.
 */
public class TransactionState {
    private int hashCode;
    private String url;
    private List<String> ips = new ArrayList<String>();
    private int statusCode;
    private int errorCode;
    private String errorMsg;
    private int network;
    private long requestStartTime;
    private long requestEndTime;
    private long responseStartTime;
    private long responseEndTime;
    private long firstPackageTime;
    private long finishHeadersTime;
    private long readEndTime;
    private long dnsTime;
    private int dnsNumber;
    private int dnsFailNumber;
    private long sendBytes;
    private long receivedBytes;
    private List<String> redirectUrls = new ArrayList<String>();
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    private Map<String, String> responseHeaders = new HashMap<String, String>();

    public int getHashCode() {
        return hashCode;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }

    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }

    public long getRequestEndTime() {
        return requestEndTime;
    }

    public void setRequestEndTime(long requestEndTime) {
        this.requestEndTime = requestEndTime;
    }

    public long getResponseStartTime() {
        return responseStartTime;
    }

    public void setResponseStartTime(long responseStartTime) {
        this.responseStartTime = responseStartTime;
    }

    public long getResponseEndTime() {
        return responseEndTime;
    }

    public void setResponseEndTime(long responseEndTime) {
        this.responseEndTime = responseEndTime;
    }

    public long getFirstPackageTime() {
        return firstPackageTime;
    }

    public void setFirstPackageTime(long firstPackageTime) {
        this.firstPackageTime = firstPackageTime;
    }

    public long getFinishHeadersTime() {
        return finishHeadersTime;
    }

    public void setFinishHeadersTime(long finishHeadersTime) {
        this.finishHeadersTime = finishHeadersTime;
    }

    public long getReadEndTime() {
        return readEndTime;
    }

    public void setReadEndTime(long readEndTime) {
        this.readEndTime = readEndTime;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public int getDnsNumber() {
        return dnsNumber;
    }

    public void setDnsNumber(int dnsNumber) {
        this.dnsNumber = dnsNumber;
    }

    public int getDnsFailNumber() {
        return dnsFailNumber;
    }

    public void setDnsFailNumber(int dnsFailNumber) {
        this.dnsFailNumber = dnsFailNumber;
    }

    public long getSendBytes() {
        return sendBytes;
    }

    public void setSendBytes(long sendBytes) {
        this.sendBytes = sendBytes;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public void setReceivedBytes(long receivedBytes) {
        this.receivedBytes = receivedBytes;
    }

    public List<String> getRedirectUrls() {
        return redirectUrls;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
