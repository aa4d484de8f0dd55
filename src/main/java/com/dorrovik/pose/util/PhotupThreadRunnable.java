/*
 * A Runnable base that lowers the thread it runs on to background priority and then calls the
 * subclass's runImpl.
 */
package com.dorrovik.pose.util;

public abstract class PhotupThreadRunnable implements Runnable {

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        runImpl();
    }

    /**
     * Long-running runImpl code can check this and stop early when its thread is interrupted.
     */
    protected boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    public abstract void runImpl();
}
