/*
 * Declares two custom permission name strings as constants, nested in a permission holder class.
 */
package com.talvorix.videochat;

public final class Manifest {

	public static final class permission {
		public static final String INCOMING_CALL = "com.talvorix.videochat.permission.INCOMING_CALL";
		public static final String RECEIVE_MSG = "com.talvorix.videochat.permission.RECEIVE_MSG";
	}
}
