/*
 * Classifies the device's active connection into a NetworkType and keeps the result in one static
 * field. synNetworkTypeInMobile refreshes that field from ConnectivityManager.
 * getNetworkTypeInMobile runs the sync only while the field is null and otherwise returns the
 * stored value, so later changes show up only after another explicit sync.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.NetworkType;

public class NetworkUtils {
    
    /*
     * @description 网络类型
     */
    private static NetworkType netWorkType;
    
    /**
     * 
     * 获取当前网络类型
     *
     */
    public static void synNetworkTypeInMobile(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo mobNetInfo = null;
            try {
                mobNetInfo = connectMgr.getActiveNetworkInfo();
            } catch (Exception e) {
                // A failed query is logged and treated like no active network, which gives NONE
                // below.
                LogUtils.logConsole(e.getMessage());
            }
            if (mobNetInfo != null) {
                if (mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtypes map to generations; for example, NETWORK_TYPE_HSPAP gives 3G
                    // and NETWORK_TYPE_LTE gives 4G, while any unlisted subtype becomes
                    // NETWORK_TYPE_DEFAULT.
                    switch (mobNetInfo.getSubtype()) {
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netWorkType = NetworkType.NETWORK_TYPE_2G;
                            break;
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            netWorkType = NetworkType.NETWORK_TYPE_3G;
                            break;
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            netWorkType = NetworkType.NETWORK_TYPE_3G;
                            break;
                        // 4G
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netWorkType = NetworkType.NETWORK_TYPE_4G;
                            break;
                        default:
                            netWorkType = NetworkType.NETWORK_TYPE_DEFAULT;
                            break;
                    }
                } else {
                    // An active network that is neither mobile nor Wi-Fi leaves the field as it
                    // was, which on a first sync is still null.
                    if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        netWorkType = NetworkType.NETWORK_TYPE_WIFI;
                    }
                }
            } else {
                netWorkType = NetworkType.NETWORK_TYPE_NONE;
            }
        } else {
            // No ConnectivityManager is treated the same as no active network.
            netWorkType = NetworkType.NETWORK_TYPE_NONE;
        }
    }
    
    /**
     * 获取网络类型
     * @return
     */
    public static NetworkType getNetworkTypeInMobile() {
    	// Uses the context held by the agent from MamAgent.get().
    	return getNetworkTypeInMobile(MamAgent.get().getAgentContext());
	}
    
    /**
     * 获取网络类型, 未缓存时先同步
     * @param context
     * @return
     */
    public static NetworkType getNetworkTypeInMobile(Context context) {
        // The system is queried only while nothing is stored; after that, the stored value is
        // returned.
        if (netWorkType == null) {
            synNetworkTypeInMobile(context);
        }
        return netWorkType;
    }
}
