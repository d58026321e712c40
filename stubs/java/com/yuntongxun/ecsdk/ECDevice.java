// Stand-in for the cloud communications SDK's ECDevice entry point (not served by any
// registry); written from this app's calls (and SDKCoreHelper's). It keeps the context, the
// listeners, the managers and a connect state; callbacks arrive on the main thread. There is no
// service to reach yet, so login ends in CONNECT_FAILED.
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

public final class ECDevice {

    public enum ECConnectState {
        CONNECTING,
        CONNECT_SUCCESS,
        CONNECT_FAILED
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    private static Context sContext;
    private static boolean sInitialized;
    private static ECConnectState sConnectState = ECConnectState.CONNECT_FAILED;
    private static OnECDeviceConnectListener sConnectListener;
    private static OnChatReceiveListener sChatReceiveListener;
    private static PendingIntent sPendingIntent;
    private static ECInitParams sLoginParams;
    private static PersonInfo sPersonInfo;
    private static int sPersonVersion;
    private static ECChatManager sChatManager;
    private static ECVoIPCallManager sCallManager;
    private static ECVoIPSetupManager sSetupManager;

    private ECDevice() {
    }

    public static void initial(Context context, final InitListener listener) {
        synchronized (ECDevice.class) {
            if (context == null) {
                final Exception e = new IllegalArgumentException("context is null");
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
                return;
            }
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (!sInitialized) {
                sChatManager = new ECChatManager();
                sCallManager = new ECVoIPCallManager();
                sSetupManager = new ECVoIPSetupManager(sContext);
                sConnectState = ECConnectState.CONNECT_FAILED;
                sInitialized = true;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized void unInitial() {
        sInitialized = false;
        sConnectState = ECConnectState.CONNECT_FAILED;
        sConnectListener = null;
        sChatReceiveListener = null;
        sPendingIntent = null;
        sLoginParams = null;
        sChatManager = null;
        sCallManager = null;
        sSetupManager = null;
    }

    public static synchronized void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
        sChatReceiveListener = listener;
    }

    /** The SDK opens the incoming-call screen with this intent. */
    public static synchronized void setPendingIntent(PendingIntent pendingIntent) {
        sPendingIntent = pendingIntent;
    }

    /**
     * Starts signing in. The outcome reaches the connect listener on the main thread: with no
     * service to reach yet it is CONNECT_FAILED (or the same with INVALID_PARAMS when not
     * initialized or the parameters do not validate).
     */
    public static void login(ECInitParams params) {
        final ECError error;
        synchronized (ECDevice.class) {
            if (!sInitialized || params == null || !params.validate()) {
                sConnectState = ECConnectState.CONNECT_FAILED;
                error = new ECError(SdkErrorCode.INVALID_PARAMS,
                        sInitialized ? "invalid login parameters" : "SDK not initialized");
            } else {
                sLoginParams = params;
                // No service to reach yet: the attempt fails at once.
                sConnectState = ECConnectState.CONNECT_FAILED;
                error = new ECError(SdkErrorCode.CONNECT_FAILED, "no service to connect to");
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener l;
                ECConnectState state;
                synchronized (ECDevice.class) {
                    l = sConnectListener;
                    state = sConnectState;
                }
                if (l != null) {
                    l.onConnectState(state, error);
                }
            }
        });
    }

    public static void logout(final OnLogoutListener listener) {
        synchronized (ECDevice.class) {
            sConnectState = ECConnectState.CONNECT_FAILED;
            sLoginParams = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    /** Keeps the nickname; answers success with a new version number on the main thread. */
    public static void setPersonInfo(PersonInfo personInfo, final OnSetPersonInfoListener listener) {
        final int version;
        synchronized (ECDevice.class) {
            sPersonInfo = personInfo;
            version = ++sPersonVersion;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSetPersonInfoComplete(new ECError(SdkErrorCode.REQUEST_SUCCESS, null), version);
                }
            }
        });
    }

    public static synchronized ECChatManager getECChatManager() {
        return sInitialized ? sChatManager : null;
    }

    public static synchronized ECVoIPCallManager getECVoIPCallManager() {
        return sInitialized ? sCallManager : null;
    }

    public static synchronized ECVoIPSetupManager getECVoIPSetupManager() {
        return sInitialized ? sSetupManager : null;
    }

    static void post(Runnable r) {
        ECHandlerHelper.postRunnOnUI(r);
    }
}
