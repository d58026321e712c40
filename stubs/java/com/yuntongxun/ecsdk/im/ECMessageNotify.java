// Stand-in for the cloud communications SDK's message notification (not served by any
// registry); written from this app's calls: only passed to OnChatReceiveListener, never read.
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
