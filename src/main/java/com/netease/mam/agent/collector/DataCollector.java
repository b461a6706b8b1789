/*
 * Keeps one bounded queue of collected objects and one background consumer for it. init builds the
 * single instance, start runs a StoreTask on a one-thread executor, addData feeds the queue, and
 * stop flushes and shuts down.
 */
package com.netease.mam.agent.collector;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.util.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class DataCollector {
	private BlockingQueue<Object> dataQueue;
	private AgentConfig config;
	private StoreTask storeTask;
	private volatile boolean running = false;
	private ExecutorService executorService;

	// singleton pattern
	private static DataCollector dataCollector;

	private DataCollector(AgentConfig config) {
		this.config = config;
		this.dataQueue = new LinkedBlockingQueue<Object>(config.getQueueSize());
	}

	/**
	 * Later calls ignore their config and return the first instance.
	 */
	public synchronized static DataCollector init(AgentConfig config) {
		if (dataCollector == null)
			dataCollector = new DataCollector(config);
		return dataCollector;
	}
	
	public static DataCollector get() {
		return dataCollector;
	}
	
	public void start() {
		if (!running) {
			storeTask = new StoreTask(config, dataQueue);
			executorService = Executors.newFixedThreadPool(1);
			executorService.submit(storeTask);
			running = true;
		}
	}
	
	public void stop() {
		if (running){
			storeTask.stop();
			executorService.shutdown();
			running = false;
		}
	}
	
	public void addData(Object data) {
		if (data != null) {
			try {
				// add throws when the queue is full, so the item is dropped with a log line
				// instead of blocking the caller.
				dataQueue.add (data);
			}
			catch (IllegalStateException e) {
				LogUtils.logConsole("failed to addData!");
			}
		}
		
	}
}
