/*
 * Paired callbacks asking the implementer to show or dismiss.
 */
package com.youdao.publish.view;

public interface IMarkerListener {

	void show();
	
	void dismiss();
	
}
