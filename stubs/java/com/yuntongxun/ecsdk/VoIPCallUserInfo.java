// Stand-in for the cloud communications SDK's VoIPCallUserInfo (not served by any registry);
// written from this app's calls: a bean with the caller's nickname and number.
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {

    private String nickName;
    private String phoneNumber;

    public VoIPCallUserInfo() {
    }

    public VoIPCallUserInfo(String nickName, String phoneNumber) {
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
