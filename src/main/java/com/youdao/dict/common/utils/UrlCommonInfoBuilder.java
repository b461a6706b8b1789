/*
 * Builds and caches the query-string fragment of device and build details that is appended to
 * server requests. Each pair starts with "&", so the fragment can follow an existing query. The
 * vendor value comes either from the first line of an asset file or from the device model,
 * depending on Config.isAutoVendor.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youdao.dict.config.Config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

/**
 * 请求服务器通讯信息（如：keyfrom ，model ，imei 等）生成类
 */
public class UrlCommonInfoBuilder {
    
    private static final String OS = "android";
    
    private Context context;
    private String vendorPath;
    private String commonMessage = null;
    private String currentVersion;
    private String product;
    private TelephonyManager telManager;
    
    public UrlCommonInfoBuilder(Context context, String vendorPath, String currentVersion, String product) {
        this.context = context;
        this.vendorPath = vendorPath;
        this.currentVersion = currentVersion;
        this.product = product;
        
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    
    public void initializeCommonMessage() {
        StringBuffer sb = new StringBuffer();
    	// With product "dict" and currentVersion "5.0", this writes "&keyfrom=dict.5.0.android",
    	// the same value getKeyFrom returns.
    	sb.append("&keyfrom=").append(product).append('.').append(currentVersion).append('.').append(OS);
        sb.append("&model=").append(encode(Build.MODEL));
        sb.append("&mid=").append(encode(Build.VERSION.RELEASE));
        sb.append("&imei=").append(telManager.getDeviceId());
        sb.append("&vendor=");
        // A missing asset writes NO_SET_VENDOR, a read error writes ERROR_VENDOR and an empty
        // first line writes EMPTY_VENDOR, so the parameter always has a value.
        if (!Config.isAutoVendor) {
            try {
                InputStream is = context.getAssets().open(vendorPath);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String v = br.readLine();
                is.close();
                if(!TextUtils.isEmpty(v)){
                	sb.append(v.trim());
                }else{
                	sb.append("EMPTY_VENDOR");
                }
            } catch (FileNotFoundException e) {
                sb.append("NO_SET_VENDOR");
            } catch (IOException e) {
                sb.append("ERROR_VENDOR");
            }
        } else {
            sb.append("yz_").append(encode(Build.MODEL));
        }
        sb.append("&screen=");
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // For example "1080x1920", taken from the current display metrics.
        sb.append(width+"x"+height);
        commonMessage = sb.toString();
    }
    
    public String getCommomMessage() {
        // Built on first use and then reused; calling initializeCommonMessage again rebuilds it.
        if (commonMessage == null) {
            initializeCommonMessage();
        }
        return commonMessage;
    }
    
    /**
     * Returns "" instead of throwing when encoding fails, including a null value, since
     * URLEncoder.encode throws on null.
     */
    private String encode(String value) {
        String result = "";
        try {
            result = URLEncoder.encode(value, "utf-8");
        } catch (Exception ex) {
        }
        return result;
    }
    
    public String getKeyFrom() {
        return product + "." + currentVersion + "." + OS;
    }
    
    public String getUA() {
        return OS;
    }
    
    public String getIMEI() {
        return telManager.getDeviceId();
    }
}
