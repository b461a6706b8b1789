package com.youdao.dict.widget.pulltorefresh;

/**
 * 为PullToRefreshContainer而生的接口
 */
public interface PullToRefreshObject {
    /**
     * 使滚动功能有效或无效
     */
    void enableScroll(boolean enable);
    /**
     * 判断是否允许下拉刷新
     */
    boolean isAllowPullToRefresh();
}
