/*
 * Holds one timed method or lifecycle trace: its signature, type name, entry and exit times, an
 * optional UUID that links related traces, and the creating thread's TraceMachine. A trace is
 * completed once, and completion fixes its exit time. previousTrace lets TraceMachine chain an
 * onCreate trace onto a later start trace.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.util.LogUtils;

import java.util.UUID;

public class Trace {
    private UUID uuID;
    private long entryTimestamp = 0;
    /**
     * Zero means the exit time is unset, and complete() fills it in then.
     */
    private long exitTimestamp = 0;
    private String signature;
    private String typeName;
    private boolean isComplete = false;
    public TraceMachine traceMachine;

    /**
     * Set by TraceMachine.activityStart to the onCreate or onCreateView trace that shares this
     * trace's UUID.
     */
    public Trace previousTrace;

    public Trace(String sig, String typeName, long entryTimestamp, TraceMachine traceMachine) {
        this.signature = sig;
        this.typeName = typeName;
        this.entryTimestamp = entryTimestamp;
        this.traceMachine = traceMachine;
    }

    public UUID getUuID() {
        return uuID;
    }

    public void setUuID(UUID uuID) {
        this.uuID = uuID;
    }

    public long getEntryTimestamp() {
        return entryTimestamp;
    }

    public void setEntryTimestamp(long entryTimestamp) {
        this.entryTimestamp = entryTimestamp;
    }

    public long getExitTimestamp() {
        return exitTimestamp;
    }

    public void setExitTimestamp(long exitTimestamp) {
        this.exitTimestamp = exitTimestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public void complete() {
        if (isComplete) {
            LogUtils.logConsole("Attempted to double complete trace " + this.getUuID().toString());
        } else {
            // An exit time set earlier is kept, as when exitMethod sets it just before calling
            // complete. Only a missing exit time becomes the current time.
            if (exitTimestamp == 0) {
                this.exitTimestamp = System.currentTimeMillis();
            }
            isComplete = true;
        }
    }


}
