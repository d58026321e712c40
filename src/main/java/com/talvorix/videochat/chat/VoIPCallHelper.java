/*
 * Singleton wrapper around the SDK's VoIP call and setup managers for video calls. Each static
 * action first calls initCall, which fetches both managers again, registers this helper's event
 * and make-call listeners, and pushes the current user's name and VoIP account as caller info. The
 * action then returns quietly if the manager it needs is null. Call-state events from the SDK
 * arrive in SubVoIPCallback, which forwards them to a single OnCallEventNotifyListener and tracks
 * whether a call is answered for isHoldingCall. The listener is cleared after a call is released,
 * so setOnCallEventNotifyListener must be called again for each call.
 */
package com.talvorix.videochat.chat;

import android.util.Log;

import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.util.CallFailReason;
import com.talvorix.videochat.util.ClientUserManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

public class VoIPCallHelper implements ECVoIPCallManager.OnMakeCallBackListener {

    public static final String EXTRA_OUTGOING_CALL = "com.talvorix.videochat.VoIP_OUTGOING_CALL";

    public static final String EXTRA_CALL_NAME = "com.talvorix.videochat.VoIP_CALL_NAME";

    public static final String EXTRA_CALL_NUMBER = "com.talvorix.videochat.VoIP_CALL_NUMBER";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static VoIPCallHelper ourInstance = new VoIPCallHelper();

    /**
     * Cleared here whenever a call is answered or released.
     */
    public static boolean mHandlerVideoCall = false;

    private ECVoIPCallManager mCallInterface  ;

    private ECVoIPSetupManager mCallSetInterface ;

    /**
     * Last call object reported by the SDK; on failure its reason is forwarded.
     */
    private ECVoIPCallManager.VoIPCall mCallEntry;

    private OnCallEventNotifyListener mOnCallEventNotifyListener;

    /**
     * True only while the most recent call event is ANSWERED; any later event sets it back to
     * false.
     */
    private boolean isCalling = false;

    public static VoIPCallHelper getInstance() {
        return ourInstance;
    }

    /**
     * Field initializers run before this body even though mUserInfo is declared below, so
     * mUserInfo is already set here.
     */
    private VoIPCallHelper() {
        ClientUser clientUser = ClientUserManager.getClientUser();
        if (clientUser != null) {
            mUserInfo.setNickName(clientUser.getUSERNAME());
            mUserInfo.setPhoneNumber(clientUser.getVOIPACCOUNT());
        }
    }

    protected VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();

    /**
     * Returns null when no call manager is available; otherwise returns the id the SDK assigns to
     * the new video call. mUserInfo is applied again right before dialing.
     */
    public static String makeCall(String number) {

        initCall();

        String callId = null;

        if(null == VoIPCallHelper.getInstance().mCallInterface) {
            return  callId;
        }
        if(null != VoIPCallHelper.getInstance().mCallSetInterface) {
            VoIPCallHelper.getInstance().mCallSetInterface.setVoIPCallUserInfo(VoIPCallHelper.getInstance().mUserInfo);
        }

        callId = VoIPCallHelper.getInstance().mCallInterface.makeCall(ECVoIPCallManager.CallType.VIDEO, number);

        return callId;
    }

    /**
     * Turns mute and loudspeaker off; does nothing without a setup manager.
     */
    public static void releaseMuteAndHandFree() {

        initCall();

        if(null == getInstance().mCallSetInterface) {
            return;
        }

        getInstance().mCallSetInterface.setMute(false);
        getInstance().mCallSetInterface.enableLoudSpeaker(false);
    }

    public static void releaseCall(String callId) {

        initCall();

        if(null == getInstance().mCallInterface) {
            return;
        }

        getInstance().mCallInterface.releaseCall(callId);
    }

    public static void acceptCall(String callId) {

        initCall();

        if(null == VoIPCallHelper.getInstance().mCallInterface) {
            return;
        }
        VoIPCallHelper.getInstance().mCallInterface.acceptCall(callId);
    }


    /**
     * Always rejects with the busy reason, whatever the cause.
     */
    public static void rejectCall(String callId) {

        initCall();

        if(null == VoIPCallHelper.getInstance().mCallInterface) {
            return;
        }
        VoIPCallHelper.getInstance().mCallInterface.rejectCall(callId, CallFailReason.REASON_BUSY);

    }

