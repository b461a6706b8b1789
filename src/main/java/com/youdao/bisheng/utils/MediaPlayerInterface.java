/*
 * Declares the playback controls a player offers: play, pause, seeking, stepping with availability
 * checks, looping and state queries.
 */
package com.youdao.bisheng.utils;

public interface MediaPlayerInterface {
	public void forward();
	public void backward();
	public void play();
	public boolean canBackward();
	public boolean canForward();
	public void pause();
	public void seekTo(int i);
	public boolean isPlaying();
	public int getDuration();
	public int getCurrentPosition();
	public void setLoop(boolean loop);
}
