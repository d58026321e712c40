/*
 * Holds the friend-list reply as plain fields with getters and setters, and makes no checks on
 * them.
 */
package com.talvorix.videochat.pojo;

import java.util.List;

/**
 * Reply of friend/list: flag, msg and the friends.
 */
public class FriendObjects {

    /**
     * If a value is never set, flag is false and friendlist is null, so callers must check
     * friendlist before using it.
     */
    private boolean flag;
    private String msg;
    private List<ClientUser> friendlist;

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

    public List<ClientUser> getFriendlist() {
        return friendlist;
    }

    public void setFriendlist(List<ClientUser> friendlist) {
        this.friendlist = friendlist;
    }
}
