/*
 * Told by PublishAudioPlayer when playback starts and when it stops or fails.
 */
package com.youdao.publish.view;

public interface IAudioPlayerActionListener {

	void onAudioPlay();
	
	void onAudioStop();
	
}
