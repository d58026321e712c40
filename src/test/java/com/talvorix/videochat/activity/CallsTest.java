/*
 * Robolectric tests of video calls between the app, signed in as user a, and user b, whose side
 * runs as a relay session driven over HTTP through Backend. The setup posts the two friend
 * requests that link a and b, logs b into the relay, starts the main screen signed in as a and
 * waits until b reaches the local friend cache. bDoes sends b's call actions under bSession and
 * bGets waits for the events b receives, while screen keeps the current call screen's controller
 * so tests can pause, stop or destroy it. The recent-calls tests skip the relay and insert Call
 * rows straight into the database, then refresh the tab and read its rows.
 */
package com.talvorix.videochat.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvorix.videochat.Backend;
import com.talvorix.videochat.R;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.fragment.RecentCallFragment;
import com.talvorix.videochat.pojo.Call;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static com.talvorix.videochat.activity.FriendsTest.confirm;
import static com.talvorix.videochat.activity.FriendsTest.contactsTab;
import static com.talvorix.videochat.activity.FriendsTest.nextStarted;
import static com.talvorix.videochat.activity.FriendsTest.notificationText;
import static com.talvorix.videochat.activity.FriendsTest.pause;
import static com.talvorix.videochat.activity.FriendsTest.row;
import static com.talvorix.videochat.activity.FriendsTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video calls between the app (a) and b's SDK session on the relay, and the recent-calls tab. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private ClientUser a;
    private ClientUser b;
    /**
     * Relay session that bGets and bDoes act for; a test replaces it when it logs b in again or
     * logs in a stranger.
     */
    private String bSession;
    private MainActivity main;
    /**
     * Kept so a test can destroy the main screen while an answer is still pending.
     */
    private ActivityController<MainActivity> mainScreen;
    /**
     * Controller of the latest call screen, set by aCallsB and bCallsA.
     */
    private ActivityController<VideoCallActivity> screen;

    @Before
    public void friends() throws Exception {
        a = Backend.register(Backend.newPhone(), "secret1");
        b = Backend.register(Backend.newPhone(), "secret2");
        // b adds a and a saves b; the two posts together are how the tests make them friends.
        Backend.post("videochat/friend/add", "uid", "" + b.getUID(), "frienduid", "" + a.getUID());
        Backend.post("videochat/friend/save", "uid", "" + a.getUID(), "frienduid", "" + b.getUID());
        bSession = Backend.relayLogin(b);
        mainScreen = Backend.startSignedIn(a);
        main = mainScreen.get();
        // The friend cache fills after sign-in; calling before b is in it would find no contact to
        // tap.
        Backend.waitFor("b in the friend cache", () -> DBUtil.getInstance().searchVoipFriends(b.getVOIPACCOUNT()) != null);
    }

    @After
    public void signOut() {
        Backend.signOut();
    }

    /**
     * Waits for and returns the next event of the given type that the relay reports for b's
     * session.
     */
    private JSONObject bGets(String type) throws Exception {
        return Backend.nextEvent(bSession, type);
    }

    /**
     * Builds the form as session and callid first, then extra name/value pairs; with extra
     * {"reason","175486"} the form has 6 entries. Returns the reply's code, which the tests expect
     * to be "200".
     */
    private String bDoes(String route, String callId, String... extra) throws Exception {
        String[] form = new String[4 + extra.length];
        System.arraycopy(new String[]{"session", bSession, "callid", callId}, 0, form, 0, 4);
        System.arraycopy(extra, 0, form, 4, extra.length);
        return Backend.post("ecsdk/" + route, form).getString("code");
    }

    /** a taps b's name in the contacts tab; the call screen opens. */
    private VideoCallActivity aCallsB() {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Lets the pager settle on the contacts tab before its first row, b as a's only friend, is
        // tapped.
        pause(600);
        row(contactsTab(main), 0, R.id.tv_name).performClick();
        // setup runs the call screen through create, start and resume.
        screen = Robolectric.buildActivity(VideoCallActivity.class, nextStarted()).setup();
        return screen.get();
    }

    /** What the SDK opens when the caller (b's session) calls a. */
    private VideoCallActivity bCallsA(String callId, ClientUser caller) throws Exception {
        // b's session calls a's VoIP account; the screen the app then starts must carry this call
        // id and the caller's account.
        assertEquals("200", Backend.post("ecsdk/call", "session", bSession, "to", a.getVOIPACCOUNT(), "callid", callId).getString("code"));
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        Backend.waitFor("the incoming-call screen", () -> (opened[0] = nextStarted()) != null);
        assertEquals(callId, opened[0].getStringExtra("com.ccp.phone.callId"));
        assertEquals(caller.getVOIPACCOUNT(), opened[0].getStringExtra("com.ccp.phone.caller"));
        screen = Robolectric.buildActivity(VideoCallActivity.class, opened[0]).setup();
        return screen.get();
    }

    private static String tips(VideoCallActivity call) {
        return ((TextView) call.findViewById(R.id.tv_tips)).getText().toString();
    }

    private static boolean speakerOn() {
        return ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    /**
     * The chronometer becoming visible is taken as the sign that the call was answered.
     */
    private static void waitAnswered(VideoCallActivity call) throws Exception {
        Backend.waitFor("the call answered", () -> call.findViewById(R.id.chronometer).getVisibility() == View.VISIBLE);
    }

    /**
     * Fails unless a has exactly one logged call.
     */
    private Call onlyCall() {
        List<Call> calls = DBUtil.getInstance().searchAllCall(a.getUID());
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    /** a calls b: connecting, ringing, answered (timer, speaker), a hangs up; the log has the duration. */
    @Test
    public void outgoingCall() throws Exception {
        VideoCallActivity call = aCallsB();
        // b's call event carries the callid that b needs to answer.
        String callId = bGets("call").getString("callid");
        Backend.waitFor("ringing", () -> "等待对方接受邀请…".equals(tips(call)));

        assertEquals("200", bDoes("answer", callId));
        waitAnswered(call);
        assertTrue(speakerOn());
        pause(3000);
        call.findViewById(R.id.video_stop).performClick();
        bGets("released");
        Backend.waitFor("the screen closed", call::isFinishing);
        // Callsign 1 for outgoing, status 1 for connected, and at least 3000 ms since the test
        // stayed in the call for pause(3000).
        assertEquals(1, onlyCall().getCallsign());
        assertEquals(1, onlyCall().getStatus());
        assertTrue(onlyCall().getDuration() >= 3000);
    }

    /** b calls a: a rejects (b is told busy), then answers the next; a stranger's call closes at once. */
    @Test
    public void incomingCall() throws Exception {
        VideoCallActivity call = bCallsA("call-1", b);
        assertEquals("邀请您进行视频通话", tips(call));
        call.findViewById(R.id.video_stop).performClick();
        // Rejecting tells b the call failed with reason 175486, the same value failedCall posts
        // for b's reject.
        assertEquals(175486, bGets("failed").getIntValue("reason"));
        // The screen closes after a delay, so the check waits 1600 ms first.
        pause(1600);
        assertTrue(call.isFinishing());
        // The first call screen is taken down before the second call opens one.
        screen.pause().stop().destroy();

        VideoCallActivity second = bCallsA("call-2", b);
        second.findViewById(R.id.video_bottom_begin).performClick();
        bGets("answered");
        waitAnswered(second);
        assertEquals("200", bDoes("hangup", "call-2"));
        Backend.waitFor("the screen closed", second::isFinishing);
        List<Call> calls = DBUtil.getInstance().searchAllCall(a.getUID());
        // Index 0 is the answered call-2 (incoming, connected), index 1 the rejected call-1 (not
        // connected).
        assertEquals(0, calls.get(0).getCallsign());
        assertEquals(1, calls.get(0).getStatus());
        assertEquals(0, calls.get(1).getStatus());

        ClientUser stranger = Backend.register(Backend.newPhone(), "secret3");
        bSession = Backend.relayLogin(stranger);
        // A caller who is not a's friend gets a screen that closes by itself and adds no log row,
        // so the count stays 2.
        VideoCallActivity refused = bCallsA("call-3", stranger);
        pause(1600);
        assertTrue(refused.isFinishing());
        assertEquals(2, DBUtil.getInstance().searchAllCall(a.getUID()).size());
    }

    /** b offline → 对方不在线; b rejects → 对方正忙; the screen closes and the log says not connected. */
    @Test
    public void failedCall() throws Exception {
        // Logging b out makes the next call find b offline.
        Backend.post("ecsdk/logout", "session", bSession);
        VideoCallActivity call = aCallsB();
        Backend.waitFor("the reason", () -> "对方不在线".equals(tips(call)));
        Backend.waitFor("the screen closed", call::isFinishing);
        screen.pause().stop().destroy();

        // b logs in again under a new session for the rejection case.
        bSession = Backend.relayLogin(b);
        VideoCallActivity rejected = aCallsB();
        assertEquals("200", bDoes("reject", bGets("call").getString("callid"), "reason", "175486"));
        Backend.waitFor("the reason", () -> "对方正忙".equals(tips(rejected)));
        Backend.waitFor("the screen closed", rejected::isFinishing);
        assertEquals(0, DBUtil.getInstance().searchAllCall(a.getUID()).get(0).getStatus());
    }

    /** In the background a notification (gone on return); headset plug switches the speaker; a phone call hangs up. */
    @Test
    public void duringCall() throws Exception {
        VideoCallActivity call = aCallsB();
        assertEquals("200", bDoes("answer", bGets("call").getString("callid")));
        waitAnswered(call);

        // Stopping the screen puts the call in the background, where the notification must show;
        // restarting it must remove the notification.
        screen.pause().stop();
        assertEquals("正在视频通话中，点击返回通话", notificationText());
        screen.restart().resume();
        assertNull(notificationText());

        Context app = RuntimeEnvironment.getApplication();
        // Headset state 1 (plugged) turns the speaker off; state 0 turns it back on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        pause(100);
        assertFalse(speakerOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        pause(100);
        assertTrue(speakerOn());

        // A phone-state broadcast ends the call, which b sees as released.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        pause(100);
        bGets("released");
        Backend.waitFor("the screen closed", call::isFinishing);
    }

    private RecentCallFragment recentTab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentCallFragment) {
                return (RecentCallFragment) f;
            }
        }
        // Fails the test clearly when the main screen holds no recent-calls fragment.
        throw new AssertionError("no recent-calls tab");
    }

    /**
     * Inserts a row as if a had called or been called by the user with: friendid is a, the other
     * columns come from that user, addtime in ms orders the list and duration is in ms.
     */
    private Call logged(ClientUser with, int callsign, int status, long addtime, long duration) {
        Call call = new Call();
        call.setUid(with.getUID());
        call.setUSERNAME(with.getPHONE());
        call.setVOIPACCOUNT(with.getVOIPACCOUNT());
        call.setFriendid(a.getUID());
        call.setHEADPICTHUMB("");
        call.setCallsign(callsign);
        call.setStatus(status);
        call.setAddtime(addtime);
        call.setDuration(duration);
        DBUtil.getInstance().insertCall(call);
        return call;
    }

    /** Newest first with their texts; long-press delete; clear all after confirming. */
    @Test
    public void recentCallsList() throws Exception {
        long now = System.currentTimeMillis();
        // Oldest: outgoing and connected for 90000 ms; then incoming and not connected; newest:
        // outgoing and not connected. Newest first this gives 呼叫未接通, 未接来电, then 90000 ms shown as
        // 01:30.
        logged(b, 1, 1, now - 3000, 90000);
        logged(b, 0, 0, now - 2000, 0);
        logged(b, 1, 0, now - 1000, 0);
        RecentCallFragment tab = recentTab();
        // The rows were inserted after the tab was built, so it must reload them.
        tab.onRefresh();
        View list = tab.getView().findViewById(R.id.recyclerView_call);
        pause(100);
        assertEquals("呼叫未接通", rowText(list, 0, R.id.tv_duration));
        assertEquals("未接来电", rowText(list, 1, R.id.tv_duration));
        assertEquals("01:30", rowText(list, 2, R.id.tv_duration));
        assertEquals(DateUtil.getDateString(now - 3000, 1), rowText(list, 2, R.id.tv_addtime));
        // the tab's view made again lists the calls again
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        list = tab.getView().findViewById(R.id.recyclerView_call);
        pause(100);
        assertEquals("呼叫未接通", rowText(list, 0, R.id.tv_duration));

        // Long-pressing row 1, the missed call, opens its context menu; the delete item is then
        // sent through the activity as a context-menu selection.
        row(list, 1, R.id.layout_right).performLongClick();
        main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.context_menu_delete));
        pause(100);
        assertEquals(2, DBUtil.getInstance().searchAllCall(a.getUID()).size());
        // With the middle row gone, the 90 s call moves up to index 1.
        assertEquals("01:30", rowText(list, 1, R.id.tv_duration));
        // Deleting by the addtime as a string removes the oldest row, leaving one, and the
        // collection it returns is empty here.
        assertTrue(DBUtil.getInstance().deleteSomeCall(new String[]{String.valueOf(now - 3000)}).isEmpty());
        assertEquals(1, DBUtil.getInstance().searchAllCall(a.getUID()).size());

        shadowOf(main).clickMenuItem(R.id.clear_recent_call);
        confirm();
        // Once clearing is confirmed, searchAllCall returns null rather than an empty list.
        assertNull(DBUtil.getInstance().searchAllCall(a.getUID()));
    }

    /** A row calls back a friend only; the avatar opens user info; a lost connection's banner opens the settings. */
    @Test
    public void recentCallsTaps() throws Exception {
        ClientUser stranger = Backend.register(Backend.newPhone(), "secret3");
        long now = System.currentTimeMillis();
        // Newest first, row 0 is the stranger and row 1 is b.
        logged(b, 1, 1, now - 2000, 5000);
        logged(stranger, 0, 0, now - 1000, 0);
        RecentCallFragment tab = recentTab();
        tab.onRefresh();
        View list = tab.getView().findViewById(R.id.recyclerView_call);
        pause(100);

        // Tapping b's row starts a call screen; tapping the stranger's row shows the not-friends
        // message and starts nothing.
        row(list, 1, R.id.layout_right).performClick();
        Intent[] call = new Intent[1];
        Backend.waitFor("the call screen", () -> (call[0] = nextStarted()) != null);
        assertEquals(VideoCallActivity.class.getName(), call[0].getComponent().getClassName());
        row(list, 0, R.id.layout_right).performClick();
        Backend.waitFor("the refusal", () -> Backend.screenText(main.getWindow().getDecorView()).contains("对方与您当前已不是好友"));
        assertNull(nextStarted());

        pause(600);
        row(list, 1, R.id.iv_face).performClick();
        Intent info = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen is told that b is a friend.
        assertTrue(info.getBooleanExtra("isFriend", false));

        View banner = tab.getView().findViewById(R.id.layout_connect);
        assertEquals(View.GONE, banner.getVisibility());
        // Logging a into the relay again is what makes the app show the lost-connection banner.
        Backend.relayLogin(a);
        Backend.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        pause(600);
        banner.performClick();
        // The banner opens the wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());

        // the friend check answering after the main screen closed is dropped
        pause(600);
        row(list, 1, R.id.layout_right).performClick();
        mainScreen.pause().stop().destroy();
        // Real time passes so the friend check can answer after the main screen is destroyed; that
        // late answer must start no screen.
        Thread.sleep(1000);
        pause(100);
        assertNull(nextStarted());
    }
}
