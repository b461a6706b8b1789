package com.netease.mam.agent.android.background;

import java.util.EventObject;

/**
 * A screen of the app started or stopped: its class, the method that told it, and the hash code
 * of the instance.
 */
public class ApplicationStateEvent extends EventObject {
    private final String className;
    private final String methodSig;
    private final String typeName;
    private final int hashCode;

    public ApplicationStateEvent(Object source, String className, String methodSig, String typeName, int hashCode) {
        super(source);
        this.className = className;
        this.methodSig = methodSig;
        this.typeName = typeName;
        this.hashCode = hashCode;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodSig() {
        return methodSig;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getHashCode() {
        return hashCode;
    }
}
