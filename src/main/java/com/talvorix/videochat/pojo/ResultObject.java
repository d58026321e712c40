package com.talvorix.videochat.pojo;

/**
 * Plain reply of the back end: flag and msg.
 */
public class ResultObject {

    private boolean flag;
    private String msg;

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
}
