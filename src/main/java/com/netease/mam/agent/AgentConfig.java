/*
 * Holds the agent's settings: collector endpoints, upload limits, identifiers, the data handler,
 * DNS and database objects, and the host and header allow-lists that decide what gets captured.
 * Most values are plain getters and setters. withHeaders fills the filter maps, and passFilter
 * later reads them for a URL and a header name. Both run hosts through getHost, so a full URL and
 * its bare host reach the same entry. Launch time and main thread id are static and are
 * overwritten by every construction, so they reflect the most recently built AgentConfig.
 */
package com.netease.mam.agent;

import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.db.DBManager;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.httpdns.Dns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentConfig {
    public static final String newSDKVersion = "a.2.1.0";
    public static final String oldSDKVersion = "a.1.3.0";

    public static String getNewSDKVersion() {
        return newSDKVersion;
    }

    public static String getOldSDKVersion() {
        return oldSDKVersion;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkVersion(String sdkVersion) {
        AgentConfig.sdkVersion = sdkVersion;
    }

    /**
     * Public and static, so setSdkVersion changes the reported version for every AgentConfig, not
     * just one instance. It starts as the newer version string.
     */
    public static String sdkVersion = newSDKVersion;

    private static final String DEFAULT_COLLECTOR_URL = "http://mam.example/data";
    private static final String DEFAULT_NetDiagno_URL = "http://mam.example/diagnose";
    private static final String DEFAULT_TRACECOLLECTOR_URL = "http://mam.example/interaction";
    private static final int DEFAULT_QUEUE_SIZE = 100;
    private static final int DEFAULT_UPLOAD_BATCH_SIZE = 5;
    private static final int DEFAULT_UPLOAD_TRACE_SIZE = 10;
    private static final int DEFAULT_UPLOAD_TIMEOUT = 60;
    private static final int DEFAULT_UPLOAD_INTERVAL = 3;
    private static final int DEFAULT_UPLOAD_DELAY = 10;

    private String stateUrl = DEFAULT_COLLECTOR_URL;  // 数据收集开关, 指定上报url
    private String netDiagnoUrl = DEFAULT_NetDiagno_URL; // 网络诊断开关, 指定上报url
    private String traceCollectorUrl = DEFAULT_TRACECOLLECTOR_URL;

    private int queueSize = DEFAULT_QUEUE_SIZE;    // 失败请求队列最大长度
    private static long launchTime;                // 启动时间
    private boolean tracingEnable = false;   // traceTab开关

    private String productKey;      // 产品key
    private String deviceId;
    private String productDeviceId;
    private String productUserId;

    private boolean isDebug = false;
    private boolean isCompressed = true;     // 是否压缩
    private boolean withHeader = false;      // 白名单过滤类型

    private int uploadBatchSize = DEFAULT_UPLOAD_BATCH_SIZE;   // 批量上传阈值
    private int uploadTraceSize = DEFAULT_UPLOAD_TRACE_SIZE;
    private int uploadTimeout = DEFAULT_UPLOAD_TIMEOUT;
    private int uploadInterval = DEFAULT_UPLOAD_INTERVAL;
    private int uploadDelay = DEFAULT_UPLOAD_DELAY;

    private NetworkType uploadNetwork = NetworkType.NETWORK_TYPE_DEFAULT;

    private DataHandler dataHandler;  // 自定义数据处理接口
    private Dns dns;                  // httpdns
    private DBManager dbManager;      // SQLite DB

    // host 为 key；true表示需要采集监听
    private Map<String, Boolean> hostFilter;
    /**
     * Header names allowed for hosts that have no list of their own when withHeader is on. A null
     * or empty list lets every header through in passFilter.
     */
    private List<String> headerFilterForAllHost;
    /**
     * Per-host header lists keyed by getHost output. A null list for a host means any header
     * passes for that host.
     */
    private Map<String, List<String>> headerFilterForHost;
    /**
     * Static like launchTime, so it holds the thread of whichever AgentConfig was constructed
     * last.
     */
    private static long mainThreadId;

    /**
     * Records the launch time and the id of the calling thread, so the config must be built on the
     * thread that getMainThreadId should report.
     */
    public AgentConfig() {
        launchTime = System.currentTimeMillis();
        mainThreadId = Thread.currentThread().getId();

        hostFilter = new HashMap<>();
        headerFilterForAllHost = new ArrayList<>();
        headerFilterForHost = new HashMap<>();
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public int getUploadDelay() {
        return uploadDelay;
    }

    public void setUploadDelay(int uploadDelay) {
        this.uploadDelay = uploadDelay;
    }

    public String getStateUrl() {
        return stateUrl;
    }

    public void setStateUrl(String stateUrl) {
        this.stateUrl = stateUrl;
    }

    public String getNetDiagnoUrl() {
        return netDiagnoUrl;
    }

    public void setNetDiagnoUrl(String netDiagnoUrl) {
        this.netDiagnoUrl = netDiagnoUrl;
    }

    public String getTraceCollectorUrl() {
        return traceCollectorUrl;
    }

    public void setTraceCollectorUrl(String traceCollectorUrl) {
        this.traceCollectorUrl = traceCollectorUrl;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductDeviceId() {
        return productDeviceId;
    }

    public void setProductDeviceId(String productDeviceId) {
        this.productDeviceId = productDeviceId;
    }

    public String getProductUserId() {
        return productUserId;
    }

    public void setProductUserId(String productUserId) {
        this.productUserId = productUserId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public void setCompressed(boolean isCompressed) {
        this.isCompressed = isCompressed;
    }

    public boolean isWithHeader() {
        return withHeader;
    }

    public void setWithHeader(boolean withHeader) {
        this.withHeader = withHeader;
    }

    public int getUploadBatchSize() {
        return uploadBatchSize;
    }

    public void setUploadBatchSize(int uploadBatchSize) {
        this.uploadBatchSize = uploadBatchSize;
    }

    public int getUploadTimeout() {
        return uploadTimeout;
    }

    public void setUploadTimeout(int uploadTimeout) {
        this.uploadTimeout = uploadTimeout;
    }

    public NetworkType getUploadNetwork() {
        return uploadNetwork;
    }

    public void setUploadNetwork(NetworkType uploadNetwork) {
        this.uploadNetwork = uploadNetwork;
    }

    public DataHandler getDataHandler() {
        return dataHandler;
    }

    public void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public int getUploadTraceSize() {
        return uploadTraceSize;
    }

    public void setUploadTraceSize(int uploadTraceSize) {
        this.uploadTraceSize = uploadTraceSize;
    }

    /**
     * Instance getter over a static field, so it returns the launch time of the most recently
     * constructed AgentConfig.
     */
    public long getLaunchTime() {
        return launchTime;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    /**
     * Besides storing the flag, this sets the shared TraceMachine.disabled switch to the inverse
     * value, so tracing is turned on or off globally at once.
     */
    public void setTracingEnable(boolean tracingEnable) {
        TraceMachine.disabled.set(!tracingEnable);  // tracing switch
        this.tracingEnable = tracingEnable;
    }

    public DBManager getDbManager() {
        return dbManager;
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * Registers hosts and header names for capture. Null or blank host entries are skipped for the
     * host filter. The header array is copied into a new list, so later changes to the caller's
     * array are not seen. A null header array leaves the list null, which passFilter treats as
     * allowing any header.
     */
    public void withHeaders(String[] hosts, boolean bOpen, String[] headers) {
        
        // 监听器白名单过滤 ( page 或 traceTab 的host )
        if (hosts != null) {
            for (String host: hosts) {
                if (host == null || host.trim().equals("")){
                    continue;
                }
                host = getHost(host);
                // A duplicate host overwrites its earlier entry, so the last bOpen passed for a
                // host wins.
                hostFilter.put(host, bOpen);
            }
        }
        
        // header过滤白名单
        List<String> headerfilter = null;
        if (headers != null) {
            headerfilter = new ArrayList<>();
            for (String header: headers) {
                headerfilter.add(header);
            }
        }

        // 白名单设置
        if (isWithHeader()) {
            // Reads withHeader at call time, so it must be set before this call. With no hosts,
            // the list replaces the all-host default, including when the list is null. Keys below
            // are run through getHost, matching how passFilter looks them up by getHost(url).
            if (hosts == null) {
                headerFilterForAllHost = headerfilter;
            } else {
                for (String host: hosts) {
                    headerFilterForHost.put(getHost(host), headerfilter);
                }
            }
        } else {
            // In host-filter mode, header lists are recorded only for hosts being opened. Closing
            // hosts just marks them false in hostFilter and leaves any earlier header list in
            // place.
            if (bOpen && hosts != null) {
                for (String host: hosts) {
                    headerFilterForHost.put(getHost(host), headerfilter);
                }
            }
        }
    }

    // host 过滤 ( whiteHosts {host : yes/no})
    private boolean passHostFilter(String url) {
        // Accepts either a URL or an already extracted host, since getHost of a bare host such as
        // mam.example returns it unchanged. A host that is unknown or mapped to false fails.
        String host = AgentConfig.getHost(url);
        if (hostFilter.containsKey(host) && hostFilter.get(host)) {
            return true;
        }
        return false;
    }

    // 从 url 中取出 host
    // https://mam.example -> mam.example
    public static String getHost(String url) {
        String result = "";
        if (url != null && !url.trim().equals("")){
            Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
            Matcher matcher = p.matcher(url);
            if(matcher.find()){
                result = matcher.group();
            }
        }
        return result;
    }

    public boolean passFilter(String url, String headerName) {
        boolean pass = false;  // 是否过滤
        if (headerName != null) {
            String host = AgentConfig.getHost(url);

            if (isWithHeader()) {  // header 过滤
                if (headerFilterForHost.containsKey(host)) {
                    if (headerFilterForHost.get(host) == null ||
                            headerFilterForHost.get(host).contains(headerName)) {
                        pass = true;
                    }
                } else {
                    // Hosts without their own entry fall back to the shared list, and an empty
                    // shared list admits every header.
                    if (headerFilterForAllHost == null ||
                            headerFilterForAllHost.size() == 0 ||
                            headerFilterForAllHost.contains(headerName)) {
                        pass = true;
                    }
                }
            } else {  // host 过滤
                pass = passHostFilter(host) &&
                        (headerFilterForHost.get(host) == null ||
                                headerFilterForHost.get(host).contains(headerName));
            }
        }
        return pass;
    }
}
