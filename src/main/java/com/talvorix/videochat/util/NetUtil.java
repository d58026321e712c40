/*
 * Asks the system ConnectivityManager whether the active network is connected;
 * ClientUserManager.callVoIPAction checks it before starting a call.
 */
package com.talvorix.videochat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetUtil {

    /** Whether a network is connected. */
    public static boolean isConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Without an active network, info is null and the result is false.
        return info != null && info.isConnected();
    }
}
