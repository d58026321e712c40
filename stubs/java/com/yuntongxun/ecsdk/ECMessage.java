// Stand-in for the cloud communications SDK's ECMessage (not served by any registry);
// written from this app's calls: a message that holds its fields (sender, receiver, time,
// direction, status, body, user data). Getters for the fields the app sets are kept for the
// SDK stand-in's own use.
package com.yuntongxun.ecsdk;

public class ECMessage {

    public enum Type {
        TXT
    }

    public enum Direction {
        SEND,
        RECEIVE
    }

    public enum MessageStatus {
        SENDING,
        SUCCESS,
        FAILED,
        RECEIVE
    }

    private final Type type;
    private String msgId;
    private String form;
    private String to;
    private long msgTime;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private ECMessageBody body;
    private String userData;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** Sender account (the name, with its typo, is the one the app calls). */
    public void setForm(String form) {
        this.form = form;
    }

    public String getForm() {
        return form;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getUserData() {
        return userData;
    }
}
