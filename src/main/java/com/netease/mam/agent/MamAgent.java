/*
 * Public entry point that builds a single agent per process and collects settings through chained
 * calls into one AgentConfig. start installs a URL stream handler factory backed by a bundled
 * OkHttp copy and fills in the device id and a default data handler. It then starts the network
 * monitor, data collector, diagnostics, activity listener and database, in that order. The
 * diagnostic calls forward to NetDiagno and do nothing until start has created it. stop unwinds
 * the same pieces and swallows any failure.
 */
package com.netease.mam.agent;

import android.content.Context;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.tracing.ActivityStateListener;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.db.DBManager;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.handler.DefaultDataHandler;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.netDiagno.NetDiagno;
import com.netease.mam.agent.util.DeviceUtils;
import com.netease.mam.agent.util.LogUtils;
import com.netease.mam.agent.util.NetworkMonitor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLStreamHandlerFactory;

public class MamAgent {

    /**
     * Process-wide instance, which stays null until setProductKey is first called.
     */
    private static MamAgent agent;

    private Context context;

    private AgentConfig config;

    private NetworkMonitor monitor;

    /**
     * Static so that stop can remove the same listener that start registered.
     */
    private static ActivityStateListener listener;

    private static final String OK_HTTP_CLIENT_CLASS = "com.netease.mam.com.squareup.okhttp.OkHttpClient";
    private static final String OK_URL_FACTORY_CLASS = "com.netease.mam.com.squareup.okhttp.OkUrlFactory";

    /**
     * Creates the agent on the first call only, and later calls return the same instance and
     * ignore their key. Synchronized so two threads cannot each build one.
     */
    public static synchronized MamAgent setProductKey(String key) {
        if (agent == null) {
            agent = new MamAgent(key);
        }
        return agent;
    }

    /**
     * Returns null before setProductKey has been called.
     */
    public static MamAgent get() {
        return agent;
    }

    private MamAgent(String productKey) {
        config = new AgentConfig();
        monitor = new NetworkMonitor();
        config.setProductKey(productKey);
    }

    public MamAgent withDeviceId(String deviceId) {
        config.setProductDeviceId(deviceId);
        return this;
    }

    public MamAgent withUserId(String userId) {
        config.setProductUserId(userId);
        return this;
    }

    public MamAgent withUploadingNetwork(NetworkType network) {
        config.setUploadNetwork(network);
        return this;
    }

    public MamAgent withUploadBatchSize(int batchSize) {
        config.setUploadBatchSize(batchSize);
        return this;
    }

    public MamAgent withUploadInterval(int interval) {
        config.setUploadInterval(interval);
        return this;
    }

    public MamAgent withDebugMode(boolean debug) {
        config.setDebug(debug);
        return this;
    }

    public MamAgent withCompressed(boolean compress) {
        config.setCompressed(compress);
        return this;
    }

    /**
     * Call this before withHeaders, because AgentConfig reads this flag at the moment the filters
     * are stored.
     */
    public MamAgent withHeader(boolean withHeader) {
        config.setWithHeader(withHeader);
        return this;
    }

    public MamAgent withDataHandler(DataHandler handler) {
        config.setDataHandler(handler);
        return this;
    }

    public MamAgent withDns(Dns dns) {
        config.setDns(dns);
        return this;
    }

    /**
     * Takes effect immediately through the global TraceMachine switch, even before start.
     */
    public MamAgent withTracingEnable(boolean enable) {
        config.setTracingEnable(enable);
        return this;
    }

    public Context getAgentContext() {
        return context;
    }

    public AgentConfig getConfig() {
        return config;
    }

