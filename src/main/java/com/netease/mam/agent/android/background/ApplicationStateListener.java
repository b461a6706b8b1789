package com.netease.mam.agent.android.background;

public interface ApplicationStateListener {
    void applicationForegrounded(ApplicationStateEvent e);

    void applicationBackgrounded(ApplicationStateEvent e);
}
