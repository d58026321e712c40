// Stand-in for the update checker's agent (com.umeng.update, not served by any registry);
// written from this app's calls. It always answers "no update": update/forceUpdate post
// onUpdateReturned(1, an empty response) to the listener set at the time the post runs, on the
// main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    /** Status passed to the listener: no update. */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;
    private static String sChannel;
    private static Handler sMainHandler;

    private UmengUpdateAgent() {
    }

    public static synchronized void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static synchronized void setChannel(String channel) {
        sChannel = channel;
    }

    public static void update(Context context) {
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /** Only reached with an update on offer, which this stand-in never reports: shows nothing. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    private static void answerNoUpdate() {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener l;
                synchronized (UmengUpdateAgent.class) {
                    l = sListener;
                }
                if (l != null) {
                    l.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
                }
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
