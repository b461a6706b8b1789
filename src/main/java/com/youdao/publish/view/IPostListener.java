/*
 * Single callback asking the implementer to send the post.
 */
package com.youdao.publish.view;

public interface IPostListener {

	void doPost();
	
}
