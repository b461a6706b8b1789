package com.youdao.jssdk.model;

public class ProductInfo extends BaseInfo {
    private boolean debug;
    private String imei;
    private String productName;
    private String version;
    private boolean lastVersion;
    private String downloadUrl;
    private String vendor;
    private String screen;
    private String abtest;
    private String mid;
    private String model;
    private String keyfrom;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLastVersion(boolean lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setAbtest(String abtest) {
        this.abtest = abtest;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setKeyfrom(String keyfrom) {
        this.keyfrom = keyfrom;
    }
}
