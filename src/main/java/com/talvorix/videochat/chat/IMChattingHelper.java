/*
 * Singleton that connects the chat SDK to the app's friend-request records. Sending a friend
 * request, an agreement or a removal produces a text message whose user data carries the
 * FriendRequest as JSON, and send results come back through ChatManagerListener to the registered
 * OnMessageReportCallback. Live, desk and offline messages all go through postReceiveMessage,
 * which parses that JSON back and updates the local friend and request tables through DBUtil
 * before pushing the message to the callback. During offline sync the helper keeps the server's
 * offline count and the last message, so that completion can show one notification and broadcast
 * INTENT_ACTION_SYNC_MESSAGE. destroy nulls the singleton, so the next getInstance builds a new
 * one with a fresh manager and listener.
 */
package com.talvorix.videochat.chat;

import android.content.Intent;
import android.util.Log;

import com.talvorix.videochat.Manifest;
import com.talvorix.videochat.activity.MainApplication;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.ECNotificationManager;
import com.talvorix.videochat.util.JsonUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.HashMap;
import java.util.List;

public class IMChattingHelper implements OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {

    /**
     * Read once when the instance is built; checkChatManager reads it again before each send, so a
     * manager the SDK provides later is picked up.
     */
    private ECChatManager mChatManager = SDKCoreHelper.getECChatManager();
    /**
     * One send listener is shared by every outgoing message and forwards each send result to
     * mOnMessageReportCallback.
     */
    private ChatManagerListener mListener = new ChatManagerListener();
    private static IMChattingHelper sInstance;

    private boolean isSyncOffline = false;

    /**
     * Set by the first non-empty offline batch; later batches are ignored until
     * onReceiveOfflineMessageCompletion resets it.
     */
    private boolean isFirstSync = false;

    private int mHistoryMsgCount = 0;
    /**
     * Holds the last message of the processed offline batch; completion uses it for the
     * notification and then clears it.
     */
    private ECMessage mOfflineMsg = null;

    private static HashMap<String, SyncMsgEntry> syncMessage = new HashMap<String, SyncMsgEntry>();
    public int mServicePersonVersion = 0;
    private OnMessageReportCallback mOnMessageReportCallback;

    /**
     * Broadcast when offline sync completes, with RECEIVE_MSG as the required receiver permission.
     */
    public static final String INTENT_ACTION_SYNC_MESSAGE = "com.talvorix.videochat_sync_message";

    /**
     * The three message-type values select both the text body on send and the database action on
     * receipt.
     */
    public static final String FRIENDREQUEST = "FRIENDREQUEST";

    public static final String FRIENDAGREE = "FRIENDAGREE";

    public static final  String REMOVEFRIEND = "REMOVEFRIEND";

    /**
     * retryCount starts at 1 and isRetryLimit is true from 3, so it reports the limit after two
     * calls to increase (1, 2, 3).
     */
    public class SyncMsgEntry {

        boolean showNotice = false;
        boolean thumbnail = false;

        private int retryCount = 1;

        ECMessage msg;

        public SyncMsgEntry(boolean showNotice, boolean thumbnail, ECMessage msg) {
            this.showNotice = showNotice;
            this.msg = msg;
            this.thumbnail = thumbnail;
        }

        public void increase() {
            retryCount ++;
        }

        public boolean isRetryLimit() {
            return retryCount >= 3;
        }

    }

    private IMChattingHelper() {}

              /**
               * Lazy creation without locking; after destroy sets sInstance to null, the next call
               * creates a new instance.
               */
              public static IMChattingHelper getInstance() {
                       if(sInstance == null) {
                                  sInstance = new IMChattingHelper();
                    }
                    return sInstance;
           }

    private void checkChatManager() {
        mChatManager = SDKCoreHelper.getECChatManager();
    }

    /**
     * Stored on the current instance only, so after destroy the new instance has no callback until
     * this is called again.
     */
    public static void setOnMessageReportCallback(OnMessageReportCallback mOnMessageReportCallback) {
        IMChattingHelper.getInstance().mOnMessageReportCallback = mOnMessageReportCallback;
    }

