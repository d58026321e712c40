/*
 * Holds the login and user-info reply as plain fields with getters and setters, and makes no
 * checks on them.
 */
package com.talvorix.videochat.pojo;

/**
 * Reply of loginuser and showuserinfo: flag, msg and the user.
 */
public class LoginObjects {

    /**
     * If a value is never set, flag is false and userinfo is null, so callers must check userinfo
     * before using it.
     */
    private boolean flag;
    private String msg;
    private ClientUser userinfo;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ClientUser getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(ClientUser userinfo) {
        this.userinfo = userinfo;
    }
}
