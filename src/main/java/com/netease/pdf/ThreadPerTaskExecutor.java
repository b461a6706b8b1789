/*
 * Executor that starts a new thread for every submitted task, with no pooling or queueing.
 */
package com.netease.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor
{
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
