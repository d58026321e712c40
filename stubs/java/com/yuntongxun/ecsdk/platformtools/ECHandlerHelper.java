// Stand-in for the cloud communications SDK's handler helper (not served by any registry);
// written from this app's calls. Static methods post to the main looper; an instance posts to a
// worker HandlerThread shared by all instances.
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Both handlers are made lazily under the class lock, and the worker thread is rebuilt once it has
 * died, but each instance keeps the handler it got at construction. A null runnable posts nothing
 * and gives false.
 */
public class ECHandlerHelper {

    private static Handler sUiHandler;
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerHandler;

    private final Handler mWorker;

    public ECHandlerHelper() {
        mWorker = workerHandler();
    }

    private static synchronized Handler uiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    private static synchronized Handler workerHandler() {
        if (sWorkerHandler == null || sWorkerThread == null || !sWorkerThread.isAlive()) {
            sWorkerThread = new HandlerThread("ECHandlerHelper-worker");
            sWorkerThread.setDaemon(true);
            sWorkerThread.start();
            sWorkerHandler = new Handler(sWorkerThread.getLooper());
        }
        return sWorkerHandler;
    }

    public static boolean postRunnOnUI(Runnable r) {
        if (r == null) {
            return false;
        }
        return uiHandler().post(r);
    }

    public static boolean postDelayedRunnOnUI(Runnable r, long delayMillis) {
        if (r == null) {
            return false;
        }
        return uiHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacksRunnOnUI(Runnable r) {
        if (r == null) {
            return;
        }
        uiHandler().removeCallbacks(r);
    }

    public boolean postRunnOnThead(Runnable r) {
        if (r == null) {
            return false;
        }
        return mWorker.post(r);
    }

    public boolean postDelayedRunnOnThead(Runnable r, long delayMillis) {
        if (r == null) {
            return false;
        }
        return mWorker.postDelayed(r, delayMillis);
    }
}
