/*
 * Drains the collector's queue on one thread, batching TransactionState items into stateCache and
 * Trace items into traceCache, and writes each batch to the database as one packed JSON row before
 * asking Harvest to upload. A batch is written when its cache reaches the configured size, when
 * the daemon timer fires every getUploadTimeout() seconds, or when stop flushes. NetDiagnoResult
 * items are written at once. The consumer thread and the timer thread both flush, so the caches
 * are synchronized lists and the store methods lock on them.
 */
package com.netease.mam.agent.collector;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.android.tracing.Trace;
import com.netease.mam.agent.db.StoredData;
import com.netease.mam.agent.handler.Harvest;
import com.netease.mam.agent.netDiagno.NetDiagnoResult;
import com.netease.mam.agent.tracer.TransactionState;
import com.netease.mam.agent.util.DataType;
import com.netease.mam.agent.util.LogUtils;
import com.netease.mam.agent.util.NetworkUtils;
import com.netease.mam.agent.util.PackUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;

public class StoreTask implements Runnable {
	private BlockingQueue<Object> dataQueue;
	private AgentConfig config;
	private static boolean isFirstTime = true;
	private List<TransactionState> stateCache;
	private List<Trace> traceCache;
	private volatile boolean stop = false;
	private Timer storeTimer = new Timer("store_timer", true);
	private boolean stopInfiniteLoop = false;
	private volatile Thread consumerThread;

	public StoreTask(AgentConfig config, BlockingQueue<Object> dataQueue) {
		this.config = config;
		this.dataQueue = dataQueue;
		this.stateCache = Collections.synchronizedList(new ArrayList<TransactionState>());
		this.traceCache = Collections.synchronizedList(new ArrayList<Trace>());
		startTimerTask();
	}
	
	/**
	 * Caches are flushed before the flag is set. The consumer thread is interrupted so a blocked
	 * take() returns and the loop sees stop.
	 */
	public void stop() {
		try {
			storeAllData();
		}
		catch(Exception e) {
			LogUtils.logConsole(e.getMessage());
		}
		
		this.storeTimer.cancel();
		this.stop = true;
		Harvest.get().stop();
		Thread consumer = this.consumerThread;
		if (consumer != null) {
			consumer.interrupt();
		}
	}

	@Override
	public void run() {
		/* run consume data task */
		consumerThread = Thread.currentThread();
		// The Throwable catch below also swallows the InterruptedException from take, and that
		// clears the interrupt flag, so the loop ends only because stop sets its flag before
		// interrupting.
		while (!stop && !Thread.currentThread().isInterrupted()) {
			try {
				Object data = this.dataQueue.take();

				if (data instanceof TransactionState) {
					TransactionState state = (TransactionState) data;
					NetworkUtils.synNetworkTypeInMobile(MamAgent.get().getAgentContext());
					state.setNetwork(NetworkUtils.getNetworkTypeInMobile().ordinal());
					this.stateCache.add(state);
					LogUtils.logConsole("add state: " + PackUtils.packStateJSON(Arrays.asList(state)));
					// With a batch size of 20, the 20th cached state triggers storeState, which
					// writes one row and empties the cache.
					if (this.stateCache.size() >= this.config.getUploadBatchSize()) {
						storeState();
					}
				}
				else if (data instanceof Trace) {
					Trace trace = (Trace)data;
		            // A trace carrying a predecessor adds two entries, the predecessor first.
		            if (trace.previousTrace != null) {
		            	traceCache.add(trace.previousTrace);
		            	LogUtils.logConsole("add trace: " + (trace.previousTrace).getUuID() + "---" + (trace.previousTrace).getEntryTimestamp() + "---" + (trace.previousTrace).getExitTimestamp() + "---" + (trace.previousTrace).getSignature() + "---" + (trace.previousTrace).getTypeName());
		            }
		            traceCache.add(trace);
	            	LogUtils.logConsole("add trace: " + (trace).getUuID() + "---" + (trace).getEntryTimestamp() + "---" + (trace).getExitTimestamp() + "---" + (trace).getSignature() + "---" + (trace).getTypeName());
		            if (this.traceCache.size() >= this.config.getUploadTraceSize()) {
						storeTrace();
					}
				}else if (data instanceof NetDiagnoResult) {
					storeDiagno((NetDiagnoResult) data);
				}

			} 
			catch (Throwable e) {
				LogUtils.logConsole(e.getMessage());
			}   
			
		}
	}