    public void start(Context context) {
        // A null key given to setProductKey is only caught here, when start is called.
        if (config.getProductKey() == null) {
            throw new IllegalStateException("product key required");
        }

        try {
            // 通过反射安装 okhttp 的 URLStreamHandlerFactory
            Class<?> okclientClass = Class.forName(OK_HTTP_CLIENT_CLASS);
            Class<?> urlFactoryClass = Class.forName(OK_URL_FACTORY_CLASS);
            Constructor<?> clientConstructor = okclientClass.getConstructor();
            Constructor<?> factoryConstructor = urlFactoryClass.getConstructor(okclientClass);
            Object clientInstance = clientConstructor.newInstance();
            URLStreamHandlerFactory factoryInstance = (URLStreamHandlerFactory)factoryConstructor.newInstance(clientInstance);
            
            Field field = null;
            // Finds the static factory field by its type name rather than a fixed field name,
            // taking the first field whose type mentions URLStreamHandlerFactory.
            Field[] fields = URL.class.getDeclaredFields();
            for (Field f : fields) {
                String fieldName = f.getType().getName();
                if (fieldName.contains("URLStreamHandlerFactory")){
                    field = f;
                    break;
                }
            }
            if (field != null) {
                field.setAccessible(true);
                Object obj = field.get(null);
                // 安装自定义factory
                if (obj == null) {
                    URL.setURLStreamHandlerFactory(factoryInstance);
                    LogUtils.logInfo("install mam urlfactory successfully");
                }
            }
        } catch (Exception e) {
            // A reflective failure, such as the bundled OkHttp classes being absent, is logged and
            // start continues without interception.
            LogUtils.logInfo("install mam urlfactory failed: " + e.getMessage());
        }

        String deviceId = DeviceUtils.getDeviceId(context);
        // A null device id keeps whatever value is already in the config.
        if (deviceId != null) {
            config.setDeviceId(deviceId);
        }

        if (config.getDataHandler() == null) {
            config.setDataHandler(new DefaultDataHandler(config));
        }

        monitor.start(context);
        // The context is stored before initDB, which builds the DBManager from this field.
        this.context = context;
        DataCollector.init(config).start();
        NetDiagno.init(config);
        listener = new ActivityStateListener();
        ApplicationStateMonitor.getInstance().addApplicationStateListener(listener);
        initDB();
        LogUtils.logConsole("MAM agent started");
    }

    private void initDB() {
        DBManager dbManager = new DBManager(context);
        config.setDbManager(dbManager);
    }

    private void closeDB() {
        DBManager dbManager = config.getDbManager();
        dbManager.closeDB();
    }

    public void netDiagno(String host, String issue_id) {
        if (NetDiagno.get() != null)
            NetDiagno.get().diagno(host, issue_id, NetDiagno.DiagnoType.NETDIAGNO);
    }

    public void ping(String host, String issue_id) {
        if (NetDiagno.get() != null)
            NetDiagno.get().diagno(host, issue_id, NetDiagno.DiagnoType.PING);
    }

    public void traceRoute(String host, String issue_id) {
        if (NetDiagno.get() != null)
            NetDiagno.get().diagno(host, issue_id, NetDiagno.DiagnoType.TRACEROUTE);
    }

    public void nsInfo(String issue_id) {
        // Name-server info needs no target, so no host is passed.
        if (NetDiagno.get() != null)
            NetDiagno.get().diagno(null, issue_id, NetDiagno.DiagnoType.NSINFO);
    }

    public void withHeaders(String[] hosts, boolean open, String[] headers) {
        // Reads the withHeader setting at this moment, so withHeader must be chained before this
        // call.
        config.withHeaders(hosts, open, headers);
    }

    public void stop() {
        // Steps run in order, and the first exception skips the rest. The stop message is logged
        // either way.
        try {
            ApplicationStateMonitor.getInstance().removeApplicationStateListener(listener);
            monitor.stop();
            if (NetDiagno.get() != null) {
                NetDiagno.get().stop();
            }
            if (DataCollector.get() != null) {
                DataCollector.get().stop();
            }
            closeDB();
        } catch (Exception e) {

        }
        LogUtils.logConsole("MAM agent stopped");
    }
}
