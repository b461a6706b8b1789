/*
 * Uploads stored database rows one at a time on a daemon timer. execute starts a repeating task if
 * none is running. Each run reads one row, builds headers for its type, passes the row to the
 * configured DataHandler and deletes it only after handle returns. When the table is empty or a
 * send fails, the task logs and calls stop, and uploading resumes on the next execute from
 * StoreTask.
 */
package com.netease.mam.agent.handler;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.db.StoredData;
import com.netease.mam.agent.util.DataType;
import com.netease.mam.agent.util.DeviceUtils;
import com.netease.mam.agent.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class Harvest {

	private TimerTask uploaderTimerTask;
	private Timer uploaderTimer = new Timer("upload_timer", true);

	private AgentConfig config;
	/**
	 * Static flag guarding start and stop: compareAndSet lets only one caller schedule a task and
	 * only one cancel it.
	 */
	private static AtomicBoolean uploading = new AtomicBoolean(false);
	private static boolean firstSend = true;

	private Harvest(AgentConfig config) {
		this.config = config;
	}

	/**
	 * 对应于 静态内部类 单例模式 的 静态内部类 和 getInstance()部分
	 */
	private static class HolderClass {
		private final static Harvest instance = new Harvest(MamAgent.get()
				.getConfig());
	}

	public static Harvest get() {
		return HolderClass.instance;
	}

	public void execute() {
		if (uploading.compareAndSet(false, true)) {
			startTimerTask();
		}
	}

	/**
	 * Cancels only the scheduled task, so the Timer stays available for a later execute.
	 */
	public void stop() {
		if (uploading.compareAndSet(true, false)) {
			this.uploaderTimerTask.cancel();
		}
	}

	private void startTimerTask() {
		this.uploaderTimerTask = new UploaderTimerTask();
		// Later schedules start after 3 ms, while the first waits getUploadDelay() seconds, e.g.
		// 10 gives 10000 ms; the period is always getUploadInterval() seconds.
		long delay = 3;
		if (firstSend) {
			delay = config.getUploadDelay() * 1000;
			firstSend = false;
		}
		this.uploaderTimer.schedule(uploaderTimerTask, delay,
				config.getUploadInterval() * 1000);
	}

	class UploaderTimerTask extends TimerTask {

		@Override
		public void run() {

			try {
				uploadAndDelete();
			} 
			catch (Exception e) {
				LogUtils.logConsole(e.getMessage());
				// An empty table or a failed send ends the repeating task here until the next
				// execute.
				stop();
			} 
			
		}
	}

	private void uploadAndDelete() {
		StoredData data = this.config.getDbManager().getTop();
		// getTop leaves the id below 0 when no row was found; the exception reaches the catch in
		// run, which stops the cycle.
		if (data.getId()<0) {
			throw new RuntimeException("database is empty now!");
		}
		else {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-MAM-ProductKey", this.config.getProductKey());
			
			if (config.getDeviceId() != null) {
				headers.put("X-MAM-DeviceId", config.getDeviceId());
			}

			if (config.getProductDeviceId() != null) {
				headers.put("X-MAM-ProductDeviceId",
						config.getProductDeviceId());
			}

			if (config.getProductUserId() != null) {
				headers.put("X-MAM-ProductUserId", config.getProductUserId());
			}
			String mType = "";
			if (data.getType().equals(DataType.HTTPDATA.name())) {
				headers.put("X-NAPM-SDKVersion", AgentConfig.getSdkVersion());
				mType = "H";
			}
			else if (data.getType().equals(DataType.NETDIAGNODATA.name())) {
				headers.put("X-MAM-ClientTime", String.valueOf(System.currentTimeMillis()));
				headers.put("X-NAPM-DeviceVersion", DeviceUtils.getDeviceVersion());
				try {
					String versionName = DeviceUtils.getAppVersion(MamAgent.get().getAgentContext());
					if(versionName == null) {
						headers.put("X-NAPM-AppVersion", "unknown Version");
					}
					else {
						headers.put("X-NAPM-AppVersion", versionName);
					}
					
				} catch (Exception e) {
					LogUtils.logConsole(e.getMessage());
					headers.put("X-NAPM-AppVersion", "unknown Version");
				}
				headers.put("X-NAPM-Platform", DeviceUtils.getPlatform());
				mType = "D";
			}
			else if (data.getType().equals(DataType.TRACINGDATA.name())) {
				headers.put("X-MAM-ClientTime", String.valueOf(System.currentTimeMillis()));
				headers.put("X-NAPM-DeviceVersion", DeviceUtils.getDeviceVersion());
				try {
					String versionName = DeviceUtils.getAppVersion(MamAgent.get().getAgentContext());
					if(versionName == null) {
						headers.put("X-NAPM-AppVersion", "unknown Version");
					}
					else {
						headers.put("X-NAPM-AppVersion", versionName);
					}
					
				} catch (Exception e) {
					LogUtils.logConsole(e.getMessage());
					headers.put("X-NAPM-AppVersion", "unknown Version");
				}
				headers.put("X-NAPM-Platform", DeviceUtils.getPlatform());
				headers.put("X-NAPM-DeviceName", DeviceUtils.getModel());
				mType = "I";
			}
			headers.put("X-NAPM-DataType", mType);
			
			config.getDataHandler().handle(headers, data.getContent());
			// Deleting only after handle returns means a row whose send threw stays in the table
			// for a later cycle.
			config.getDbManager().deleteTop(data.getId());
		}

	}

}
