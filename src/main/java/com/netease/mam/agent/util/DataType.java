package com.netease.mam.agent.util;

/**
 * The kinds of data the agent stores and uploads: HTTP transactions, method traces, network
 * diagnoses.
 */
public enum DataType {
    HTTPDATA,
    TRACINGDATA,
    NETDIAGNODATA
}
