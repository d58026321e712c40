/*
 * Drives the SDK sign-in and reports on the connection. init stores the application context and
 * marks the state CONNECTING. It then starts ECDevice, whose callback is onInitialized, or calls
 * onInitialized directly if the SDK is already up. onInitialized builds the login parameters from
 * the current ClientUser, registers the connect listener, the chat listener and the incoming-call
 * PendingIntent, and then logs in. Later changes arrive in onConnectState, which updates mConnect
 * and mKickOff; the static getters read those two fields.
 */
package com.talvorix.videochat.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvorix.videochat.Manifest;
import com.talvorix.videochat.activity.VideoCallActivity;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.util.ClientUserManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.SdkErrorCode;

/**
 * Starts the SDK, signs the current user in, and tells the screens how the connection goes:
 * the broadcast Intent_Action_SDK_CONNECT with extra "error" (200 when connected), and
 * Intent_ACTION_KICK_OFF with "kickoffText" when the account signs in elsewhere.
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener,
        ECDevice.OnLogoutListener {

    public static final String ACTION_SDK_CONNECT = "com.talvorix.videochat.Intent_Action_SDK_CONNECT";
    public static final String ACTION_KICK_OFF = "com.talvorix.videochat.Intent_ACTION_KICK_OFF";

    private static SDKCoreHelper sInstance;
    private Context mContext;
    /**
     * Starts as CONNECT_FAILED, so getConnectState reports failure before the first init.
     */
    private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
    private boolean mKickOff = false;

    private SDKCoreHelper() {
    }

    /**
     * Lazy and unsynchronized: the first call from any static method creates the single instance.
     */
    private static SDKCoreHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SDKCoreHelper();
        }
        return sInstance;
    }

    public static void init(Context context) {
        SDKCoreHelper helper = getInstance();
        // The application context is kept, so the long-lived singleton holds no Activity.
        helper.mContext = context.getApplicationContext();
        // Each init clears an earlier kick-off, so isKickOff stays false until the SDK reports one
        // again.
        helper.mKickOff = false;
        helper.mConnect = ECDevice.ECConnectState.CONNECTING;
        if (!ECDevice.isInitialized()) {
            ECDevice.initial(helper.mContext, helper);
        } else {
            helper.onInitialized();
        }
    }

    @Override
    public void onInitialized() {
        ClientUser user = ClientUserManager.getClientUser();
        ECInitParams params = ECInitParams.createParams();
        params.setUserid(user.getVOIPACCOUNT());
        params.setAppKey(user.getAPPKEY());
        params.setToken(user.getAPPTOKEN());
        params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
        params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
        // Invalid parameters send error -1 on the connect broadcast, the same code onError sends,
        // so receivers cannot tell the two cases apart by code.
        if (!params.validate()) {
            mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
            sendConnectBroadcast(-1);
            return;
        }
        // The listeners are set before login, so the first state change reaches onConnectState.
        ECDevice.setOnDeviceConnectListener(this);
        ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
        // The SDK opens the call screen with this intent when a call comes in.
        Intent intent = new Intent(mContext, VideoCallActivity.class);
        intent.setAction("com.talvorix.videochat.intent.ACTION_VIDEO_CALL");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one PendingIntent.
        // FLAG_MUTABLE lets the SDK add extras when it fires it.
        ECDevice.setPendingIntent(PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        ECDevice.login(params);
    }

    @Override
    public void onError(Exception exception) {
        mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
        // The SDK is uninitialised after the error, so the next init calls ECDevice.initial again
        // instead of going straight to onInitialized.
        ECDevice.unInitial();
        sendConnectBroadcast(-1);
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect(ECError error) {
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        mConnect = state;
        // A kick-off is a failed state with SOFTWARE_KICKED_OFF. ACTION_KICK_OFF is sent first,
        // then the connect broadcast still goes out with the same code.
        if (state == ECDevice.ECConnectState.CONNECT_FAILED
                && error.errorCode == SdkErrorCode.SOFTWARE_KICKED_OFF) {
            mKickOff = true;
            Intent intent = new Intent(ACTION_KICK_OFF);
            intent.putExtra("kickoffText", error.errorMsg);
            mContext.sendBroadcast(intent, Manifest.permission.RECEIVE_MSG);
        }
        sendConnectBroadcast(error.errorCode);
    }

    private void sendConnectBroadcast(int error) {
        Intent intent = new Intent(ACTION_SDK_CONNECT);
        intent.putExtra("error", error);
        // Both broadcasts require RECEIVE_MSG, the permission ECBaseActivity registers its
        // receivers with.
        mContext.sendBroadcast(intent, Manifest.permission.RECEIVE_MSG);
    }

    public static ECDevice.ECConnectState getConnectState() {
        return getInstance().mConnect;
    }

    public static boolean isKickOff() {
        return getInstance().mKickOff;
    }

    /**
     * Signs the user out of the SDK; the connection state is failed from then on.
     */
    public static void logout(boolean isNotice) {
        // The state is set before logging out, so getConnectState already reports failure while
        // the logout is under way.
        getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
        if (ECDevice.isInitialized()) {
            // If ECDevice is not initialised, nothing is called and onLogout does not fire.
            ECDevice.logout(getInstance());
        }
    }

    @Override
    public void onLogout() {
        // Tears down the chat helper that onInitialized registered as the chat receive listener.
        IMChattingHelper.getInstance().destroy();
    }

    public static ECChatManager getECChatManager() {
        return ECDevice.getECChatManager();
    }

    public static ECVoIPCallManager getVoIPCallManager() {
        return ECDevice.getECVoIPCallManager();
    }

    public static ECVoIPSetupManager getVoIPSetManager() {
        return ECDevice.getECVoIPSetupManager();
    }
}
