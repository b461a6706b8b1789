/*
 * Reports a new display status code and asks for a reply.
 */
package com.youdao.publish.view;

public interface IReplyListener {

	void onDisplayStatusChanged(int displayStatus);
	
	void doReply();
	
}
