/*
 * Callback that receives a clicked View together with its item of type T.
 */
package com.talvorix.videochat.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item);
}
