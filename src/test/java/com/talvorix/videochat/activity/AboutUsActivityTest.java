/*
 * Robolectric test of the About-us screen: for each entry it clicks the view, builds the page from
 * the intent that click started, and checks the toolbar title and that the body equals the raw
 * resource read through Util.readTxtFile.
 */
package com.talvorix.videochat.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.talvorix.videochat.R;
import com.talvorix.videochat.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /** Each entry of About us opens its text under its title. */
    @Test
    public void entriesOpenTheirTexts() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Each row holds the clicked view id, the expected page title and the raw resource whose
        // text the page must show.
        Object[][] entries = {
                {R.id.tv_privacy, "隐私政策", R.raw.privacy},
                {R.id.tv_protocol, "用户协议", R.raw.protocol},
                {R.id.tv_contact_us, "联系我们", R.raw.address},
        };
        for (Object[] e : entries) {
            // Lets queued main-thread work run and moves the looper clock on by a second before
            // each click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            about.findViewById((Integer) e[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each round sees only what
            // its own click started.
            Intent next = shadowOf(about).getNextStartedActivity();
            CopyrightActivity page = Robolectric.buildActivity(CopyrightActivity.class, next).setup().get();
            assertEquals(e[1], ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
            String text = ((TextView) page.findViewById(R.id.tv_content)).getText().toString();
            // Checked apart from the equality so that an empty resource shown as an empty view
            // cannot pass.
            assertTrue(text.length() > 0);
            assertEquals(Util.readTxtFile(page, (Integer) e[2]), text);
        }
    }
}
