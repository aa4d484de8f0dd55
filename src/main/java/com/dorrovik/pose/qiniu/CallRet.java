/*
 * Base upload callback: progress, init and pause hooks default to no-ops; subclasses implement
 * success and failure.
 */
package com.dorrovik.pose.qiniu;

public abstract class CallRet implements IOnProcess {

	@Override
	public void onProcess(long current, long total) {	
	}

	public void onInit(int size) {
	}
	
	public void onPause(Object curUri) {
	}

	public abstract void onSuccess(byte[] responseData);

	public abstract void onFailure(Exception error);
}
