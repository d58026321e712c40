// Stand-in for the cloud communications SDK's ECDevice entry point (not served by any
// registry); written from this app's calls (and SDKCoreHelper's). It keeps the context, the
// listeners, the managers and a connect state; callbacks arrive on the main thread. Login goes
// to the back-end stand-in's relay (RelayClient), and a session then polls it for its events: a
// second login of the same account elsewhere kicks this one off, and text messages sent to the
// account arrive (those kept while it was offline come right after login), and so do calls (see
// ECVoIPCallManager).
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
    private static RelayClient sRelay;
    private static String sSession;
    /** Counts logins, logouts and unInitial calls; a connection of an older count goes quiet. */
    private static int sAttempt;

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
                sRelay = new RelayClient(sContext);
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
        endSession();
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
     * Starts signing in through the relay. The outcome reaches the connect listener on the main
     * thread: CONNECT_SUCCESS with 200, or CONNECT_FAILED with the relay's code (INVALID_PARAMS
     * when not initialized or the parameters do not validate, CONNECT_FAILED when it cannot be
     * reached); later SOFTWARE_KICKED_OFF when the account signs in elsewhere.
     */
    public static void login(final ECInitParams params) {
        final int attempt;
        final RelayClient relay;
        synchronized (ECDevice.class) {
            if (!sInitialized || params == null || !params.validate()) {
                sConnectState = ECConnectState.CONNECT_FAILED;
                report(sAttempt, ECConnectState.CONNECT_FAILED, new ECError(SdkErrorCode.INVALID_PARAMS,
                        sInitialized ? "invalid login parameters" : "SDK not initialized"));
                return;
            }
            endSession();
            sLoginParams = params;
            sConnectState = ECConnectState.CONNECTING;
            attempt = sAttempt;
            relay = sRelay;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(relay, params, attempt);
            }
        }, "ECDevice-connect");
        t.setDaemon(true);
        t.start();
    }

    private static void connect(RelayClient relay, ECInitParams params, int attempt) {
        try {
            JSONObject r = relay.post("login", "account", params.userid, "appkey", params.appKey,
                    "token", params.token);
            if (r.getIntValue("code") != SdkErrorCode.REQUEST_SUCCESS) {
                report(attempt, ECConnectState.CONNECT_FAILED, new ECError(r.getIntValue("code"), r.getString("msg")));
                return;
            }
            String session = r.getString("session");
            synchronized (ECDevice.class) {
                if (attempt != sAttempt) {
                    return;
                }
                sSession = session;
            }
            report(attempt, ECConnectState.CONNECT_SUCCESS, new ECError(SdkErrorCode.REQUEST_SUCCESS, null));
            if (!r.getJSONArray("offline").isEmpty()) {
                deliverOffline(r.getJSONArray("offline"));
            }
            while (true) {
                r = relay.post("poll", "session", session);
                if (r.getIntValue("code") != SdkErrorCode.REQUEST_SUCCESS) {
                    report(attempt, ECConnectState.CONNECT_FAILED, new ECError(SdkErrorCode.CONNECT_FAILED, r.getString("msg")));
                    return;
                }
                for (Object o : r.getJSONArray("events")) {
                    JSONObject event = (JSONObject) o;
                    if ("kickoff".equals(event.getString("type"))) {
                        report(attempt, ECConnectState.CONNECT_FAILED,
                                new ECError(SdkErrorCode.SOFTWARE_KICKED_OFF, event.getString("text")));
                        return;
                    }
                    if (event.containsKey("callid")) {
                        call(event);
                    } else if ("message".equals(event.getString("type"))) {
                        final ECMessage msg = message(event);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                OnChatReceiveListener l = chatReceiveListener();
                                if (l != null) {
                                    l.OnReceivedMessage(msg);
                                }
                            }
                        });
                    }
                }
                synchronized (ECDevice.class) {
                    if (attempt != sAttempt) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            report(attempt, ECConnectState.CONNECT_FAILED, new ECError(SdkErrorCode.CONNECT_FAILED, String.valueOf(e.getMessage())));
        }
    }

    /**
     * Hands a call event to the call manager; an incoming call also opens the app's screen
     * through the pending intent, with the extras com.ccp.phone.callId and com.ccp.phone.caller.
     */
    private static void call(final JSONObject event) {
        final ECVoIPCallManager manager = getECVoIPCallManager();
        if (manager == null) {
            return;
        }
        manager.onRelayEvent(event);
        final PendingIntent incoming;
        final Context context;
        synchronized (ECDevice.class) {
            incoming = sPendingIntent;
            context = sContext;
        }
        if ("call".equals(event.getString("type")) && incoming != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    Intent extras = new Intent();
                    extras.putExtra("com.ccp.phone.callId", event.getString("callid"));
                    extras.putExtra("com.ccp.phone.caller", event.getString("from"));
                    try {
                        incoming.send(context, 0, extras);
                    } catch (PendingIntent.CanceledException e) {
                        manager.rejectCall(event.getString("callid"), SdkErrorCode.CONNECT_FAILED);
                    }
                }
            });
        }
    }

    /** Hands the messages kept while the account was offline to the chat listener, oldest first. */
    private static void deliverOffline(JSONArray events) {
        final List<ECMessage> msgs = new ArrayList<ECMessage>();
        for (Object o : events) {
            msgs.add(message((JSONObject) o));
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener l = chatReceiveListener();
                if (l == null) {
                    return;
                }
                l.onOfflineMessageCount(msgs.size());
                int max = l.onGetOfflineMessage();
                l.onReceiveOfflineMessage(max < 0 || max >= msgs.size() ? msgs : msgs.subList(msgs.size() - max, msgs.size()));
                l.onReceiveOfflineMessageCompletion();
            }
        });
    }

    /** A received text message from a relay event. */
    private static ECMessage message(JSONObject event) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId(event.getString("msgid"));
        msg.setForm(event.getString("from"));
        msg.setTo(event.getString("to"));
        msg.setMsgTime(event.getLongValue("time"));
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        msg.setBody(new ECTextMessageBody(event.getString("text")));
        msg.setUserData(event.getString("userdata"));
        return msg;
    }

    private static synchronized OnChatReceiveListener chatReceiveListener() {
        return sChatReceiveListener;
    }

    /** The relay and the current session (null when not signed in), for the chat manager. */
    static synchronized RelayClient relay() {
        return sRelay;
    }

    static synchronized String session() {
        return sSession;
    }

    /** Sets the state and tells the connect listener, unless a later login or logout came first. */
    private static void report(int attempt, final ECConnectState state, final ECError error) {
        synchronized (ECDevice.class) {
            if (attempt != sAttempt) {
                return;
            }
            sConnectState = state;
            if (state == ECConnectState.CONNECT_FAILED) {
                sSession = null;
                sAttempt++;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener l;
                synchronized (ECDevice.class) {
                    l = sConnectListener;
                }
                if (l != null) {
                    l.onConnectState(state, error);
                }
            }
        });
    }

    /** Ends the current session (the relay is told in the background). */
    private static synchronized void endSession() {
        sAttempt++;
        final String session = sSession;
        final RelayClient relay = sRelay;
        sSession = null;
        sConnectState = ECConnectState.CONNECT_FAILED;
        sLoginParams = null;
        if (session != null && relay != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        relay.post("logout", "session", session);
                    } catch (IOException e) {
                        // the relay drops it when it restarts
                    }
                }
            }, "ECDevice-logout");
            t.setDaemon(true);
            t.start();
        }
    }

    public static void logout(final OnLogoutListener listener) {
        endSession();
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
