/*
 * Runs reply callbacks on a thread of its own. Other threads hand (callback, response) pairs to
 * insertResponse, and the loop moves them in batches from respList to processList, then calls each
 * in arrival order. The object's monitor guards respList only; processList is touched by the loop
 * thread alone.
 */
package com.obrilor.proxy;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FsAsynProcessResponseThread implements Runnable {
	private List<FsAsynMessage> respList;
	private List<FsAsynMessage> processList;
	
	public FsAsynProcessResponseThread(){
		respList = new LinkedList<FsAsynMessage>();
		processList = new LinkedList<FsAsynMessage>();
	}
	
	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				// 将其他线程添加到消息添加到当前线程的处理缓冲中
				synchronized (this) {
					if(!respList.isEmpty()){
						processList.addAll(respList);
						respList.clear();
					}
				}
				
				Iterator<FsAsynMessage> iter = processList.iterator();
				while(iter.hasNext()){
					FsAsynMessage currentMessage = iter.next();
					// A callback's own failure is printed and the loop goes on with the next reply.
					try {
						currentMessage.processCallback();
					} catch (RuntimeException e) {
						System.err.println("asyn process resp thread:\n"+e);
					}
					iter.remove();
				}
	
				// The loop polls every 20 ms. An interrupt during the sleep leaves run through the
				// outer catch, so replies still queued are never delivered.
				Thread.sleep(20);
			}
		} catch(Exception e){
			System.err.println("asyn process resp thread:\n"+e);
		}
	}
	
	// 将自身线程回调函数信息以及其返回的数据插入到自身回调线程任务列表中
	public void insertResponse(FsCallBack callBackFun, String response){
		synchronized (this) {
			respList.add(new FsAsynMessage(callBackFun, response));
		}
	}
}
