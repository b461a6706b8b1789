/*
 * Declares one SDK-wide constant, the SDK version, as a long.
 */
package com.netease.atm.sdk.util;

/**
 * 常量
 */
public interface ATMConstants {

    long SDK_VERSION = 10000;
}
