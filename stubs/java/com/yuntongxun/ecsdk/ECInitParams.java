// Stand-in for the cloud communications SDK's login parameters (not served by any registry);
// written from this app's calls (SDKCoreHelper): user id, app key, token, auth type, mode.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

    public enum LoginAuthType {
        NORMAL_AUTH
    }

    public enum LoginMode {
        FORCE_LOGIN
    }

    String userid;
    String appKey;
    String token;
    private LoginAuthType authType;
    private LoginMode mode;

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    /** True when user id, app key, token, auth type and mode are all given. */
    public boolean validate() {
        return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token)
                && authType != null && mode != null;
    }

}
