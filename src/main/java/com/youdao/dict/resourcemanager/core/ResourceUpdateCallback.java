/*
 * Single notification sent when a resource update has finished.
 */
package com.youdao.dict.resourcemanager.core;

public interface ResourceUpdateCallback {
    public void onUpdateFinishCallback();
}
