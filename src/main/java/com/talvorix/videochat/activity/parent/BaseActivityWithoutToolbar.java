package com.talvorix.videochat.activity.parent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. A subclass annotated with {@link ActivityTransition} gets that animation
 * when it opens and when it closes.
 */
public abstract class BaseActivityWithoutToolbar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
    }

    @Override
    public void finish() {
        super.finish();
        applyTransition();
    }

    private void applyTransition() {
        ActivityTransition transition = getClass().getAnnotation(ActivityTransition.class);
        if (transition != null) {
            overridePendingTransition(transition.value(), transition.value());
        }
    }
}
