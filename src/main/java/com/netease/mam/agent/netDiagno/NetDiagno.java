/*
 * Queues host diagnosis requests for one background worker. init builds the single instance with a
 * queue bounded by the config's queue size. The first diagno call starts a one-thread executor
 * running a DiagnoTask that drains the queue. stop ends that worker, so a later diagno starts a
 * new one on the same queue.
 */
package com.netease.mam.agent.netDiagno;

import com.netease.mam.agent.AgentConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class NetDiagno{
	public enum DiagnoType{
		NETDIAGNO,PING,TRACEROUTE,NSINFO
	}
	private ExecutorService executorService;
	private BlockingQueue<DiagnoInfo> diagnoQueue;
	private DiagnoTask task;
	private AgentConfig config;
	private static NetDiagno diagno;
	private static volatile boolean running = false;
	
	private NetDiagno(AgentConfig config){
		this.diagnoQueue = new LinkedBlockingQueue<DiagnoInfo>(config.getQueueSize());
		this.config = config;
	}

	/**
	 * 诊断使用的对外API，用于对host进行诊断
	 * @param host 字符串，诊断的域名或ip
	 * @param reason 诊断原因
	 * @param type DiagnoType,诊断所需要运行的类型，其中诊断类型定义为：
	 * 				NETDIAGNO:	运行ping,traceroute,nsinfo
	 * 				PING:	只运行ping
	 * 				TRACEROUTE:	只运行traceroute
	 * 				NSINFO:	只运行nsinfo
	 */
	public void diagno(String host,String reason,DiagnoType type){

		if (!running)
			get().start();

		// Only NSINFO skips the host check; every other type needs a trimmed host that is not null
		// or blank, or the request is dropped.
		if(type.equals(DiagnoType.NSINFO) == false){
			if (host == null){
				return;
			}
			host = host.trim();
			if (host.equals("")){
				return;
			}
		}
		// 将诊断信息加入到诊断队列中
		diagnoQueue.offer(new DiagnoInfo(host,reason,type));
	}
	
	/**
	 * 初始化诊断任务，并启动线程
	 */
	private void start(){

		running = true;
		task = new DiagnoTask(diagnoQueue);
		executorService =  Executors.newFixedThreadPool(1);
		executorService.submit(task);
	}

	/**
	 * 停止线程
	 */
	public void stop(){
		if (running){
			task.stop();
			// Interrupts the worker blocked in take(); the stop flag set just before keeps its
			// loop from taking another request.
			executorService.shutdownNow();
			running = false;
		}
	}
	
	public static NetDiagno get(){
		return diagno;
	}
	
	/**
	 * Later calls return the existing instance and ignore the config they pass.
	 */
	public static synchronized NetDiagno init(AgentConfig config){
		if(diagno == null){
			diagno = new NetDiagno(config);
		}
		return diagno;
	}
}
