/*
 * Base for units of background work that report progress through an optional Handler; each Message
 * carries a type in arg1 and the task id in arg2, and nothing is sent while no Handler is set.
 */
package com.youdao.tasks;

import android.os.Handler;
import android.os.Message;

public abstract class YTask {

	private Handler mHandler = null;
	private int mId = 0;

	public static final int NORMAL_ERROR = -1;
	
	public YTask(int nId){
		this.mId = nId;
	}
	
	public abstract void run();
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public Handler getHandler() {
		return this.mHandler;
	}

	public void sentMsg(Message msg) {
		if (this.mHandler != null) {
			this.mHandler.sendMessage(msg);
		}
	}

	public void setId(int nId) {
		this.mId = nId;
	}

	public int getId() {
		return this.mId;
	}
	
	public Message createMsg(int nMsgType) {
		Message msg = new Message();
		msg.arg1 = nMsgType;
		msg.arg2 = this.getId();
		return msg;
	}
	
	public void sentNormalError() {
		this.sentMsg(this.createMsg(NORMAL_ERROR));
	}
	
}
