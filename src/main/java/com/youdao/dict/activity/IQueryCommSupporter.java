package com.youdao.dict.activity;

import android.content.Intent;

/**
 * 查询功能基类 Activity 需要支持的接口
 */
public interface IQueryCommSupporter {

    /**
     * Possible results of getSupporterType().
     */
    public static final int QUERY_WITH_EDITABLE = 1;
    public static final int QUERY_WITH_DISEDITABLE = 2;
    /**
     * 告知子 activity 当前查询的 supporter 类型
     * @return supporter type
     */
    public int getSupporterType();

    /**
     * 通过查询条件过滤 intent 如果对 intent 有其他操作可以在这个方法中进行处理
     * @param intent intent
     */
    public void filterIntentWithQuery(Intent intent);

    public void setOnCallBackFromSupporter(OnCallBackFromCommSupporter callback);

    /**
     * Callbacks from the supporter back to its activity: activity results, and page switches with
     * the class of the new page.
     */
    public interface OnCallBackFromCommSupporter {
        public void onActivityResultFromSupporter(int requestCode, int resultCode, Intent data);

        public void onPageChanged(int lastPage, int newPage, Class<?> pageClass);
    }

}
