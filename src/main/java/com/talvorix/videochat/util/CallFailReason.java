package com.talvorix.videochat.util;

/**
 * Texts for the reason codes of a failed call.
 */
public class CallFailReason {

    /** The callee is not online. */
    public static final int REASON_OFFLINE = 175404;

    /** The callee did not answer in time. */
    public static final int REASON_NO_ANSWER = 175408;

    /** The callee is busy or rejected the call (VoIPCallHelper.rejectCall sends this). */
    public static final int REASON_BUSY = 175486;

    public static String getCallFailReason(int reason) {
        switch (reason) {
            case REASON_OFFLINE:
                return "对方不在线";
            case REASON_NO_ANSWER:
                return "对方无人接听";
            case REASON_BUSY:
                return "对方正忙";
            default:
                return "呼叫失败";
        }
    }
}
