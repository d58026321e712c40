/*
 * Shows short messages from any thread by posting to the main looper. It reuses one Toast so that
 * a new message replaces the visible text instead of queuing another toast. A Snackbar helper is
 * also offered for a given layout.
 */
package com.talvorix.videochat.util;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.talvorix.videochat.activity.MainApplication;

/**
 * 吐出提示
 */
public class ToastUtil {

	/**
	 * Bound to the main looper, so posted toasts run on the UI thread even when called from a
	 * background thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared across calls, and guarded by synObj whenever it is read or written.
	 */
	private static Toast toast = null;
	private static Object synObj = new Object();

	public static void showMessage(String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(int msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final CharSequence msg, final int len) {
		// A null or empty text returns before anything is posted. The resource-id overload makes
		// no such check.
		if (null == msg || msg.equals("")) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(MainApplication.getInstance().getApplicationContext(), msg, len);
					}
					toast.show();
				}
			}
		});
	}

	/**
	 * Here msg is a string resource id, resolved by Toast.
	 */
	public static void showMessage(final int msg, final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(MainApplication.getInstance().getApplicationContext(), msg, len);
					}
					toast.show();
				}
			}
		});
	}

	public static void showSnackbar(View rootLayout, String content) {
		Snackbar snackbar = Snackbar.make(rootLayout, content, Snackbar.LENGTH_SHORT);
		snackbar.show();
	}

}
