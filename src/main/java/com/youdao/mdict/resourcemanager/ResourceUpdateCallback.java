/*
 * Declares one callback for reporting that a resource update finished.
 */
package com.youdao.mdict.resourcemanager;

public interface ResourceUpdateCallback {
	public void onUpdateFinishCallback();
}
