package com.talvorix.videochat.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talvorix.videochat.R;
import com.talvorix.videochat.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        StartApp.texts(root, sb);
        return sb.toString();
    }

    /** J1: no saved account: the welcome screen, then the login screen. */
    @Test
    public void launchWithoutAccountOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screenText(main.getWindow().getDecorView()).contains("阿布视频通话"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(screenText(login.getWindow().getDecorView()).contains("登录"));
    }

    /** J2: the login form refuses each wrong input with its own message, before any request. */
    @Test
    public void loginChecksInput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] cases = {
                {"", "123456", "手机号不能为空"},
                {"12345", "123456", "请输入正确的手机号"},
                {"13800000000", "", "密码不能为空"},
                {"13800000000", "12345", "密码最少为6位最多为12位"},
        };
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.et_phone)).setText(c[0]);
            ((EditText) login.findViewById(R.id.et_password)).setText(c[1]);
            login.findViewById(R.id.btn_login).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(c[2], screenText(login.getWindow().getDecorView()).contains(c[2]));
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        }
    }
}
