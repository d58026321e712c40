/*
 * Posts and clears status-bar notifications for incoming push messages and for an ongoing video
 * call. A lazily created singleton holds the application context. A static NotificationManager is
 * fetched on first use by checkNotification, which each posting or cancelling path calls before
 * touching it. Push messages carry JSON user data that is parsed into a FriendRequest, and its
 * message type chooses the text and the target activity. Each kind of notification reuses a fixed
 * id, so a newer one replaces the older one.
 */
package com.talvorix.videochat.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.FriendRequestActivity;
import com.talvorix.videochat.activity.MainActivity;
import com.talvorix.videochat.activity.MainApplication;
import com.talvorix.videochat.pojo.FriendRequest;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 本类完成Notification显示功能
 *
 */
public class ECNotificationManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static ECNotificationManager mInstance;
    /**
     * Stays null until checkNotification runs. Calling notify or cancel on it before that would
     * fail.
     */
    private static NotificationManager mNotificationManager;
    private Context mContext;

    /**
     * 呼叫中通知ID
     */
    public final static int CCP_NOTIFICATOIN_ID_CALLING = 1;

    /**
     * 推送内容通知
     */
    public final static int NOTIFY_ID_PUSHCONTENT = 0x23;

    /**
     * Always binds to the application context, so the singleton never holds on to an activity.
     */
    public static ECNotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new ECNotificationManager(MainApplication.getInstance());
        }
        return mInstance;
    }

    private ECNotificationManager(Context context) {
        this.mContext = context;
    }

    /**
     * 显示自定义内容推送消息通知
     */
    public final void showCustomNewMessageNotification(ECMessage msg) {

        // Any failure, such as null or malformed user data or a null message type, is printed and
        // swallowed, and no notification appears.
        try {
            getInstance().checkNotification();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    getInstance().mContext);
            Intent intent = new Intent(getInstance().mContext,
                    MainActivity.class);
            // If the type matches none of the known values, the text stays empty and the intent
            // still opens MainActivity.
            String content = "";
            FriendRequest friendRequest = JsonUtils
                    .fromJson(msg.getUserData(), FriendRequest.class);

            // The known types are compared as exact, case-sensitive strings. FRIENDREQUEST swaps
            // the target to FriendRequestActivity. The other two keep MainActivity and add type 0
            // as an extra.
            if (friendRequest.getMessageType().equals("FRIENDREQUEST")) {
                content = "有新的好友申请";
                intent = new Intent(getInstance().mContext,
                        FriendRequestActivity.class);
            } else if (friendRequest.getMessageType().equals("FRIENDAGREE")) {
                content = "同意了您的好友请求";
                intent.putExtra("type", 0);
            } else if (friendRequest.getMessageType()
                    .equals("REMOVEFRIEND")) {
                content = "已解除了我们的好友关系";
                intent.putExtra("type", 0);
            }

            // Request code 30 with FLAG_UPDATE_CURRENT means that a later message aimed at the
            // same activity updates the extras of the existing PendingIntent instead of creating a
            // new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getInstance().mContext, 30, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(
                    getInstance().mContext.getString(R.string.app_name))
                    .setContentText(content).setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true).setOngoing(false)
                    .setSmallIcon(R.mipmap.ic_launcher);
            // Every push message uses the same id, so only the latest one stays in the status bar.
            mNotificationManager.notify(NOTIFY_ID_PUSHCONTENT, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除通知栏
     */
    private void cancel() {
        // Takes the service from ClientUserManager's context, not from mContext, and clears the
        // notification with id 0.
        NotificationManager notificationManager = (NotificationManager) ClientUserManager
                .getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            notificationManager.cancel(0);
        }
    }

    /**
     * 清除通知栏
     */
    public final void forceCancelNotification() {
        // Clears id 0 and then the push content id. The calling notification with id 1 is left in
        // place.
        cancel();
        NotificationManager nm = (NotificationManager) ClientUserManager
                .getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID_PUSHCONTENT);
        }
    }

    public final void showKickoffNotification(Context context,
                                              String kickofftext) {
    }

    public static void showCallingNotification() {
        try {
            getInstance().checkNotification();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    getInstance().mContext);

            // Targets an activity by implicit action. NEW_TASK is set because the intent may start
            // from a non-activity context, and CLEAR_TOP returns to an existing call screen rather
            // than stacking a new one.
            Intent intent = new Intent(
                    "com.talvorix.videochat.intent.ACTION_VIDEO_CALL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses the app_name resource id as the request code, which keeps this PendingIntent
            // apart from the push one that uses 30.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getInstance().mContext, R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(
                    getInstance().mContext.getString(R.string.app_name))
                    .setContentText(
                            getInstance().mContext
                                    .getString(R.string.ec_voip_is_talking_tip))
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true).setTicker("正在通话中...")
                    .setOngoing(false).setSmallIcon(R.mipmap.ic_launcher);
            // The fixed calling id lets cancelCCPNotification with id 1 remove it later.
            mNotificationManager.notify(CCP_NOTIFICATOIN_ID_CALLING,
                    mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lazily fills the shared static manager from this instance's context.
     */
    private void checkNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Also works before anything was posted, because it initialises the manager first.
     */
    public static void cancelCCPNotification(int id) {
        getInstance().checkNotification();
        mNotificationManager.cancel(id);
    }
}
