package com.talvorix.videochat.activity.parent;

import android.view.MenuItem;

/**
 * Base of the screens with a Toolbar: its up button closes the screen.
 */
public abstract class BaseActivity extends BaseActivityWithoutToolbar {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
