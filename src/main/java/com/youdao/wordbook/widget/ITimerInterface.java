/*
 * Start, stop and reset controls for a timer, where start may first reset it.
 */
package com.youdao.wordbook.widget;

public interface ITimerInterface {
	public void start(boolean reset);
	
	public void stop();
	
	public void reset();
}
