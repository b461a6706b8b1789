package com.youdao.dict.widget;

/**
 * Implementations report whether paging is currently enabled and can switch it on or off.
 */
public interface PageController {

    /**
     * check whether paging is enabled
     */
    public boolean isPagingEnabled();

    /**
     * enable/disable paging
     */
    public void setPagingEnabled(boolean enabled);

}
