package com.netease.mam.agent;

/**
 * The network the device is on, from worst to best for uploading: the agent uploads only on a
 * network at least as good as the one configured.
 */
public enum NetworkType {
    NETWORK_TYPE_NONE,
    NETWORK_TYPE_DEFAULT,
    NETWORK_TYPE_2G,
    NETWORK_TYPE_3G,
    NETWORK_TYPE_4G,
    NETWORK_TYPE_WIFI
}
