/*
 * Builds and caches a statistics query string for web requests, made of the app version, the
 * device IMEI from Env and a URL-encoded vendor read from an asset file. The private constructor
 * means callers share the one instance from getInstance, and getInfo builds the string on its
 * first call and returns that same string afterwards.
 */
package com.youdao.bisheng.web;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.youdao.bisheng.utils.StringUtils;
import com.youdao.common.log.YLog;
import com.youdao.dict.env.Env;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

/**
 * <p>
 * Description : 参与统计的信息
 * 
 */

public class WebRequestInfoBuilder {
    private static WebRequestInfoBuilder instance = null;
    /**
     * Cached result; once it is set, later getInfo calls ignore their context argument.
     */
    private String info;

    public static WebRequestInfoBuilder getInstance() {
        if (instance == null) {
            instance = new WebRequestInfoBuilder();
        }
        return instance;
    }

    private WebRequestInfoBuilder() {
    }

    /**
     * Produces for example version=1.2&imei=<imei>&vendor=<encoded vendor>; if the encoding
     * throws, the error is logged and the vendor part is left out.
     */
    private String buildStatisticInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("version=" + getApplicationVersion(context));
        builder.append("&imei=" + Env.agent().imei());
        try {
            builder.append("&vendor="
                    + URLEncoder.encode(getVendorName(context, "vendor.txt"),
                            "utf-8"));
        } catch (Exception e) {
            YLog.d(this, "", e);
        }
        return builder.toString();
    }

    /**
     * Falls back to 1.0.0 when the package lookup fails for any reason.
     */
    private static String getApplicationVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String version = pinfo.versionName;
            return version;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    // Reads the vendor from the first line of the asset file, "bisheng" if missing or empty
    private String getVendorName(Context context, String vendorPath) {
        String vendor = "bisheng";
        try {
            InputStream is = context.getAssets().open(vendorPath);
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            try {
                String line = bf.readLine();
                if (!StringUtils.isEmpty(line)) {
                    // Surrounding spaces are dropped, so a first line of " abc " gives abc; an
                    // error while reading keeps the default.
                    vendor = line.trim();
                }
            } catch (Exception e) {
            } finally {
                try {
                    bf.close();
                } catch (Exception e) {
                    YLog.e(this, "", e);
                }
            }
        } catch (Exception e) {
        }
        return vendor;
    }

    public String getInfo(Context context) {
        if (info == null) {
            info = buildStatisticInfo(context);
        }
        return info;
    }

}