    /**
     * The request's message type must be non-null because it is compared with equals. The whole
     * request travels as JSON in the message's user data, and the receiver parses it in
     * postReceiveMessage.
     */
    public static void sendFriendRequest(String sendToVoipAccount,FriendRequest request) {
        IMChattingHelper.getInstance().checkChatManager();
        ECChatManager manager = IMChattingHelper.getInstance().mChatManager;
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        if(manager != null) {
            msg.setForm(ClientUserManager.getClientUser().getVOIPACCOUNT());
            msg.setMsgTime(System.currentTimeMillis());
            // Gives the JSON in the user data the same timestamp as the message.
            request.setAddtime(msg.getMsgTime() + "");
            msg.setTo(sendToVoipAccount);
            msg.setDirection(ECMessage.Direction.SEND);
            String messageBodyFroSend = "";
            // Each type gets a fixed body text; a type matching none of the three constants sends
            // an empty body.
            if(request.getMessageType().equals(FRIENDREQUEST)) {
                messageBodyFroSend = "请求加为好友";
            }
            if(request.getMessageType().equals(FRIENDAGREE)) {
                messageBodyFroSend = "同意了你的好友请求";
            }
            if(request.getMessageType().equals(REMOVEFRIEND)) {
                messageBodyFroSend = "已解除我们的好友关系";
            }
            ECTextMessageBody msgBody = new ECTextMessageBody(messageBodyFroSend);
            msg.setBody(msgBody);
            msg.setUserData(JsonUtils.toJson(request));
            // The outcome arrives later in ChatManagerListener.onSendMessageComplete.
            manager.sendMessage(msg, IMChattingHelper.getInstance().mListener);
        } else  {
            msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }
    }


    /**
     * Synchronized on the instance, so two deliveries never interleave their database updates.
     */
    private synchronized void postReceiveMessage(ECMessage msg) {
        if(msg != null) {
            // User data must hold FriendRequest JSON as written by sendFriendRequest; addtime is
            // then replaced with the local receive time.
            FriendRequest request = JsonUtils.fromJson(msg.getUserData(),FriendRequest.class);
            request.setAddtime( System.currentTimeMillis() + "");
            // Finds an existing request from the sender to the current user; it selects mode 1
            // (none stored) or 2 (already stored) for the insert, and whether a removal also
            // deletes the stored request.
            FriendRequest storedRequest = DBUtil.getInstance().searchFriendRequestById(ClientUserManager.getUserId(),request.getUserId());
            try {
                if(request.getMessageType().equals(REMOVEFRIEND)) {
                    DBUtil.getInstance().deleteFriend(ClientUserManager.getUserId(), request.getUserId());
                    if(storedRequest != null) {
                        DBUtil.getInstance().deleteOneRequests(storedRequest.getUserId(),ClientUserManager.getUserId());
                    }
                } else {
                    if(storedRequest == null) {
                        DBUtil.getInstance().insertAndUpdateListFriendRequest(request, ClientUserManager.getUserId(), 1);
                    } else {
                        DBUtil.getInstance().insertAndUpdateListFriendRequest(request, ClientUserManager.getUserId(), 2);
                    }
                    // On agreement the sender also becomes a local friend, built from the account,
                    // id, picture and name carried in the request.
                    if(request.getMessageType().equals(FRIENDAGREE)) {
                        ClientUser user_friend = new ClientUser();
                        user_friend.setVOIPACCOUNT(request.getVoipAccount());
                        user_friend.setUID(request.getUserId());
                        user_friend.setHEADPIC(request.getHeadPic());
                        user_friend.setUSERNAME(request.getUserName());
                        DBUtil.getInstance().insertFriendUser(user_friend, ClientUserManager.getClientUser().getUID());
                    }
                }

            } catch (Exception ex) {
                Log.d("rylynn","~~~~postReceiveMessage Exception = " + ex.toString());
            }
            if(mOnMessageReportCallback != null) {
                mOnMessageReportCallback.onPushMessage(msg);
            }
        }
    }

