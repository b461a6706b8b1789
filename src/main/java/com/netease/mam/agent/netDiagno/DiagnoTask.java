package com.netease.mam.agent.netDiagno;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.util.LogUtils;

import java.util.concurrent.BlockingQueue;

public class DiagnoTask implements Runnable{

	private BlockingQueue<DiagnoInfo> diagnoQueue;
	private volatile boolean stop = false;
	private AgentConfig config;

	public DiagnoTask(BlockingQueue<DiagnoInfo> diagnoQueue){
		this.diagnoQueue = diagnoQueue;
	}
	
	@Override
	public void run() {
		// take() blocks until NetDiagno.stop interrupts it; catching the interrupt clears the
		// thread's interrupted flag, so the stop flag ends the loop.
		while(!stop && !Thread.currentThread().isInterrupted()){
			try {
				// 从队列中取出诊断任务
				DiagnoInfo info = diagnoQueue.take();
				NetDiagnoResult result = null;
				// 执行诊断任务，并获取返回结果
				if (!stop){
					result = getResult(info);
				}
				// 将返回结果加入数据集
				if(!stop){
					// Checked again after the diagnosis, so a stop() during a long run drops that
					// run's result.
					DataCollector.get().addData(result);
				}
			} catch (InterruptedException e) {
				LogUtils.logConsole(e.getMessage());
			}
		}
	}
	
	private NetDiagnoResult getResult(DiagnoInfo info){
		return NetDiagnoService.getInstance().diagno(info);
	}
	
	public void stop() {
		stop = true;
	}
	
}
