// Stand-in for the update checker's answer (com.umeng.update, not served by any registry);
// written from this app's calls: a bean the app only hands back to showUpdateDialog.
package com.umeng.update;

public class UpdateResponse {

    public boolean hasUpdate;

    public UpdateResponse() {
    }

    public UpdateResponse(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
