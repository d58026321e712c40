/*
 * Robolectric tests of the account screens: where a launch without an account leads, how the login
 * form checks input, and sign-in, registration and password reset against the backend reached
 * through Backend. Network answers arrive asynchronously, so most steps poll a condition with
 * Backend.waitFor instead of idling the looper a fixed time; started and toast build those
 * conditions. Screens are built one at a time from the intents the previous screen started, and
 * results are handed back with receiveResult, following the real navigation order. Backend.signOut
 * runs after every test so one test's sign-in does not carry into the next.
 */
package com.talvorix.videochat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talvorix.videochat.Backend;
import com.talvorix.videochat.R;
import com.talvorix.videochat.StartApp;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.ECPreferenceSettings;
import com.talvorix.videochat.util.ECPreferences;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Joins into one string whatever StartApp.texts appends for the view tree under root; callers
     * only test whether a message is contained, never its position.
     */
    static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        StartApp.texts(root, sb);
        return sb.toString();
    }

    /** No saved account: the welcome screen, then the login screen. */
    @Test
    public void launchWithoutAccountOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app name on the welcome screen shows it was drawn before it moved on.
        assertTrue(screenText(main.getWindow().getDecorView()).contains("阿布视频通话"));
        // With no saved account the launch screen starts the login screen and finishes itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(screenText(login.getWindow().getDecorView()).contains("登录"));
    }

    /** The login form refuses each wrong input with its own message, before any request. */
    @Test
    public void loginChecksInput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case is phone, password, expected message: empty phone, a 5-digit phone, empty
        // password, then a 5-character password just under the 6 minimum.
        String[][] cases = {
                {"", "123456", "手机号不能为空"},
                {"12345", "123456", "请输入正确的手机号"},
                {"13800000000", "", "密码不能为空"},
                {"13800000000", "12345", "密码最少为6位最多为12位"},
        };
        // The same screen serves every case; setText overwrites both fields, so nothing from the
        // previous case remains.
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.et_phone)).setText(c[0]);
            ((EditText) login.findViewById(R.id.et_password)).setText(c[1]);
            login.findViewById(R.id.btn_login).performClick();
            // Gives the message 200 ms on the main looper to appear before the screen text is
            // searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(c[2], screenText(login.getWindow().getDecorView()).contains(c[2]));
            // No started activity means the rejected input went nowhere.
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        }
    }

    @After
    public void signOut() {
        Backend.signOut();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Builds a polling condition that is true once the next started intent targets the given
     * screen; peek rather than get leaves the intent queued for later checks.
     */
    private static Callable<Boolean> started(final Activity from, final Class<?> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && screen.getName().equals(next.getComponent().getClassName());
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing toast (null) into "null", so the comparison is
                // simply false instead of throwing.
                return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        };
    }

    /** A wrong password shows the server's message; the right one connects, saves the account and opens the main screen. */
    @Test
    public void loginSignsInAndSavesAccount() throws Exception {
        String phone = Backend.newPhone();
        ClientUser user = Backend.register(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "wrong12");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is reported in a toast, and no screen is started for it.
        Backend.waitFor("the server's message", toast("密码错误"));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());

        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor("the main screen", started(login, MainActivity.class));
        // After success three things must hold: the SDK is connected, the preference under
        // SETTINGS_REGIST_AUTO parses back through ClientUser.from to this phone, and the local
        // database holds the user under its UID.
        assertEquals(ECDevice.ECConnectState.CONNECT_SUCCESS, SDKCoreHelper.getConnectState());
        String saved = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_REGIST_AUTO.getId(), "");
        assertEquals(phone, new ClientUser().from(saved).getPHONE());
        assertEquals(phone, DBUtil.getInstance().searchUserById(user.getUID()).getPHONE());
    }

    /** Register from the login screen (a taken phone refused), then the login screen signs in with the new account. */
    @Test
    public void registerThenSignIn() throws Exception {
        String taken = Backend.newPhone();
        Backend.register(taken, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_regist).performClick();
        // Request code 110 belongs to registration; started is kept so its intent can be used when
        // the result is handed back.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, started.intent).setup().get();

        type(regist, R.id.et_phone, taken);
        // The commit menu item is the one submit action; each click moves the form a step, phone
        // to code to password.
        shadowOf(regist).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the taken phone refused", () -> screenText(regist.getWindow().getDecorView()).contains("该手机号已注册"));

        String phone = Backend.newPhone();
        type(regist, R.id.et_phone, phone);
        shadowOf(regist).clickMenuItem(R.id.menu_commit);
        // Both conditions are awaited: the backend holding a code for this phone and the code
        // field being shown, since both come asynchronously.
        Backend.waitFor("the auth code", () -> Backend.start().authCode(phone) != null
                && regist.findViewById(R.id.layout_auth).getVisibility() == View.VISIBLE);
        type(regist, R.id.et_auth, Backend.start().authCode(phone));
        shadowOf(regist).clickMenuItem(R.id.menu_commit);
        // Asserted without waiting, as the password field is expected right after the correct code
        // is committed.
        assertEquals(View.VISIBLE, regist.findViewById(R.id.layout_password).getVisibility());
        type(regist, R.id.et_password, "pass123");
        shadowOf(regist).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("registration", regist::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());

        // Feeds the registration result into the login screen's result handling, which signs in
        // the new account and opens the main screen.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
        Backend.waitFor("the main screen", started(login, MainActivity.class));
        assertEquals(phone, ClientUserManager.getClientUser().getPHONE());
    }

    /** Reset a password (a wrong code refused); the login screen then signs in with the new one. */
    @Test
    public void resetPasswordThenSignIn() throws Exception {
        String phone = Backend.newPhone();
        Backend.register(phone, "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rest_password).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Request code 120 belongs to password reset.
        assertEquals(120, started.requestCode);
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, started.intent).setup().get();

        type(reset, R.id.et_phone, phone);
        shadowOf(reset).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the auth code", () -> Backend.start().authCode(phone) != null
                && reset.findViewById(R.id.layout_auth).getVisibility() == View.VISIBLE);
        // A made-up code must be refused with a message before the real code is typed.
        type(reset, R.id.et_auth, "wrong");
        shadowOf(reset).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the wrong code refused", () -> screenText(reset.getWindow().getDecorView()).contains("验证码不正确"));
        type(reset, R.id.et_auth, Backend.start().authCode(phone));
        shadowOf(reset).clickMenuItem(R.id.menu_commit);
        type(reset, R.id.et_password, "newpass1");
        shadowOf(reset).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the new password", reset::isFinishing);

        // Hands over whatever result code reset set instead of assuming RESULT_OK.
        shadowOf(login).receiveResult(started.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        Backend.waitFor("the main screen", started(login, MainActivity.class));
        // The signed-in user's stored password must now be the new one.
        assertEquals("newpass1", ClientUserManager.getClientUser().getUSERPASSWORD());
    }
}
