/*
 * Receives upload progress as bytes done out of a total.
 */
package com.dorrovik.pose.qiniu;

public interface IOnProcess {
	void onProcess(long current, long total);
}
