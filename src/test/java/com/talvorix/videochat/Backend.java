package com.talvorix.videochat;

import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvorix.backend.BackendServer;
import com.talvorix.videochat.activity.MainActivity;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.util.ECPreferenceSettings;
import com.talvorix.videochat.util.ECPreferences;
import com.talvorix.videochat.util.Util;
import com.yuntongxun.ecsdk.ECDevice;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the back-end stand-in in this JVM on the port the manifest names, requests to it
 * as another app would make them, and waiting on the main looper.
 */
public final class Backend {

    private static BackendServer server;
    private static long nextPhone = 13900000000L + (System.currentTimeMillis() % 1000000) * 100;

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            server = new BackendServer(BackendServer.DEFAULT_PORT);
        }
        return server;
    }

    /** Stops the server, as if the network were gone; the next start() makes a new one. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A phone number no test has used yet in this run. */
    public static synchronized String newPhone() {
        return String.valueOf(nextPhone++);
    }

    /** Registers an account and returns it as loginuser gives it, with its password. */
    public static ClientUser register(String phone, String password) throws IOException {
        start();
        String code = post("videochat/user/sendauthcode", "phone", phone, "msgtype", "0").getString("authcode");
        post("videochat/user/registuser", "phone", phone, "password", password, "authcode", code);
        ClientUser user = JSON.parseObject(post("videochat/user/loginuser", "phone", phone, "password", password)
                .getString("userinfo"), ClientUser.class);
        user.setUSERPASSWORD(password);
        return user;
    }

    /** Saves the account as a sign-in does and starts the app: welcome, then the main screen, connected. */
    public static ActivityController<MainActivity> startSignedIn(ClientUser user) throws Exception {
        ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, user.toString(), true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the main screen, connected", () -> main.get().mLauncherView != null
                && SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        return main;
    }

    /** Signs the account in to the SDK relay, as its app would elsewhere; returns the session. */
    public static String relayLogin(ClientUser user) throws IOException {
        return post("ecsdk/login", "account", user.getVOIPACCOUNT(), "appkey", user.getAPPKEY(),
                "token", user.getAPPTOKEN()).getString("session");
    }

    /** Sends from's IM of this type (FRIENDREQUEST, FRIENDAGREE, REMOVEFRIEND) to the account, as from's app does. */
    public static void sendIm(String session, ClientUser from, ClientUser to, String type) throws IOException {
        FriendRequest request = new FriendRequest();
        request.setVoipAccount(from.getVOIPACCOUNT());
        request.setMessageType(type);
        request.setUserId(from.getUID());
        request.setUserName(from.getUSERNAME());
        post("ecsdk/send", "session", session, "to", to.getVOIPACCOUNT(), "msgid", UUID.randomUUID().toString(),
                "time", "" + System.currentTimeMillis(), "text", type, "userdata", JSON.toJSONString(request));
    }

    /** The next IM that reaches the session (waits up to 10 s). */
    public static FriendRequest nextIm(String session) throws IOException {
        return JSON.parseObject(nextEvent(session, "message").getString("userdata"), FriendRequest.class);
    }

    /** The next relay event of this type (message, call, answered, failed, released) for the session; waits up to 10 s. */
    public static JSONObject nextEvent(String session, String type) throws IOException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Object event : post("ecsdk/poll", "session", session).getJSONArray("events")) {
                if (type.equals(((JSONObject) event).getString("type"))) {
                    return (JSONObject) event;
                }
            }
        }
        throw new AssertionError("no " + type + " arrived");
    }

    public static JSONObject post(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("https://127.0.0.1:" + BackendServer.DEFAULT_PORT
                + "/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                data.write(buf, 0, n);
            }
        }
        return JSON.parseObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        StartApp.texts(root, sb);
        return sb.toString();
    }

    /**
     * Ends the SDK session a test left, so the next test starts signed out, and runs what the
     * main looper still holds (ButterKnife re-enables clicks with a posted runnable). The app's
     * singletons start again as in a new process: the SDK helpers, the database handle (each
     * test has its own files) and the double-click guard (each test's clock restarts).
     */
    public static void signOut() {
        shadowOf(Looper.getMainLooper()).idle();
        ECDevice.unInitial();
        ReflectionHelpers.setStaticField(SDKCoreHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(IMChattingHelper.class, "sInstance", null);
        DBUtil.getInstance().close();
        ReflectionHelpers.setStaticField(DBUtil.class, "dBUtil", null);
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", -500L);
    }
}
