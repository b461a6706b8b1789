/*
 * Abstract source of device and app details. CommunityContext.getCommonInfoMap copies each
 * non-null getter into a parameter map.
 */
package com.youdao.community.context;

public abstract class CommonInfo {

    /**
     * Reads the package version attached to the singleton, so it is null before attach succeeds.
     */
    public String getVersionName() {
        return CommunityContext.getInstance().getVersionName();
    }

    public abstract String getProductName();

    public abstract String getMid();

    public abstract String getIMEI();

    public abstract String getVendor();

    public abstract String getAbtest();

    public abstract String getScreen();

    public abstract String getModel();

    public abstract String getKeyfrom();
}
