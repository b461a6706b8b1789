package com.youdao.jssdk.model;

import java.util.ArrayList;
import java.util.List;

public class ImageInfo extends BaseInfo {
    private ArrayList<String> localIds;
    private String localId;
    private String serverId;
    private String current;
    private ArrayList<String> urls;

    public void addLocalIds(List<String> ids) {
        if (localIds == null) {
            localIds = new ArrayList<String>();
        }
        localIds.addAll(ids);
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }
}
