/*
 * Contract for a discovery row: setters for title, message and badge count, visibility toggles,
 * and a refresh from DiscoveryData.
 */
package com.youdao.mdict.widgets;

import com.youdao.mdict.models.DiscoveryData;

public interface IDiscoveryItem {
	
	public void setMessageCount(int msgCount);
	public void setMessage(String msgType);
	public void setTitle(String title);
	public void showTip(boolean show);
	public void showMessage(boolean show);
	public void updateView(DiscoveryData data);
}
