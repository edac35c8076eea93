/*
 * Process-wide queue of pending requests shared by the receiver and the master thread. doGet and
 * doPost both append to the queue and start a ThreadPoolMaster when none is running; the master
 * removes requests from the front, so they are dispatched in arrival order.
 */
package com.altator.http;

import java.util.ArrayList;

public class URLConnector {
	private ArrayList<Object> localStack;
	private int maxConcurent;
	private int runThreadCount;
	private boolean poolRuns;

	private static URLConnector urlConn = null;
	
	protected URLConnector(){
		localStack = new ArrayList<Object>();		
		runThreadCount	= 0;
		poolRuns = false;
		// At most four requests are dispatched at once.
		maxConcurent = 4;
	}
	
	public static URLConnector getInstance(){
		if( urlConn==null ){
			urlConn = new URLConnector();
		}
		return urlConn;
	}	
	
	public synchronized int getRunThreadCount(){		
		return runThreadCount;	
	}	
	
	/**
	 * The count is capped at the queue length here and floored at zero in removeRunThread; for
	 * example, with two queued requests a third increment leaves it at 2.
	 */
	public synchronized void addRunThread(){		
		runThreadCount++;		
		if( runThreadCount > localStack.size() )
			runThreadCount = localStack.size();
	}
	
	public synchronized void removeRunThread(){		
		runThreadCount--;
		if( runThreadCount < 0 )
			runThreadCount = 0;
	}
	
	public synchronized int getStackSize(){		
		return localStack.size();			
	}
	
	public synchronized Object getStack( int index ){		
			return localStack.get( index );			
	}
	
	public synchronized void addStack( ThreadPoolObject to ){		
		localStack.add( to );
	}
	
	public synchronized void removeStack( int index ){		
		localStack.remove( index );
	}
	
	
	public void runThreadPool(){		
		poolRuns = true;
	}
	
	public synchronized void stopThreadPool(){		
		poolRuns = false;
	}
	
	public synchronized boolean isThreadPoolRun(){		
		return poolRuns;
	}
	
	public int getMaxConcurent(){
		return maxConcurent;
	}	
	
	public void doGet( ThreadPoolObject to ){		
		addStack( to );
		if( !isThreadPoolRun() ){
			new ThreadPoolMaster();
		}
	}	
	
	public void doPost( ThreadPoolObject to ){		
		addStack( to );
		if( !isThreadPoolRun() ){
			new ThreadPoolMaster();
		}
	}
	
}
