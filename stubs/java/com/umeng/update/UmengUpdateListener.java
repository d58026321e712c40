// Stand-in for the update checker's listener (com.umeng.update, not served by any registry);
// written from this app's calls. updateStatus: 0 update, 1 no update, 2 no Wi-Fi, 3 time out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
