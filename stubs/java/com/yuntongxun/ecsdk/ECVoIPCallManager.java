// Stand-in for the cloud communications SDK's VoIP call manager (not served by any registry);
// written from this app's calls. For now it keeps a table of calls: makeCall records one and
// returns its id; releasing or rejecting a known call ends it locally (ECCALL_RELEASED to the
// listener, on the main thread). There is no transport yet, so nothing rings anywhere.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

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

        public VoIPCall() {
        }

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

    private static final class CallRecord {
        final String callId;
        final CallType type;
        final String peer;
        ECCallState state;

        CallRecord(String callId, CallType type, String peer, ECCallState state) {
            this.callId = callId;
            this.type = type;
            this.peer = peer;
            this.state = state;
        }
    }

    private final Map<String, CallRecord> mCalls = new HashMap<String, CallRecord>();
    private OnVoIPListener mListener;

    ECVoIPCallManager() {
    }

    public synchronized void setOnVoIPCallListener(OnVoIPListener listener) {
        mListener = listener;
    }

    /** Records an outgoing call to number and returns its call id (null for an empty number). */
    public String makeCall(CallType callType, String number) {
        if (callType == null || number == null || number.length() == 0) {
            return null;
        }
        String callId = UUID.randomUUID().toString();
        synchronized (this) {
            mCalls.put(callId, new CallRecord(callId, callType, number, ECCallState.ECCALL_PROCEEDING));
        }
        return callId;
    }

    /** Marks a known call as answered locally. */
    public synchronized void acceptCall(String callId) {
        CallRecord call = callId == null ? null : mCalls.get(callId);
        if (call != null) {
            call.state = ECCallState.ECCALL_ANSWERED;
        }
    }

    /** Ends a known call; the listener gets ECCALL_RELEASED. */
    public void rejectCall(String callId, int reason) {
        end(callId);
    }

    /** Ends a known call; the listener gets ECCALL_RELEASED. */
    public void releaseCall(String callId) {
        end(callId);
    }

    private void end(final String callId) {
        synchronized (this) {
            if (callId == null || mCalls.remove(callId) == null) {
                return;
            }
        }
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                OnVoIPListener l;
                synchronized (ECVoIPCallManager.this) {
                    l = mListener;
                }
                if (l != null) {
                    l.onCallEvents(new VoIPCall(callId, ECCallState.ECCALL_RELEASED, 0));
                }
            }
        });
    }
}
