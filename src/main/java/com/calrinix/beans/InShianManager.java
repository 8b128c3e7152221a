/*
 * Process-wide lazy singleton that holds the current VDCSession for any caller to set or read.
 */
package com.calrinix.beans;

public class InShianManager {
	
	private VDCSession vdcSession;
	
	private volatile static InShianManager mInstance;
	
	private InShianManager(){
		
	}
	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads.
	 */
	public static InShianManager getInstance(){
		if (mInstance == null){
			synchronized (InShianManager.class) {
				if (mInstance == null){
					mInstance = new InShianManager();
				}
			}
		}
		return mInstance;
	}
	
	public void setVDCSession(VDCSession session){
		this.vdcSession = session;
	}
	public VDCSession getVDCSession(){
		return this.vdcSession;
	}
	/**
	 * Drops the singleton, so the next getInstance builds a new one with a null session;
	 * references to the old instance keep the old session.
	 */
	public void clear(){
		mInstance = null;
	}
}
