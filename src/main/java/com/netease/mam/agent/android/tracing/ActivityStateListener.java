/*
 * Forwards application foreground and background events to TraceMachine as activity start and stop
 * traces. Events with no method signature are skipped, since enterMethod splits that signature at
 * '#'.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.android.background.ApplicationStateListener;

public class ActivityStateListener implements ApplicationStateListener {


    public void applicationForegrounded(ApplicationStateEvent e) {
        if (e.getMethodSig() != null) {
            TraceMachine.activityStart(e);
        }
    }

    public void applicationBackgrounded(ApplicationStateEvent e) {
        if (e.getMethodSig() != null) {
            TraceMachine.activityStop(e);
        }
    }
}
