package com.talvorix.videochat.listener;

/**
 * @ClassName: OnButtonClickListener
 * can define button click event listener in this Listener
 */
public interface OnButtonClickListener<T> {
	/**
	 * Receives the item tied to the clicked button, typed by T.
	 */
	public void onItemClick(T item);
}
