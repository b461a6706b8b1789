/*
 * Runs queued POST requests on its own thread: doWork flags it working and starts it, and run
 * sends them newest-first through Poster until the queue empties.
 */
package com.youdao.dict.speech.net;

import java.util.ArrayDeque;
import java.util.Deque;

public class NetQueue extends Thread{
	private boolean isWorking;
	private Deque<PostRequest> queue;
	
	public NetQueue(){
		isWorking=false;
		queue=new ArrayDeque<PostRequest>();
	}
	
	public void addRequest(PostRequest p){
		queue.push(p);
	}
	
	public void run(){
		while(isWorking&&!queue.isEmpty()){
			Poster.doPost(queue.pop());
		}
		isWorking=false;
	}
	
	public void doWork(){
		isWorking=true;
		start();
	}
	
	public boolean isWorking(){
		return isWorking;
	}
}
