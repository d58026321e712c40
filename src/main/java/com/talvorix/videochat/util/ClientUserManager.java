package com.talvorix.videochat.util;

import android.content.Context;
import android.content.Intent;

import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.MainApplication;
import com.talvorix.videochat.activity.VideoCallActivity;
import com.talvorix.videochat.chat.VoIPCallHelper;
import com.talvorix.videochat.pojo.ClientUser;

/**
 * The signed-in user and the start of outgoing calls.
 */
public class ClientUserManager {

    private static ClientUser mClientUser;

    public static ClientUser getClientUser() {
        return mClientUser;
    }

    public static void setClientUser(ClientUser user) {
        mClientUser = user;
    }

    /** UID of the signed-in user. */
    public static int getUserId() {
        return mClientUser.getUID();
    }

    public static Context getContext() {
        return MainApplication.getInstance();
    }

    /**
     * Opens VideoCallActivity for an outgoing video call to the VoIP account;
     * without a network only a toast is shown.
     * @param nickName the name of the callee
     * @param contactId the VoIP account of the callee
     */
    public static void callVoIPAction(Context ctx, String nickName, String contactId) {
        if (!NetUtil.isConnecting(ctx)) {
            ToastUtil.showMessage(R.string.error_network_tips);
            return;
        }
        Intent intent = new Intent(ctx, VideoCallActivity.class);
        intent.putExtra(VoIPCallHelper.EXTRA_OUTGOING_CALL, true);
        intent.putExtra(VoIPCallHelper.EXTRA_CALL_NAME, nickName);
        intent.putExtra(VoIPCallHelper.EXTRA_CALL_NUMBER, contactId);
        ctx.startActivity(intent);
    }
}
