/*
 * Exercises MainActivity and the screens reached from its settings tab against the backend, each
 * test starting from an account registered and saved through Backend.startSignedIn. Screens are
 * opened by clicking a settings row, taking the intent the main screen started for a result, and
 * building that activity with Robolectric. On-screen text is checked with Backend.screenText,
 * whose output, as the assertions show, holds lines such as "tv_name: value". Server-side effects
 * are read back with Backend.post, asynchronous work is awaited with Backend.waitFor and
 * main-looper idling, and Backend.signOut runs after each test.
 */
package com.talvorix.videochat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bramerel.lib.core.PSManager;
import com.bramerel.lib.ui.PSActivity;
import com.talvorix.videochat.Backend;
import com.talvorix.videochat.Manifest;
import com.talvorix.videochat.R;
import com.talvorix.videochat.StartApp;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.fragment.SettingsFragment;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.util.ECPreferenceSettings;
import com.talvorix.videochat.util.ECPreferences;
import com.yuntongxun.ecsdk.ECDevice;

import com.talvorix.videochat.util.ClientUserManager;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.talvorix.videochat.Backend.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with a saved account: auto-login, settings tab, profile, feedback, updates, logout, kick-off. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Files in this folder are deleted after each test; it holds the avatar picture written by
     * editProfile.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClientUser user;
    private MainActivity main;

    @After
    public void signOut() {
        Backend.signOut();
    }

    /** Registers an account, saves it as a sign-in does, and starts the app: welcome, then the main screen, connected. */
    private void startSignedIn() throws Exception {
        user = Backend.register(Backend.newPhone(), "secret1");
        main = Backend.startSignedIn(user).get();
    }

    private View settings() {
        return settingsFragment().getView();
    }

    /**
     * Scans every fragment the main screen's manager holds and fails the test when none is a
     * SettingsFragment.
     */
    private SettingsFragment settingsFragment() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                return (SettingsFragment) f;
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** How many times the main screen's headset receiver is registered. */
    private static long headsetRegistrations() {
        // The receiver is a private static field, shared by all MainActivity instances;
        // registrations are counted by identity against that same object.
        Object receiver = ReflectionHelpers.getStaticField(MainActivity.class, "mHeadSetReceiver");
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver == receiver).count();
    }

    private <T extends Activity> T open(int settingsRow, Class<T> screen) {
        settings().findViewById(settingsRow).performClick();
        // Settings rows start their screens for a result, so the intent is taken from the
        // for-result queue of the main screen.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Advances the paused main looper, running tasks due within the given time.
     */
    private static void pause(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * With a saved account, the main screen with its three tabs; the settings tab shows the user;
     * once connected it checks for updates; its headset receiver is registered once and released at the end.
     */
    @Test
    public void launchWithSavedAccountShowsMainScreen() throws Exception {
        // Clears the update listener first, so the assertSame below shows the main screen
        // installed itself during this test.
        UmengUpdateAgent.setUpdateListener(null);
        user = Backend.register(Backend.newPhone(), "secret1");
        ActivityController<MainActivity> controller = Backend.startSignedIn(user);
        main = controller.get();
        String text = screenText(main.getWindow().getDecorView());
        // The window must show the titles of all three tabs.
        assertTrue(text, text.contains("最近通话") && text.contains("联系人") && text.contains("设置"));
        String tab = screenText(settings());
        // The settings tab shows the user's name, the placeholder for a missing signature, and the
        // version text.
        assertTrue(tab, tab.contains("tv_name: " + user.getUSERNAME()) && tab.contains("暂无签名") && tab.contains("v1.0"));
        assertSame(main, ReflectionHelpers.getStaticField(UmengUpdateAgent.class, "sListener"));

        // Two pause and resume cycles still leave one registration, so resuming does not register
        // the receiver again.
        controller.pause().resume().pause().resume();
        assertEquals(1, headsetRegistrations());
        // Destroying the screen unregisters the receiver.
        controller.pause().stop().destroy();
        assertEquals(0, headsetRegistrations());
    }

    /** A refresh of the settings tab that answers, or fails, after the main screen closed is dropped. */
    @Test
    public void settingsRefreshAfterScreenClosed() throws Exception {
        user = Backend.register(Backend.newPhone(), "secret1");
        // Two rounds, the second with the server stopped; each round fetches user info and
        // destroys the screen before the answer arrives.
        for (boolean serverUp : new boolean[]{true, false}) {
            ActivityController<MainActivity> controller = Backend.startSignedIn(user);
            main = controller.get();
            if (!serverUp) {
                Backend.stop();
            }
            settingsFragment().getUserInfo();
            controller.pause().stop().destroy();
            // Real-time sleep for the background request, then looper idling to run any callback
            // it posted; the round passes if nothing throws.
            Thread.sleep(1000);
            pause(100);
        }
    }

    /** Auto-login refused once the password changed elsewhere; otherwise logout ends the session and clears the account. */
    @Test
    public void autoLoginAndLogout() throws Exception {
        startSignedIn();
        // Logout asks for confirmation; confirmed, it opens the login screen, stores an empty
        // string as the saved account and leaves the SDK uninitialized.
        settings().findViewById(R.id.tv_logout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(dialog.getWindow().getDecorView()).contains("您确定要退出此账号吗？"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_REGIST_AUTO.getId(), null));
        assertFalse(ECDevice.isInitialized());

        // Saves the account again as a sign-in would, then changes the password on the server with
        // a fresh auth code, so the saved password is stale.
        ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, user.toString(), true);
        String code = Backend.post("videochat/user/sendauthcode", "phone", user.getPHONE(), "msgtype", "1").getString("authcode");
        Backend.post("videochat/user/editpassword", "phone", user.getPHONE(), "password", "changed1", "authcode", code);
        // A new main screen auto-logs in with the stale password; the server's refusal is shown as
        // a toast and the login screen is started.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor("the server's message", () -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Intent toLogin = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // the SDK, signed in with the unchanged VoIP account, reports its connect after the refusal
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Backend.waitFor("the SDK connected", () -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        // A connect broadcast sent under the RECEIVE_MSG permission must not close the login
        // screen by itself.
        login.sendBroadcast(new Intent(SDKCoreHelper.ACTION_SDK_CONNECT).putExtra("error", 200), Manifest.permission.RECEIVE_MSG);
        pause(100);
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.et_phone)).setText(user.getPHONE());
        ((EditText) login.findViewById(R.id.et_password)).setText("changed1");
        // Signing in with the new password opens the main screen; peek waits without consuming,
        // get then takes the intent.
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The same account signing in from another app kicks this one off with a dialog. */
    @Test
    public void signInElsewhereKicksOff() throws Exception {
        startSignedIn();
        // Logging the same account in to the relay from elsewhere must bring up the kick-off
        // dialog and leave the SDK flagged as kicked off with a failed connection.
        Backend.relayLogin(user);
        Backend.waitFor("the kick-off dialog", () -> ShadowDialog.getLatestDialog() != null
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("异地登陆"));
        assertTrue(SDKCoreHelper.isKickOff());
        assertEquals(ECDevice.ECConnectState.CONNECT_FAILED, SDKCoreHelper.getConnectState());
    }

    /** An empty nickname is refused; name, signature and a picked avatar go to the server; the settings tab refreshes. */
    @Test
    public void editProfile() throws Exception {
        startSignedIn();
        UserInfoEditActivity edit = open(R.id.layout_edit, UserInfoEditActivity.class);

        // A 40 by 30 solid blue JPEG, written to the temporary folder, serves as the only picture
        // offered.
        File picture = folder.newFile("face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture's path is given through the "pictures" property, and the provider is
        // registered under the MediaStore authority before the picker opens.
        System.setProperty("pictures", picture.getPath());
        Robolectric.setupContentProvider(StartApp.Pictures.class, MediaStore.AUTHORITY);
        pause(600);
        // The head opens the picker for a result; picking its first grid item selects the written
        // file, and the picker's result is fed back to the edit screen.
        edit.findViewById(R.id.iv_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        PSActivity picker = Robolectric.buildActivity(PSActivity.class, pick.intent).setup().get();
        pause(100);
        GridView grid = picker.findViewById(R.id.ps_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(picture.getPath(), PSManager.getInstance().getPhotos().get(0).path);
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polls until the server reports a head picture for the user.
        Backend.waitFor("the avatar on the server", () -> Backend.post("videochat/user/showuserinfo", "uid",
                "" + user.getUID(), "touid", "" + user.getUID()).getJSONObject("userinfo").getString("HEADPIC") != null);

        ((EditText) edit.findViewById(R.id.et_nickname)).setText("");
        // Committing an empty nickname shows the prompt on screen and keeps the edit screen open.
        pause(600);
        shadowOf(edit).clickMenuItem(R.id.menu_commit);
        pause(600);
        assertTrue(screenText(edit.getWindow().getDecorView()).contains("请输入昵称"));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("小明");
        // A valid nickname closes the edit screen and refreshes the settings tab; the signature
        // left empty is stored on the server as an empty string.
        shadowOf(edit).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the settings tab refreshed", () -> edit.isFinishing()
                && screenText(settings()).contains("tv_name: 小明"));
        assertEquals("", Backend.post("videochat/user/showuserinfo", "uid", "" + user.getUID(), "touid",
                "" + user.getUID()).getJSONObject("userinfo").getString("DES"));

        pause(600);
        // A second edit sets only the signature, which then appears in the settings tab.
        UserInfoEditActivity again = open(R.id.layout_edit, UserInfoEditActivity.class);
        ((EditText) again.findViewById(R.id.et_des)).setText("你好 世界");
        pause(600);
        shadowOf(again).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the signature", () -> screenText(settings()).contains("tv_des: 你好 世界"));
    }

    /** Feedback needs content and a contact; sent, it thanks and closes. */
    @Test
    public void sendFeedback() throws Exception {
        startSignedIn();
        FeedbackActivity feedback = open(R.id.layout_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("通话很清楚");
        // Content alone is refused: the missing-contact message appears on screen.
        shadowOf(feedback).clickMenuItem(R.id.menu_commit);
        pause(100);
        assertTrue(screenText(feedback.getWindow().getDecorView()).contains("联系方式不能为空"));
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("qq 12345");
        // With a contact filled in, the feedback is sent, the screen closes and a thank-you toast
        // is shown.
        shadowOf(feedback).clickMenuItem(R.id.menu_commit);
        Backend.waitFor("the thanks", feedback::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("感谢您的协助与支持"));
    }

    /** Checking for updates shows the waiting dialog, then the answer "no update". */
    @Test
    public void checkForUpdates() throws Exception {
        startSignedIn();
        pause(600);
        // The update check shows a waiting dialog at once; when the answer toast appears, that
        // dialog has been dismissed.
        settings().findViewById(R.id.layout_update).performClick();
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在检查更新..."));
        Backend.waitFor("the answer", () -> "当前已经是最新版本啦".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