	/**
	 * State goes first; an exception there skips the trace flush.
	 */
	private void storeAllData() throws UnsupportedEncodingException, JSONException {
		storeState();
		storeTrace();
	}
	
	/**
	 * Diagnosis results skip batching: each becomes its own row and starts an upload at once.
	 */
	private synchronized void storeDiagno(NetDiagnoResult diagnoResult) throws JSONException {
		if(diagnoResult != null)
		{
			config.getDbManager().add(new StoredData(DataType.NETDIAGNODATA
					.name(), PackUtils.packNetDiagnoJSON(diagnoResult)));
			LogUtils.logConsole("store netDiagno: " + PackUtils.packNetDiagnoJSON(diagnoResult));
			Harvest.get().execute();
		}
	}
	
	private synchronized void storeTrace() throws UnsupportedEncodingException, JSONException {
		synchronized (this.traceCache) {
		if (this.traceCache.size()>0) {
			config.getDbManager().add(new StoredData(DataType.TRACINGDATA
					.name(), PackUtils.packTraceJSON(traceCache,getLaunchTime())));
			// This second getLaunchTime call returns 0, so on the first batch the log line differs
			// from the stored row.
			LogUtils.logConsole("store trace: " + PackUtils.packTraceJSON(traceCache,getLaunchTime()));
			this.traceCache.clear();
			Harvest.get().execute();
		}
		}
	}

	private void storeState() throws UnsupportedEncodingException, JSONException {
		synchronized (this.stateCache) {
		if (this.stateCache.size()>0) {
			// a lone request to the state url is stored once, then dropped, so uploads don't feed themselves
			if (stateCache.size() == 1 && stateCache.get(0).getUrl().equals(MamAgent.get().getConfig().getStateUrl())) {
				// Trace for lone state-url batches: the first finds the flag false, sets it and is
				// stored; the next finds it true, clears it and is dropped; any other batch resets
				// the flag.
				if (stopInfiniteLoop) {
					stopInfiniteLoop = false;
					stateCache.clear();
					return ;
				}
				else {
					stopInfiniteLoop = true;
				}
			}
			else {
				stopInfiniteLoop = false;
			}
			
			this.config.getDbManager().add(new StoredData(DataType.HTTPDATA.name(),
					PackUtils.packStateJSON(this.stateCache)));
			LogUtils.logConsole("store state: " + PackUtils.packStateJSON(this.stateCache));
			this.stateCache.clear();
			Harvest.get().execute();
		}
		}
	}
	
	class StoreTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				storeAllData();
			}
			catch(Exception e) {
				LogUtils.logConsole(e.getMessage());
			}
		}
		
	}

	public void startTimerTask() {
		TimerTask storeTimerTask = new StoreTimerTask();
		// Seconds become milliseconds for both the first delay and the period, e.g. 30 gives a
		// flush every 30000 ms; a value of 0 or less makes scheduleAtFixedRate throw, which fails
		// the constructor.
		storeTimer.scheduleAtFixedRate(storeTimerTask, this.config.getUploadTimeout()*1000,
				this.config.getUploadTimeout()*1000);
	}
	
	/**
	 * Gives config.getLaunchTime() on the first call in the process, across all instances since
	 * the flag is static, and 0 after that.
	 */
	private synchronized long getLaunchTime() {
		long result;
		if (isFirstTime) {
			isFirstTime = false;
			result = this.config.getLaunchTime();
		}else {
			result = 0;
		}
		
		return result;
	}
}
