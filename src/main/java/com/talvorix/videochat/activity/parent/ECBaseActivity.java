package com.talvorix.videochat.activity.parent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvorix.videochat.Manifest;

/**
 * Base of the screens that listen to the SDK's broadcasts. Every receiver registered here also
 * hears the kick-off action, which closes the screen unless handleReceiver is overridden. Only
 * senders holding RECEIVE_MSG (this app) reach it.
 */
public abstract class ECBaseActivity extends BaseActivity {

    private InternalReceiver internalReceiver;

    protected final void registerReceiver(String[] actionArray) {
        if (actionArray != null) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.talvorix.videochat.Intent_ACTION_KICK_OFF");
            for (String action : actionArray) {
                intentfilter.addAction(action);
            }
            if (this.internalReceiver == null) {
                this.internalReceiver = new InternalReceiver();
            }
            registerReceiver(internalReceiver, intentfilter, Manifest.permission.RECEIVE_MSG, null);
        }
    }

    protected void handleReceiver(Context context, Intent intent) {
        if ("com.talvorix.videochat.Intent_ACTION_KICK_OFF".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (internalReceiver != null) {
            unregisterReceiver(internalReceiver);
        }
    }

    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            handleReceiver(context, intent);
        }
    }
}
