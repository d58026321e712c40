// Stand-in for the cloud communications SDK's VoIP call manager (not served by any registry);
// written from this app's calls. Calls go through the back-end stand-in's relay: makeCall rings
// the callee's session (whose ECDevice opens the app's incoming-call screen), and each side gets
// PROCEEDING / ALERTING / ANSWERED / RELEASED / FAILED(reason) on the main thread as the other
// acts; the relay's codes are the reasons (CallFailReason names them). Once a call is answered,
// onVideoRatioChanged gives the remote video's size (the video itself is a renderer: none).
package com.yuntongxun.ecsdk;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ECVoIPCallManager {

    public enum CallType {
        VIDEO
    }

    public enum ECCallState {
        ECCALL_PROCEEDING,
        ECCALL_ALERTING,
        ECCALL_ANSWERED,
        ECCALL_FAILED,
        ECCALL_RELEASED
    }

    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        /** Failure reason, read with ECCALL_FAILED. */
        public int reason;

        public VoIPCall(String callId, ECCallState callState, int reason) {
            this.callId = callId;
            this.callState = callState;
            this.reason = reason;
        }
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);

        void onSwitchCallMediaTypeRequest(String callId, CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, CallType callType);

        void onDtmfReceived(String callId, char dtmf);

        void onVideoRatioChanged(VideoRatio videoRatio);
    }

    public interface OnMakeCallBackListener {
        void onMakeCallback(ECError error, String callId, String called);
    }

    /** The size of the remote video once a call is answered. */
    private static final VideoRatio REMOTE_VIDEO = new VideoRatio(640, 480);

    /** The calls in progress: call id → the other side's account. */
    private final Map<String, String> mCalls = new HashMap<String, String>();
    private OnVoIPListener mListener;
    private OnMakeCallBackListener mMakeCallBackListener;

    ECVoIPCallManager() {
    }

    public synchronized void setOnVoIPCallListener(OnVoIPListener listener) {
        mListener = listener;
    }

    public synchronized void setOnMakeCallBackListener(OnMakeCallBackListener listener) {
        mMakeCallBackListener = listener;
    }

    /**
     * Rings the account and returns the call id (null for an empty number). PROCEEDING comes at
     * once; then ALERTING when the callee's app rings, or FAILED with the relay's reason (not
     * online, busy); the make-call listener gets the relay's answer.
     */
    public String makeCall(CallType callType, final String number) {
        if (callType == null || number == null || number.length() == 0) {
            return null;
        }
        final String callId = UUID.randomUUID().toString();
        synchronized (this) {
            mCalls.put(callId, number);
        }
        tell(callId, ECCallState.ECCALL_PROCEEDING, 0);
        background(new Runnable() {
            @Override
            public void run() {
                final int code = request("call", callId, "to", number);
                ECDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        OnMakeCallBackListener l;
                        synchronized (ECVoIPCallManager.this) {
                            l = mMakeCallBackListener;
                        }
                        if (l != null) {
                            l.onMakeCallback(new ECError(code, null), callId, number);
                        }
                    }
                });
                if (code == SdkErrorCode.REQUEST_SUCCESS) {
                    tell(callId, ECCallState.ECCALL_ALERTING, 0);
                } else if (end(callId)) {
                    tell(callId, ECCallState.ECCALL_FAILED, code);
                }
            }
        });
        return callId;
    }

    /** Answers a ringing incoming call: ANSWERED, or RELEASED when the caller gave up first. */
    public void acceptCall(final String callId) {
        if (!known(callId)) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                if (request("answer", callId) == SdkErrorCode.REQUEST_SUCCESS) {
                    answered(callId);
                } else if (end(callId)) {
                    tell(callId, ECCallState.ECCALL_RELEASED, 0);
                }
            }
        });
    }

    /** Refuses an incoming call; the caller fails with the reason, this side gets RELEASED. */
    public void rejectCall(String callId, int reason) {
        hangUp(callId, "reject", "reason", String.valueOf(reason));
    }

    /** Ends a call; both sides get RELEASED. */
    public void releaseCall(String callId) {
        hangUp(callId, "hangup");
    }

    private void hangUp(final String callId, final String route, final String... extra) {
        if (!end(callId)) {
            return;
        }
        tell(callId, ECCallState.ECCALL_RELEASED, 0);
        background(new Runnable() {
            @Override
            public void run() {
                request(route, callId, extra);
            }
        });
    }

    /** A call event from the relay for this account (ECDevice's poll hands them on). */
    void onRelayEvent(JSONObject event) {
        String callId = event.getString("callid");
        String type = event.getString("type");
        if ("call".equals(type)) {
            synchronized (this) {
                mCalls.put(callId, event.getString("from"));
            }
        } else if ("answered".equals(type) && known(callId)) {
            answered(callId);
        } else if ("failed".equals(type) && end(callId)) {
            tell(callId, ECCallState.ECCALL_FAILED, event.getIntValue("reason"));
        } else if ("released".equals(type) && end(callId)) {
            tell(callId, ECCallState.ECCALL_RELEASED, 0);
        }
    }

    private void answered(String callId) {
        tell(callId, ECCallState.ECCALL_ANSWERED, 0);
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                OnVoIPListener l = listener();
                if (l != null) {
                    l.onVideoRatioChanged(REMOTE_VIDEO);
                }
            }
        });
    }

    private synchronized boolean known(String callId) {
        return callId != null && mCalls.containsKey(callId);
    }

    /** Forgets the call; false when it was not in progress. */
    private synchronized boolean end(String callId) {
        return callId != null && mCalls.remove(callId) != null;
    }

    private synchronized OnVoIPListener listener() {
        return mListener;
    }

    /** Asks the relay for this session; its code, or CONNECT_FAILED when it cannot be reached. */
    private static int request(String route, String callId, String... extra) {
        RelayClient relay = ECDevice.relay();
        String session = ECDevice.session();
        if (relay == null || session == null) {
            return SdkErrorCode.CONNECT_FAILED;
        }
        String[] form = new String[4 + extra.length];
        form[0] = "session";
        form[1] = session;
        form[2] = "callid";
        form[3] = callId;
        System.arraycopy(extra, 0, form, 4, extra.length);
        try {
            return relay.post(route, form).getIntValue("code");
        } catch (IOException e) {
            return SdkErrorCode.CONNECT_FAILED;
        }
    }

    private void tell(final String callId, final ECCallState state, final int reason) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                OnVoIPListener l = listener();
                if (l != null) {
                    l.onCallEvents(new VoIPCall(callId, state, reason));
                }
            }
        });
    }

    private static void background(Runnable r) {
        Thread t = new Thread(r, "ECVoIPCallManager");
        t.setDaemon(true);
        t.start();
    }
}
