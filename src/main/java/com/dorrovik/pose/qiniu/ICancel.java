/*
 * Cancels an operation; the flag allows interrupting one already running.
 */
package com.dorrovik.pose.qiniu;

public interface ICancel {
	boolean cancel(boolean mayInterruptIfRunning);	
}
