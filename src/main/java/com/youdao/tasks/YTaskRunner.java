/*
 * Runs YTask arrays on a fresh thread per call, one task after another, sending a BEGIN message
 * before and an END message after each task's run() through that task's own Handler.
 */
package com.youdao.tasks;

import com.youdao.common.log.YLog;

public class YTaskRunner {
	public static class TaskMsgType {

		public static int TYPE_TASK_TYPE_BEGIN = 20000;
		public static int TYPE_TASK_TYPE_END = 20001;
		
	}
	
	public void runTaskQueue(YTask[] taskQueue) {
		if (taskQueue == null || taskQueue.length ==0) {
			return;
		}
		
		TaskThread threadTasks = new TaskThread(taskQueue);
		threadTasks.start();
	}
	
	public void runTask(YTask task) {
		if (task == null) {
			return;
		}
		
		YTask[] array = new YTask[1];
		array[0] = task;
		TaskThread threadTasks = new TaskThread(array);
		threadTasks.start();
	}
	
	private class TaskThread extends Thread {
		private YTask[] mTasks = null;
		
		public TaskThread(YTask[] tasks) {
			this.mTasks = tasks;
		}
		
		@Override
		public void run() {
			// The random number only tags the start and end log lines so both can be matched for
			// one queue.
			int nRandNum =(int) Math.round(Math.random() * 100000);
			YLog.v(this, String.format("run a task queue %d", nRandNum));

			if (this.mTasks != null) {
				int count = this.mTasks.length;
				for(int i = 0; i < count; i++) {
					this.mTasks[i].sentMsg(this.mTasks[i].createMsg(TaskMsgType.TYPE_TASK_TYPE_BEGIN));
					// An exception thrown here ends the thread, so no END message is sent and
					// later tasks in the queue do not run.
					this.mTasks[i].run();
					this.mTasks[i].sentMsg(this.mTasks[i].createMsg(TaskMsgType.TYPE_TASK_TYPE_END));
				}	
			}

			YLog.v(this, String.format("task queue done %d", nRandNum));
		}
	}

}
