// Stand-in for the cloud communications SDK's chat receive listener (not served by any
// registry); written from this app's calls (the methods IMChattingHelper overrides).
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage msg);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onOfflineMessageCount(int count);

    /** How many offline messages to fetch (-1: all). */
    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage msg);

    void onSoftVersion(String version, int mode);
}
