/*
 * Serializable description of one exchange app: id, name, versions, package, download URL, image,
 * and the messages shown for update or download.
 */
package com.youdao.dict.neteaseappexchange;

import java.io.Serializable;

public class ExItem implements Serializable{
    public String appId;
    public String name;
    public String version;
    public String packageName;
    public String downloadUrl;
    public String minVersion; // 最低要求版本
    public String image;
    public String updateMsg;
    public String downloadMsg;
}
