/*
 * Loads data for an id ahead of use, reports progress through LoadCallBack, and returns it later.
 */
package com.youdao.luna;

public interface IPreLoader {

    void preLoadData(String id, LoadCallBack callBack);

    String getPreLoadData(String id);

    interface LoadCallBack {

        void beginPreLoad();

        void preLoadError(Exception e);

        void finishPreLoad();

    }
}
