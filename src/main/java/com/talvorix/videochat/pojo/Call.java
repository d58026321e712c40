/*
 * Plain holder for one call record: add time, call sign, duration, friend and user ids, status,
 * name, thumbnail and account, each with a getter and setter and no checks. Numbers are 0 and
 * strings null until set.
 */
package com.talvorix.videochat.pojo;

public class Call {
	/**
	 * addtime and duration are longs whose units are set by whoever fills them; nothing here
	 * converts them.
	 */
	private long addtime;
	private int callsign;
	private long duration;
	private int friendid;
	private String HEADPICTHUMB;
	private int status;
	private int uid;
	private String USERNAME;
	private String VOIPACCOUNT;

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	 

	public int getCallsign() {
		return callsign;
	}

	public void setCallsign(int callsign) {
		this.callsign = callsign;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getFriendid() {
		return friendid;
	}

	/**
	 * The value is stored into friendid even though the parameter is named frienduid.
	 */
	public void setFriendid(int frienduid) {
		this.friendid = frienduid;
	}

	public String getHEADPICTHUMB() {
		return HEADPICTHUMB;
	}

	public void setHEADPICTHUMB(String hEADPICTHUMB) {
		this.HEADPICTHUMB = hEADPICTHUMB;
	}

	 

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		this.USERNAME = uSERNAME;
	}

	public String getVOIPACCOUNT() {
		return VOIPACCOUNT;
	}

	public void setVOIPACCOUNT(String vOIPACCOUNT) {
		this.VOIPACCOUNT = vOIPACCOUNT;
	}

}
