/*
 * Base activity that can keep the screen awake with the keyguard off, steps the music volume
 * itself on volume keys, and finishes on a kick-off broadcast. onCreate runs onActivityInit, which
 * caches the audio manager and the music stream maximum, and then abstracrRegist, which registers
 * InternalReceiver. initProwerManager must run before enterIncallMode, or no wake lock is
 * acquired. releaseWakeLock undoes both steps. InternalReceiver passes each broadcast that has an
 * action to handleReceiver, which subclasses may override, and onDestroy unregisters the receiver.
 */
package com.talvorix.videochat.activity.parent;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.talvorix.videochat.Manifest;
import com.talvorix.videochat.util.AudioManagerTools;

@ActivityTransition(0)
public abstract class ECVoIPBaseActivity extends BaseActivityWithoutToolbar {

	/**
	 * Created on the first registration and reused after that, so the single unregister call in
	 * onDestroy removes it.
	 */
	private InternalReceiver internalReceiver;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private KeyguardManager mKeyguardManager = null;
    private AudioManager mAudioManager;
    /**
     * Cached once in onActivityInit. Each volume step is a seventh of it.
     */
    private int mMusicMaxVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overrides of onActivityInit run here, inside super.onCreate, before any code that a
		// subclass's onCreate places after its super call.
		onActivityInit();
		abstracrRegist();

	}

	protected void enterIncallMode() {
		if ((mWakeLock != null) && (!mWakeLock.isHeld())) {
			// The lock is not reference-counted, so one release frees it however many times it was
			// acquired.
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();
		}

		// Fetched here as well, so the keyguard part works even when initProwerManager was never
		// called.
		if (mKeyguardManager == null) {
			mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		}
		mKeyguardLock = this.mKeyguardManager
				.newKeyguardLock("");
		// The keyguard stays disabled until releaseWakeLock calls reenableKeyguard on the stored
		// lock.
		mKeyguardLock.disableKeyguard();
	}

	protected void initProwerManager() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and SCREEN_DIM
		// keeps it at least dim. The tag ends with the runtime subclass name, because getClass is
		// resolved on the object even when called through super.
		mWakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "CALL_ACTIVITY"
						+ "#" + super.getClass().getName());

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}

	/**
	 * The keyguard is re-enabled whether or not the wake lock is held. Any exception, including
	 * from a wake lock that was never created, is swallowed.
	 */
	protected void releaseWakeLock() {
		try {
			if (mKeyguardLock != null) {
				mKeyguardLock.reenableKeyguard();
				mKeyguardLock = null;
			}
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		} catch (Exception ee) {

		}

	}

	/**
	 * A null array registers nothing. The kick-off action is always added, so every receiver
	 * registered here also finishes the activity on it. Only senders holding RECEIVE_MSG (this
	 * app) reach it.
	 */
	protected final void registerReceiver(String[] actionArray) {

		if (actionArray != null) {
			IntentFilter intentfilter = new IntentFilter();

			intentfilter
					.addAction("com.talvorix.videochat.Intent_ACTION_KICK_OFF");

			for (String action : actionArray) {
				intentfilter.addAction(action);
			}
			if (this.internalReceiver == null) {
				this.internalReceiver = new InternalReceiver();
			}
			registerReceiver(internalReceiver, intentfilter, Manifest.permission.RECEIVE_MSG, null);
		}
	}

	protected void onActivityInit() {
        mAudioManager = AudioManagerTools.getInstance().getAudioManager();
        mMusicMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Subclasses that override this should call super, or the activity no longer finishes on
	 * kick-off.
	 */
	protected void handleReceiver(Context context, Intent intent) {
		if (intent != null) {
			if ("com.talvorix.videochat.Intent_ACTION_KICK_OFF".equals(intent
					.getAction())) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and does nothing, so back never closes the activity.
        // Repeats from holding the key fall through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {			return true;
		}
		// Volume keys step the music stream by a seventh of its range
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mAudioManager != null) {
                int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // At or above the maximum, the key is still consumed and the volume does not
                // change.
                if (current >= mMusicMaxVolume) {
                    return true;
                }
                // The step is integer division: a maximum of 15 gives 15 / 7 = 2, and any maximum
                // below 7 gives 0, which is raised to 1.
                int expect = mMusicMaxVolume / 7;

                if (expect == 0) {
                    expect = 1;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + expect, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mAudioManager != null) {
                int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int expect = mMusicMaxVolume / 7;

                if (expect == 0) {
                    expect = 1;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - expect, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            }
        }

        // Other keys return false without reaching super.onKeyDown.
        return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver was never registered or is null. That
		// exception is swallowed here.
		try {
            unregisterReceiver(this.internalReceiver);
        }catch(Exception e) {
        }
	}

	public void abstracrRegist() {
		registerReceiver(new String[] { "com.talvorix.videochat.Intent_ACTION_KICK_OFF" });
	}

	/**
	 * BaseActivity Broadcast
	 */
	private class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (intent.getAction() == null)) {
				return;
			}
			handleReceiver(context, intent);
		}
	}

}