    /**
     * Can run repeatedly: each run replaces the managers and listeners with the current ones.
     * mUserInfo is replaced only when both a setup manager and a client user exist.
     */
    public static void initCall() {
        if(ourInstance == null) {
            return;
        }
        ourInstance.mCallInterface = SDKCoreHelper.getVoIPCallManager();
        ourInstance.mCallSetInterface = SDKCoreHelper.getVoIPSetManager();

        if(ourInstance.mCallInterface != null) {
            ourInstance.mCallInterface.setOnVoIPCallListener(getInstance().mVoIPCallback);
            ourInstance.mCallInterface.setOnMakeCallBackListener(ourInstance);
        }
        if(ourInstance.mCallSetInterface != null) {
            ClientUser clientUser = ClientUserManager.getClientUser();
            if (clientUser != null) {
                VoIPCallUserInfo info = new VoIPCallUserInfo(
                        (clientUser.getUSERNAME()),clientUser.getVOIPACCOUNT());
                ourInstance.mCallSetInterface.setVoIPCallUserInfo(info);
                getInstance().mUserInfo = info;
            }
        }

    }

    public interface  OnCallEventNotifyListener {

        void onMakeCallback(ECError error, String callId, String caller);
        void onCallAlerting(String callId);
        void onCallProceeding(String callId);
        void onCallAnswered(String callId);
        void onVideoRatioChanged(VideoRatio videoRatio);
        void onCallReleased(String callId);
        void onMakeCallFailed(String callId, int reason);
    }

    /**
     * Calls initCall after storing the listener, so the SDK listeners are registered even before
     * any call action.
     */
    public static void setOnCallEventNotifyListener(OnCallEventNotifyListener onCallEventNotifyListener) {
        getInstance().mOnCallEventNotifyListener = onCallEventNotifyListener;
        initCall();
    }
    private SubVoIPCallback mVoIPCallback = new SubVoIPCallback();

    private class SubVoIPCallback implements ECVoIPCallManager.OnVoIPListener {

        @Override
        public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {

            // With no listener set, events are dropped entirely, and mCallEntry and isCalling stay
            // unchanged.
            if(voipCall == null || null == mOnCallEventNotifyListener) {
                return ;
            }

            mCallEntry = voipCall;
            String callId = mCallEntry.callId;
            switch (voipCall.callState) {
                case ECCALL_PROCEEDING:
                    mOnCallEventNotifyListener.onCallProceeding(callId);
                    break;
                case ECCALL_ALERTING:
                    mOnCallEventNotifyListener.onCallAlerting(callId);
                    break;
                case ECCALL_ANSWERED:
                    mHandlerVideoCall = false;
                    mOnCallEventNotifyListener.onCallAnswered(callId);
                    break;
                case ECCALL_RELEASED:
                    mHandlerVideoCall = false;
                    mOnCallEventNotifyListener.onCallReleased(callId);
                    // After a release the listener is dropped, so later events are ignored until a
                    // new one is set.
                    VoIPCallHelper.getInstance().mOnCallEventNotifyListener = null;
                    break;
                case ECCALL_FAILED:
                    mOnCallEventNotifyListener.onMakeCallFailed(callId,mCallEntry.reason);
                    break;
                default:
                    Log.d("rylynn", "handle call event error , callState " + voipCall.callState);
                    break;
            }

            isCalling = (voipCall.callState == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED) ? true: false;

        }

        @Override
        public void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType callType) {

        }

        @Override
        public void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType callType) {

        }

        @Override
        public void onDtmfReceived(String callId, char dtmf) {

        }

        @Override
        public void onVideoRatioChanged(VideoRatio videoRatio) {

            // Forwarded only when a listener is set; otherwise the ratio change is ignored.
            if(null != mOnCallEventNotifyListener) {
                mOnCallEventNotifyListener.onVideoRatioChanged(videoRatio);
            }
        }
    }


    /**
     * Forwards the SDK's make-call result when a listener is set.
     */
    @Override
    public void onMakeCallback(final ECError error, final String caller, String called) {
        if(mOnCallEventNotifyListener != null) {
            mOnCallEventNotifyListener.onMakeCallback(error, caller, called);
        }
    }

    /**
     * Reflects only the last event that reached SubVoIPCallback with a listener set.
     */
    public static boolean isHoldingCall() {
        return getInstance().isCalling;
    }
}
