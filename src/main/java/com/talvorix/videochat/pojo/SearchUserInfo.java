/*
 * Wraps a user-search response: a flag, a message and a nested UserInfo with friend status,
 * picture links, name, account and id. Boolean fields are boxed and stay null when unset.
 */
package com.talvorix.videochat.pojo;

public class SearchUserInfo {
	private Boolean flag;

	private UserInfo userinfo;

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private String msg;

	/**
	 * UserInfo is an inner, non-static class, so creating one needs an enclosing SearchUserInfo
	 * instance; its fields are public and also have accessors.
	 */
	public class UserInfo {
		/**
		 * Because the field is boxed it is null when absent, and unboxing it without a check
		 * throws NullPointerException.
		 */
		public Boolean ISFRIEND;

		public Boolean getISFRIEND() {
			return ISFRIEND;
		}

		public void setISFRIEND(Boolean iSFRIEND) {
			ISFRIEND = iSFRIEND;
		}

		public String getHEADPIC() {
			return HEADPIC;
		}

		public void setHEADPIC(String hEADPIC) {
			HEADPIC = hEADPIC;
		}

		public String getHEADPICTHUMB() {
			return HEADPICTHUMB;
		}

		public void setHEADPICTHUMB(String hEADPICTHUMB) {
			HEADPICTHUMB = hEADPICTHUMB;
		}

		public String getUSERNAME() {
			return USERNAME;
		}

		public void setUSERNAME(String uSERNAME) {
			USERNAME = uSERNAME;
		}

		public String getVOIPACCOUNT() {
			return VOIPACCOUNT;
		}

		public void setVOIPACCOUNT(String vOIPACCOUNT) {
			VOIPACCOUNT = vOIPACCOUNT;
		}

		public int getUID() {
			return UID;
		}

		public void setUID(int uID) {
			UID = uID;
		}

		public String HEADPIC;
		public String HEADPICTHUMB;
		public String USERNAME;
		public String VOIPACCOUNT;
		public int UID;

	}
}
