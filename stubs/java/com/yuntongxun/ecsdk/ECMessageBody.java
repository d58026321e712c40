// Stand-in for the cloud communications SDK's message body base type (not served by any
// registry); written from this app's calls (ECMessage.setBody takes an ECTextMessageBody).
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
