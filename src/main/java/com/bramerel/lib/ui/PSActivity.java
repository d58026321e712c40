package com.bramerel.lib.ui;

import android.app.Activity;

/**
 * The photo picker screen.
 */
public class PSActivity extends Activity {
}
