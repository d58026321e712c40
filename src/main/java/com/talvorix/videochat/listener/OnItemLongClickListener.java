/*
 * Callback that receives only the position of a long-pressed item.
 */
package com.talvorix.videochat.listener;

public interface OnItemLongClickListener<T> {
    void onLongClick(int position);
}
