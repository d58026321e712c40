/*
 * Immutable event carrying one int type, fixed at construction.
 */
package com.talvorix.videochat.pojo;

public class NotifyEvent {
	public final int type;

	public NotifyEvent(int type){
		this.type = type;
	}
}
