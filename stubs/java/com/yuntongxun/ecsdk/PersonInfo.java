// Stand-in for the cloud communications SDK's PersonInfo (not served by any registry);
// written from this app's calls: a bean holding the nickname.
package com.yuntongxun.ecsdk;

public class PersonInfo {

    private String nickName;

    public PersonInfo() {
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
