/*
 * Callbacks for starting and stopping a recording and deleting it.
 */
package com.youdao.publish.view;

public interface IAudioRecorderActionListener {

	void onRecordStart();
	
	void onRecordStop();
	
	void onAudioDelete();
	
}
