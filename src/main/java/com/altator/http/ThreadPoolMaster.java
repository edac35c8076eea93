/*
 * Background dispatcher that drains URLConnector's queue, starting a ThreadPoolSlave for the
 * oldest request while fewer than the maximum are running, then marks the pool stopped once the
 * queue is empty.
 */
package com.altator.http;

public class ThreadPoolMaster extends Thread  {
	private URLConnector conn;
	
	public ThreadPoolMaster(){
		super();
		conn = URLConnector.getInstance();
		// Marked running before start, so doGet calls arriving now do not spawn a second master.
		conn.runThreadPool();
		this.start();
	}

	private void pleaseWait( int mili ){
		try {
			Thread.sleep(mili);
		} catch (InterruptedException e) {
			// interruption just ends the wait early
		}
	}
	
	@Override
	public void run() {
		while( conn.getStackSize()>0 ){
			if( conn.getRunThreadCount()<conn.getMaxConcurent() ){
				ThreadPoolObject to = (ThreadPoolObject)conn.getStack(0);
				new ThreadPoolSlave(to);				
				conn.removeStack(0);
				pleaseWait(100);
			}else{
				pleaseWait(500);
			}
		}
		conn.stopThreadPool();
	}
}
