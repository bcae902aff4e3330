/*
 * Runs posted Runnables one at a time, in posting order, on a single background HandlerThread
 * shared through a lazily created singleton. quit discards pending tasks, stops the thread and
 * clears the singleton, so the next getInstance starts a fresh thread.
 */
package cn.dradaria.nubiashop.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

public class WorkQueue {
    private static final String TAG = WorkQueue.class.getSimpleName();

    private static volatile WorkQueue sInstance;

    private HandlerThread mThread;
    private Handler mHandler;

    private WorkQueue() {
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public static WorkQueue getInstance() {
        if (sInstance == null) {
            synchronized (WorkQueue.class) {
                if (sInstance == null) {
                    sInstance = new WorkQueue();
                }
            }
        }

        return sInstance;
    }

    public synchronized void add(Runnable r) {
        WorkQueue q = this;
        // post returns false once this looper has quit, so the task moves to the current
        // singleton, creating one if needed.
        while (!q.mHandler.post(r)) {
            q = getInstance();
        }
    }

    @SuppressLint("NewApi")
    public synchronized void quit() {
        synchronized (WorkQueue.class) {
            mHandler.removeCallbacksAndMessages(null);
            mThread.quit();
            sInstance = null;
        }
    }
}
