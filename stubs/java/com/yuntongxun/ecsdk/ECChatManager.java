// Stand-in for the cloud communications SDK's chat manager (not served by any registry);
// written from this app's calls. For now it only records what it is asked to send: there is no
// transport yet.
package com.yuntongxun.ecsdk;

import java.util.ArrayList;
import java.util.List;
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

    private final List<ECMessage> mSent = new ArrayList<ECMessage>();

    ECChatManager() {
    }

    /** Records the message as being sent; returns it. */
    public ECMessage sendMessage(ECMessage message, OnSendMessageListener listener) {
        if (message == null) {
            return null;
        }
        if (message.getMsgId() == null) {
            message.setMsgId(UUID.randomUUID().toString());
        }
        message.setDirection(ECMessage.Direction.SEND);
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        synchronized (mSent) {
            mSent.add(message);
        }
        return message;
    }
}
