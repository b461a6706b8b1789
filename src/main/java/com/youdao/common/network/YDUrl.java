/*
 * Builds request URLs from a base string and an ordered parameter map. Builder collects the base
 * and the parameters, and YDUrl keeps the builder's own map. When asked, toUrlString or params
 * runs addCommonInfo, which writes device fields into that shared map. Those fields then stay for
 * every later call.
 */
package com.youdao.common.network;

import android.text.TextUtils;

import com.youdao.dict.env.Env;
import com.youdao.mdict.tools.UrlUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求URL
 */
public class YDUrl {

    private String baseUrl = "";
    private Map<String, String> params = null;

    private YDUrl(Builder builder) {
        baseUrl = builder.baseUrl;
        params = builder.params;
    }

    public String toUrlString(boolean needAddCommonInfo) {

        // 添加 公共参数
        if (needAddCommonInfo) {
            addCommonInfo();
        }

        StringBuilder url = new StringBuilder(baseUrl);

        // With no parameters the base is returned unchanged, with no ? added.
        if (params.size() < 1) {
            return url.toString();
        }

        if (!url.toString().contains("?")
                && !TextUtils.isEmpty(url.toString())) {
            url.append('?');
        }

        if (!url.toString().endsWith("?") && !url.toString().endsWith("&")
                && !TextUtils.isEmpty(url.toString())) {
            url.append("&");
        }

        if (url.toString().isEmpty()) {
            url.append("&");
        }

        // 添加 请求参数
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String val = entry.getValue();
            url.append(key).append("=").append(val);
            if (iterator.hasNext()) {
                url.append("&");
            }
        }
        return url.toString();
    }

    private void addCommonInfo() {
        params.put("keyfrom", UrlUtils.encode(Env.agent().keyFrom()));
        params.put("model", UrlUtils.encode(Env.agent().model()));
        params.put("mid", UrlUtils.encode(Env.agent().mid()));
        params.put("imei", UrlUtils.encode(Env.agent().imei()));
        params.put("vendor", UrlUtils.encode(Env.agent().vendor()));
        params.put("screen", UrlUtils.encode(Env.agent().screen()));
        params.put("ssid", UrlUtils.encode(Env.agent().ssid()));
        params.put("network", UrlUtils.encode(Env.agent().network()));
        // abtest is added only when set, so an empty value leaves no abtest key.
        if (!TextUtils.isEmpty(Env.agent().abtest())) {
            params.put("abtest", UrlUtils.encode(Env.agent().abtest()));
        }
    }

    public Map<String, String> params(boolean needAddCommonInfo) {
        // 添加 公共参数
        if (needAddCommonInfo) {
            addCommonInfo();
        }
        return params;
    }

    public static class Builder {

        private String baseUrl;
        private Map<String, String> params;

        public Builder() {
            this("");
        }

        public Builder(String baseUrl) {
            this.baseUrl = baseUrl;
            params = new LinkedHashMap<>();   // 保证添加参数的顺序
        }

        public Builder setUrl(String baseUrl) {
            // A null base becomes an empty string, which toUrlString then treats as the empty-base
            // case.
            this.baseUrl = baseUrl == null ? "" : baseUrl;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addEncodedParam(String key, String value) {
            params.put(key, UrlUtils.encode(value));
            return this;
        }

        public YDUrl build() {
            return new YDUrl(this);
        }
    }
}
