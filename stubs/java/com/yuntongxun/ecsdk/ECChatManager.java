// Stand-in for the cloud communications SDK's chat manager (not served by any registry);
// written from this app's calls. A text message goes through the relay of the back-end stand-in
// to its "to" account (at once, or at that account's next login); the listener hears how the
// send went, on the main thread.
package com.yuntongxun.ecsdk;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.IOException;
import java.util.UUID;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    ECChatManager() {
    }

    /** Sends the message in the background; returns it, marked SENDING until the relay answers. */
    public ECMessage sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        if (message == null) {
            return null;
        }
        if (message.getMsgId() == null) {
            message.setMsgId(UUID.randomUUID().toString());
        }
        message.setDirection(ECMessage.Direction.SEND);
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        final RelayClient relay = ECDevice.relay();
        final String session = ECDevice.session();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ECError error;
                if (relay == null || session == null) {
                    error = new ECError(SdkErrorCode.CONNECT_FAILED, "not signed in");
                } else {
                    try {
                        String text = message.getBody() instanceof ECTextMessageBody
                                ? ((ECTextMessageBody) message.getBody()).getMessage() : "";
                        JSONObject r = relay.post("send", "session", session, "to", message.getTo(),
                                "msgid", message.getMsgId(), "time", String.valueOf(message.getMsgTime()),
                                "text", text, "userdata", message.getUserData());
                        error = new ECError(r.getIntValue("code"), r.getString("msg"));
                    } catch (IOException e) {
                        error = new ECError(SdkErrorCode.CONNECT_FAILED, String.valueOf(e.getMessage()));
                    }
                }
                message.setMsgStatus(error.errorCode == SdkErrorCode.REQUEST_SUCCESS
                        ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
                final ECError result = error;
                ECDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSendMessageComplete(result, message);
                        }
                    }
                });
            }
        }, "ECChatManager-send");
        t.setDaemon(true);
        t.start();
        return message;
    }
}
