/*
 * Keeps a static reference to the running Application and starts Fresco before any screen loads
 * images through it.
 */
package com.talvorix.videochat.activity;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null. AudioManagerTools reads it in its
        // constructor, so it must not be built before this point.
        instance = this;
        Fresco.initialize(this);
    }
}
