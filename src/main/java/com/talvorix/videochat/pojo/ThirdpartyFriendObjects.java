/*
 * Wraps a flag, a message and a list of ClientUser.
 */
package com.talvorix.videochat.pojo;

import java.util.ArrayList;
import java.util.List;

public class ThirdpartyFriendObjects {

	private boolean flag;
	private String msg;
	/**
	 * The list starts empty, so the getter is non-null unless the setter stores null; the getter
	 * returns this same list, so changes made through it affect this object.
	 */
	private List<ClientUser> thirdpartyfriendlist = new ArrayList<ClientUser>();

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public List<ClientUser> getThirdpartyfriendlist() {
		return thirdpartyfriendlist;
	}

	public void setThirdpartyfriendlist(List<ClientUser> thirdpartyfriendlist) {
		this.thirdpartyfriendlist = thirdpartyfriendlist;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
