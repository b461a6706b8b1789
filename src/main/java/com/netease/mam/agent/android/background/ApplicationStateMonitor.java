package com.netease.mam.agent.android.background;

import java.util.ArrayList;
import java.util.List;

/**
 * Told by the instrumented activities and fragments when they start and stop; tells each listener
 * of the agent.
 */
public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private final List<ApplicationStateListener> listeners = new ArrayList<ApplicationStateListener>();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void addApplicationStateListener(ApplicationStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeApplicationStateListener(ApplicationStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void activityStarted(String className, String methodSig, String typeName, Object instance) {
        ApplicationStateEvent e = new ApplicationStateEvent(this, className, methodSig, typeName, instance.hashCode());
        for (ApplicationStateListener listener : copy()) {
            listener.applicationForegrounded(e);
        }
    }

    public void activityStopped(String className, String methodSig, String typeName, Object instance) {
        ApplicationStateEvent e = new ApplicationStateEvent(this, className, methodSig, typeName, instance.hashCode());
        for (ApplicationStateListener listener : copy()) {
            listener.applicationBackgrounded(e);
        }
    }

    private List<ApplicationStateListener> copy() {
        synchronized (listeners) {
            return new ArrayList<ApplicationStateListener>(listeners);
        }
    }
}