    public static boolean isSyncOffline() {
        return getInstance().isSyncOffline;
    }

    @Override
    public void OnReceivedMessage(ECMessage ecMessage) {
        postReceiveMessage(ecMessage);
    }

    @Override
    public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {
        // Both arguments are null here, so the callback must accept a null error and a null
        // message.
        if(mOnMessageReportCallback != null) {
            mOnMessageReportCallback.onMessageReport(null, null);
        }
    }

    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage ecGroupNoticeMessage) {

    }

    @Override
    public void onOfflineMessageCount(int count) {
        mHistoryMsgCount = count;
    }

    @Override
    public int onGetOfflineMessage() {
        return -1;
    }

    @Override
    public void onReceiveOfflineMessage(List<ECMessage> list) {
        // Only the first non-empty batch of a sync is processed; each message is handled in order,
        // and the last one is kept.
        if(list == null || list.isEmpty() || isFirstSync) {
            return ;
        }
        isFirstSync = true;
        for(ECMessage msg : list) {
            mOfflineMsg = msg;
            postReceiveMessage(msg);
        }
    }

    @Override
    public void onReceiveOfflineMessageCompletion() {
        // When no offline message was processed this returns early: no notification, no broadcast,
        // and the flags are left as they were.
        if(mOfflineMsg == null) {
            return;
        }
        if(mOfflineMsg != null) {
            ECMessage lastECMessage = mOfflineMsg;
            if(lastECMessage != null) {
                try{
                    // Example: a batch of 3 messages with a reported count of 3 shows one
                    // notification for the third message, then broadcasts.
                    if(mHistoryMsgCount > 0 && isFirstSync) {
                        showNotification(lastECMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Resetting isFirstSync lets the first batch of the next sync through.
        isSyncOffline = false;
        isFirstSync = false;

        MainApplication.getInstance().sendBroadcast(new Intent(INTENT_ACTION_SYNC_MESSAGE), Manifest.permission.RECEIVE_MSG);
        mOfflineMsg = null;
    }

    @Override
    public void onServicePersonVersion(int version) {
        mServicePersonVersion = version;
    }

    @Override
    public void onReceiveDeskMessage(ECMessage ecMessage) {
        // Desk messages take the same path as live ones.
        OnReceivedMessage(ecMessage);
    }

    @Override
    public void onSoftVersion(String version, int mode) {

    }

    @Override
    public void onDownloadMessageComplete(ECError ecError, ECMessage ecMessage) {

    }

    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {

    }


    private class ChatManagerListener implements ECChatManager.OnSendMessageListener {

        @Override
        public void onSendMessageComplete(ECError error, ECMessage message) {
            // A null message is dropped; otherwise the error, which may signal a failed send, is
            // passed on with the message.
            if(message == null) {
                return ;
            }
            if(mOnMessageReportCallback != null) {
                mOnMessageReportCallback.onMessageReport(error, message);
            }
        }

        @Override
        public void onProgress(String msgId, int totalByte, int progressByte) {

        }

    }

    public static void showNotification(ECMessage message) {
        // The existing notification is cancelled first, so only the newest one is on screen.
        ECNotificationManager.getInstance().forceCancelNotification();
        ECNotificationManager.getInstance().showCustomNewMessageNotification(message);
    }

    /**
     * Clears the shared map, drops the listener and manager, and nulls the singleton; a callback
     * set on this instance goes with it.
     */
    public void destroy() {

        if(syncMessage != null) {
            syncMessage.clear();
        }
        mListener = null;
        mChatManager = null;
        isFirstSync = false;
        sInstance = null;
    }

    public interface OnMessageReportCallback {
        void onMessageReport(ECError error, ECMessage message);
        void onPushMessage(ECMessage message);
    }
}
