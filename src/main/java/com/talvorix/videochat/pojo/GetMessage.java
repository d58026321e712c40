/*
 * Plain holder for a response with flag, authcode, sequenceNo, msg and useable, each with a getter
 * and setter.
 */
package com.talvorix.videochat.pojo;

public class GetMessage {

	/**
	 * flag and useable are boxed Booleans that stay null until set, so unboxing them without a
	 * check can throw NullPointerException.
	 */
	private Boolean flag;

	private String authcode;

	private String sequenceNo;

	private String msg;

	private Boolean useable;

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public String getAuthcode() {
		return authcode;
	}

	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}

	public String getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Boolean getUseable() {
		return useable;
	}

	public void setUseable(Boolean useable) {
		this.useable = useable;
	}

}
