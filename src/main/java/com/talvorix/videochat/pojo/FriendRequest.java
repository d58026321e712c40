/*
 * Plain holder for one friend request entry: type, picture link, message type, user id, name,
 * finendid, add time and account, each with a getter and setter and no checks.
 */
package com.talvorix.videochat.pojo;

public class FriendRequest {

	private int abType;
	private String headPic;
	private String messageType;
	private int userId;
	private String userName;
	private int finendid;
	/**
	 * addtime is held as text here, whereas Call keeps its addtime as a long; nothing here parses
	 * it.
	 */
	private String addtime;
	private String voipAccount;

	public int getAbType() {
		return abType;
	}

	public void setAbType(int abType) {
		this.abType = abType;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public int getFinendid() {
		return finendid;
	}

	public void setFinendid(int finendid) {
		this.finendid = finendid;
	}
	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
