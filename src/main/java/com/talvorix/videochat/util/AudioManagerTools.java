/*
 * Lazily builds one holder for the system AudioManager, taken from the application. The
 * synchronized getter ensures that concurrent first calls create a single instance.
 */
package com.talvorix.videochat.util;

import android.content.Context;
import android.media.AudioManager;

import com.talvorix.videochat.activity.MainApplication;

/**
 * Holds the system AudioManager of the application.
 */
public class AudioManagerTools {

    private static AudioManagerTools mInstance;

    private AudioManager mAudioManager;

    private AudioManagerTools() {
        // This relies on MainApplication.getInstance, so the first getInstance call must come
        // after MainApplication.onCreate. Before that the reference is null and this line throws
        // NullPointerException.
        mAudioManager = (AudioManager) MainApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioManagerTools getInstance() {
        if (mInstance == null) {
            mInstance = new AudioManagerTools();
        }
        return mInstance;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }
}
