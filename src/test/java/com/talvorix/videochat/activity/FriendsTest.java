/*
 * Drives the friend features end to end under Robolectric against the backend reached through the
 * Backend helper. Each test registers accounts, starts MainActivity signed in as a, and has b act
 * the way its own app would, through server posts and IM messages sent on b's relay session.
 * Requests, agreements and removals are checked in three places: on the server through friend/list
 * and friend/save, in the local DBUtil tables, and on screen through recycler rows looked up by
 * adapter position. The static helpers are package-private, and MainActivity must be running
 * before any tab helper is called. Asynchronous work is awaited with Backend.waitFor polls and by
 * idling the main looper, and every test ends with Backend.signOut.
 */
package com.talvorix.videochat.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.Backend;
import com.talvorix.videochat.R;
import com.talvorix.videochat.StartApp;
import com.talvorix.videochat.chat.VoIPCallHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.fragment.ContactFragment;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.pojo.Phone;
import com.talvorix.videochat.qrcode.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends: requests carried as SDK messages, the requests screen, search, contacts tab, user info, phone book. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * a is the user signed in to the app under test; b is the remote user, whose app is imitated
     * by server posts and IMs sent on bSession.
     */
    private ClientUser a;
    private ClientUser b;
    /**
     * Relay session from Backend.relayLogin(b); sendIm and nextIm need it to send as b and to read
     * b's incoming messages.
     */
    private String bSession;
    /**
     * Assigned by each test that starts the app; a is signed in to it.
     */
    private MainActivity main;

    @Before
    public void accounts() throws Exception {
        // Runs before each test, so a and b are fresh accounts on new phone numbers and start with
        // no friends or requests between them.
        a = Backend.register(Backend.newPhone(), "secret1");
        b = Backend.register(Backend.newPhone(), "secret2");
        // b is logged in to the relay before any test step, so IMs that a's app sends to b can be
        // read with nextIm.
        bSession = Backend.relayLogin(b);
    }

    /**
     * Runs after every test, including a failing one.
     */
    @After
    public void signOut() {
        Backend.signOut();
    }

    /** b asks a to be friends, as b's app does: friend/add on the server and the IM. */
    private void bAsksA() throws Exception {
        // The server-side add is posted first, then the IM; the running app learns of the request
        // only through the FRIENDREQUEST message.
        Backend.post("videochat/friend/add", "uid", "" + b.getUID(), "frienduid", "" + a.getUID());
        Backend.sendIm(bSession, b, a, "FRIENDREQUEST");
    }

    /**
     * Creates the friendship on the server with no IM, so the app sees b only when it fetches the
     * friend list: b's add followed by a's save.
     */
    private void makeFriends() throws Exception {
        Backend.post("videochat/friend/add", "uid", "" + b.getUID(), "frienduid", "" + a.getUID());
        Backend.post("videochat/friend/save", "uid", "" + a.getUID(), "frienduid", "" + b.getUID());
    }

    /**
     * Returns the friendlist array from the server's reply; tests poll its size, for example one
     * entry after agreeing and none after a delete.
     */
    private static List<Object> friendList(ClientUser user) throws Exception {
        return Backend.post("videochat/friend/list", "uid", "" + user.getUID()).getJSONArray("friendlist");
    }

    /**
     * Each call pops the next intent queued on the application shadow, so a second call does not
     * return the same intent; null means no activity was started since the last call.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns null while no view holder is bound at that position, so callers poll it with waitFor
     * instead of failing at once; reads the inner RecyclerView field of UltimateRecyclerView.
     */
    static View row(View list, int position, int id) {
        RecyclerView.ViewHolder holder = ((UltimateRecyclerView) list).mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /**
     * Null when the row is not bound yet; the cast requires the view with that id to be a
     * TextView.
     */
    static String rowText(View list, int position, int id) {
        View v = row(list, position, id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Advances the paused main looper by the given time, running posted and delayed tasks that
     * fall due; it does not wait for background threads.
     */
    static void pause(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Requires the ContactFragment to be created and its view inflated.
     */
    static View contactsTab(MainActivity main) {
        return contactFragment(main).getView().findViewById(R.id.recyclerView_contact);
    }

    /**
     * Scans every fragment the main screen's manager holds and fails the test when none is a
     * ContactFragment.
     */
    static ContactFragment contactFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) {
                return (ContactFragment) f;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /**
     * Clicks the positive button of the dialog shown most recently; the cast fails if that dialog
     * is not a MaterialDialog.
     */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Text of the first posted notification, or null when none is posted; String.valueOf turns a
     * missing content text into "null", not null.
     */
    static String notificationText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(shadowOf(all.get(0)).getContentText());
    }

    /** A request reaching the running app is stored and turns the request icon; in background it also notifies. */
    @Test
    public void requestReachesRunningApp() throws Exception {
        main = Backend.startSignedIn(a).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // A request from b already stored for local user 99; the later check requires its count to
        // stay at 1 after b's requests to a are stored.
        FriendRequest toOther = new FriendRequest();
        toOther.setUserId(b.getUID());
        toOther.setUserName(b.getUSERNAME());
        toOther.setMessageType("FRIENDREQUEST");
        DBUtil.getInstance().insertAndUpdateListFriendRequest(toOther, 99, 1);// b's request to another local user
        // b asks twice, yet the wait below expects a count of exactly 1 for a, so a repeated
        // request from the same sender is stored once.
        bAsksA();
        bAsksA();
        Backend.waitFor("the stored request", () -> DBUtil.getInstance().isRequestExistData(a.getUID()) == 1);
        // Lets pending main-thread work run before checking that the other local user's stored
        // request is untouched.
        pause(500);
        assertEquals(1, DBUtil.getInstance().isRequestExistData(99));
        pause(100);
        // getCreatedFromResId tells which drawable resource built the toolbar's request icon; it
        // must be the new-request one.
        assertEquals(R.drawable.ic_request_new, shadowOf(((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.friend_request).getIcon()).getCreatedFromResId());
        // While the app's process counts as foreground, the request produces no notification.
        assertNull(notificationText());

        // Reports the app's own process as background in the shadow ActivityManager; after this a
        // request from a new sender does produce a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                main.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // A third user c, so the next request is from a sender not yet stored.
        ClientUser c = Backend.register(Backend.newPhone(), "secret3");
        Backend.sendIm(Backend.relayLogin(c), c, a, "FRIENDREQUEST");
        Backend.waitFor("the notification", () -> "有新的好友申请".equals(notificationText()));
        // Requests from two distinct senders, b and c, are now stored for a.
        assertEquals(2, DBUtil.getInstance().isRequestExistData(a.getUID()));
    }

    /** A request sent while the app was signed out arrives at its next login, with a notification. */
    @Test
    public void requestSentWhileOfflineArrivesAtLogin() throws Exception {
        // The request is sent before the app starts, so it reaches a only when the app logs in.
        bAsksA();
        main = Backend.startSignedIn(a).get();
        // searchAllRequest returns null when nothing is stored, as agreeThenClearRequests asserts
        // after clearing, so non-null means at least one row.
        Backend.waitFor("the kept request", () -> DBUtil.getInstance().searchAllRequest(a.getUID()) != null);
        FriendRequest request = DBUtil.getInstance().searchAllRequest(a.getUID()).get(0);
        assertEquals(b.getUID(), request.getUserId());
        assertEquals("FRIENDREQUEST", request.getMessageType());
        assertEquals("有新的好友申请", notificationText());
    }

    /** Agreeing tells b and saves the friendship on the server and locally; clearing empties the list. */
    @Test
    public void agreeThenClearRequests() throws Exception {
        main = Backend.startSignedIn(a).get();
        bAsksA();
        Backend.waitFor("the stored request", () -> DBUtil.getInstance().isRequestExistData(a.getUID()) == 1);
        // The menu click only queues an intent; Robolectric does not start the activity, so the
        // test builds FriendRequestActivity from that intent.
        shadowOf(main).clickMenuItem(R.id.friend_request);
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class, nextStarted()).setup().get();
        View list = requests.findViewById(R.id.recyclerView_friendrequest);
        Backend.waitFor("the request row", () -> row(list, 0, R.id.btn_agree) != null);
        assertEquals(b.getUSERNAME(), rowText(list, 0, R.id.tv_name));

        // Agreeing sends b a FRIENDAGREE IM carrying a's uid, checked next.
        row(list, 0, R.id.btn_agree).performClick();
        FriendRequest agree = Backend.nextIm(bSession);
        assertEquals("FRIENDAGREE", agree.getMessageType());
        assertEquals(a.getUID(), agree.getUserId());
        // b's server friend list gains one entry once a's app has saved the friendship.
        Backend.waitFor("the friendship on the server", () -> friendList(b).size() == 1);
        assertTrue(DBUtil.getInstance().searchIsFriendById(a.getUID(), b.getUID()));
        Backend.waitFor("the added label", () -> "已添加".equals(rowText(list, 0, R.id.btn_agree)));
        // A second click on the added button must not store b again: a still has exactly one local
        // friend.
        row(list, 0, R.id.btn_agree).performClick();
        assertEquals(1, DBUtil.getInstance().searchAllFriends(a.getUID()).size());

        // Clearing needs the dialog's confirmation; afterwards the store returns null for a and
        // the adapter shows no rows.
        shadowOf(requests).clickMenuItem(R.id.clear);
        confirm();
        assertNull(DBUtil.getInstance().searchAllRequest(a.getUID()));
        assertEquals(0, ((UltimateRecyclerView) list).mRecyclerView.getAdapter().getItemCount());
    }

    /** An empty search is refused; a stranger opens the result screen, whose request reaches b; a friend opens user info. */
    @Test
    public void searchSendsRequestOrOpensFriend() throws Exception {
        main = Backend.startSignedIn(a).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The search item is on the toolbar menu of page 1 of the view pager, selected above.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, nextStarted()).setup().get();
        // With an empty field the search posts a toast and starts no screen.
        search.findViewById(R.id.btn_search).performClick();
        pause(100);
        assertEquals("请输入对方的ID或手机号", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((EditText) search.findViewById(R.id.et_search)).setText("" + b.getUSERNUM());
        // Searches by b's user number.
        search.findViewById(R.id.btn_search).performClick();
        // One-element array so the lambda can keep the intent it popped: captured locals must be
        // effectively final, and nextStarted cannot return the same intent twice.
        Intent[] found = new Intent[1];
        Backend.waitFor("the result screen", () -> (found[0] = nextStarted()) != null);
        assertEquals(SearchUserInfoResult.class.getName(), found[0].getComponent().getClassName());
        assertEquals(b.getUID(), found[0].getIntExtra("uid", -1));
        SearchUserInfoResult result = Robolectric.buildActivity(SearchUserInfoResult.class, found[0]).setup().get();
        assertTrue(Backend.screenText(result.getWindow().getDecorView()).contains(b.getUSERNAME()));
        // Sending the request IMs b a FRIENDREQUEST with a's VoIP account, then closes the result
        // screen.
        result.findViewById(R.id.btn_send).performClick();
        FriendRequest request = Backend.nextIm(bSession);
        assertEquals("FRIENDREQUEST", request.getMessageType());
        assertEquals(a.getVOIPACCOUNT(), request.getVoipAccount());
        Backend.waitFor("the request kept", result::isFinishing);
        // b saving the friendship must succeed (flag true); after it, the same search opens user
        // info with isFriend set instead of the result screen.
        assertTrue(Backend.post("videochat/friend/save", "uid", "" + b.getUID(), "frienduid", "" + a.getUID()).getBooleanValue("flag"));

        // The field still holds b's number, so this repeats the same search.
        search.findViewById(R.id.btn_search).performClick();
        Backend.waitFor("the user info screen", () -> (found[0] = nextStarted()) != null);
        assertEquals(UserInfoActivity.class.getName(), found[0].getComponent().getClassName());
        assertTrue(found[0].getBooleanExtra("isFriend", false));
    }

    /** The scan screen ignores a frame without a code; a code of b's id opens the search, which finds b. */
    @Test
    public void scanAnIdToSearch() throws Exception {
        main = Backend.startSignedIn(a).get();
        // btn_call is looked up from the root view rather than inside the fragment's view; it
        // starts the scan screen for a result.
        contactsTab(main).getRootView().findViewById(R.id.btn_call).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1230, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // A null scan result stands for a frame without a code; the capture screen must stay open.
        StartApp.scan(capture, null);
        assertFalse(capture.isFinishing());
        // A code holding b's number ends the scan with RESULT_OK.
        StartApp.scan(capture, "" + b.getUSERNUM());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Delivers the capture result to the main screen the way Android would; the main screen
        // then starts the search with the scanned text in extra "serachId".
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Intent search = nextStarted();
        assertEquals("" + b.getUSERNUM(), search.getStringExtra("serachId"));
        // The search runs from the extra during setup, without a click, and opens the result
        // screen for b.
        Robolectric.buildActivity(SearchUserActivity.class, search).setup();
        Intent[] found = new Intent[1];
        Backend.waitFor("the result screen", () -> (found[0] = nextStarted()) != null);
        assertEquals(b.getVOIPACCOUNT(), found[0].getStringExtra("voipaccount"));
    }

    /** The contacts tab lists the server's friends and caches them; pull to refresh; avatar → user info, name → call. */
    @Test
    public void contactsTabListsFriends() throws Exception {
        // The friendship exists on the server before the app starts, so the tab's first fetch
        // already includes b.
        makeFriends();
        main = Backend.startSignedIn(a).get();
        View list = contactsTab(main);
        Backend.waitFor("b in the list", () -> b.getUSERNAME().equals(rowText(list, 0, R.id.tv_name)));
        // The friend list is cached locally after the fetch; searchAllFriends returns null until
        // then.
        Backend.waitFor("the cache", () -> DBUtil.getInstance().searchAllFriends(a.getUID()) != null);

        // Changes the remark name on the server; the refresh below invokes the swipe layout's
        // private mListener, read by reflection, which a pull gesture would call.
        Backend.post("videochat/friend/edit", "uid", "" + a.getUID(), "frienduid", "" + b.getUID(), "remarkname", "老王");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                ((UltimateRecyclerView) list).mSwipeRefreshLayout, "mListener")).onRefresh();
        // The row shows the remark name in place of b's user name.
        Backend.waitFor("the remark name", () -> "老王".equals(rowText(list, 0, R.id.tv_name)));

        // Lets delayed main-thread tasks that fall due within 600 ms run before the row clicks.
        pause(600);
        // The avatar opens UserInfoActivity for b's uid.
        row(list, 0, R.id.iv_face).performClick();
        Intent info = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(b.getUID(), info.getIntExtra("uid", -1));
        // The name starts a video call to b's VoIP account.
        row(list, 0, R.id.tv_name).performClick();
        Intent call = nextStarted();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(b.getVOIPACCOUNT(), call.getStringExtra(VoIPCallHelper.EXTRA_CALL_NUMBER));

        // the tab's view made again shows the cached friend once
        ContactFragment tab = contactFragment(main);
        // Detach then attach rebuilds the fragment's view; commitNow runs each transaction at
        // once, so the count that follows sees the new view, which must hold b once and not twice.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(1, ((UltimateRecyclerView) contactsTab(main)).mRecyclerView.getAdapter().getItemCount());
    }

    /** A failed pull to refresh stops the spinner; the friend list answering, or failing, after the main screen closed is dropped. */
    @Test
    public void contactsRefreshFailsOrAnswersAfterScreenClosed() throws Exception {
        // Two rounds, the first with the server running and the second with it stopped; each round
        // starts a fresh main screen.
        for (boolean serverUp : new boolean[]{true, false}) {
            ActivityController<MainActivity> controller = Backend.startSignedIn(a);
            main = controller.get();
            if (!serverUp) {
                Backend.stop();
                UltimateRecyclerView list = (UltimateRecyclerView) contactsTab(main);
                // Refreshing is switched on by hand, then onRefresh is called directly; with the
                // server stopped the fetch fails and the spinner must still turn off.
                list.setRefreshing(true);
                contactFragment(main).onRefresh();
                Backend.waitFor("the spinner stopped", () -> !list.mSwipeRefreshLayout.isRefreshing());
            }
            // A friend-list fetch is started, then the screen is destroyed at once; the sleep lets
            // the background request end in real time, and idling the looper runs any callback it
            // posted. The round passes if nothing throws.
            contactFragment(main).getFriends();
            controller.pause().stop().destroy();
            Thread.sleep(1000);
            pause(100);
        }
    }

    /** A friend's info: remark name to the server, the big picture, delete (confirm, server, IM to b). */
    @Test
    public void friendInfoRemarkPhotoDelete() throws Exception {
        makeFriends();
        main = Backend.startSignedIn(a).get();
        // a's own user row must be stored before b's info screen opens; b is inserted locally to
        // be shown.
        Backend.waitFor("a's own row", () -> DBUtil.getInstance().searchUserById(a.getUID()) != null);
        DBUtil.getInstance().insertUser(b);
        Intent intent = new Intent(main, UserInfoActivity.class).putExtra("isFriend", true).putExtra("uid", b.getUID());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        Backend.waitFor("b's info", () -> Backend.screenText(info.getWindow().getDecorView()).contains("ID:" + b.getUSERNUM()));
        pause(500);
        // After b's info has loaded, a's own stored row still carries a's phone.
        assertEquals(a.getPHONE(), DBUtil.getInstance().searchUserById(a.getUID()).getPHONE());

        // Edit, type the remark, commit; the server's REMARKNAME for a's only friend becomes that
        // text.
        shadowOf(info).clickMenuItem(R.id.edit);
        ((EditText) info.findViewById(R.id.et_nickname)).setText("老同学");
        shadowOf(info).clickMenuItem(R.id.commit);
        Backend.waitFor("the remark on the server", () -> "老同学".equals(((JSONObject) friendList(a).get(0)).getString("REMARKNAME")));

        // The head picture opens PhotoActivity, which is then set up from that intent.
        info.findViewById(R.id.iv_head).performClick();
        Intent photo = nextStarted();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        Robolectric.buildActivity(PhotoActivity.class, photo).setup();

        // Delete asks for confirmation; confirmed, it IMs REMOVEFRIEND to b, closes the screen,
        // removes the friendship on the server and drops it locally.
        shadowOf(info).clickMenuItem(R.id.delete);
        confirm();
        assertEquals("REMOVEFRIEND", Backend.nextIm(bSession).getMessageType());
        Backend.waitFor("the screen closed", info::isFinishing);
        assertTrue(friendList(b).isEmpty());
        assertFalse(DBUtil.getInstance().searchIsFriendById(a.getUID(), b.getUID()));
    }

    /** The other side: when b removes a, a's list and cache drop b, also after a visited the requests screen. */
    @Test
    public void removedByFriend() throws Exception {
        makeFriends();
        // The main screen is paused while the requests screen runs and resumed before that screen
        // is destroyed, in the order Android uses when returning from it.
        ActivityController<MainActivity> below = Backend.startSignedIn(a);
        main = below.get();
        View list = contactsTab(main);
        shadowOf(main).clickMenuItem(R.id.friend_request);
        below.pause();
        ActivityController<FriendRequestActivity> requests = Robolectric.buildActivity(FriendRequestActivity.class, nextStarted()).setup();
        requests.pause();
        below.resume();
        requests.stop().destroy();
        // b must be cached as a's friend before the removal, or the later check would prove
        // nothing.
        Backend.waitFor("b cached", () -> DBUtil.getInstance().searchIsFriendById(a.getUID(), b.getUID()));
        // The server deletion comes first; the REMOVEFRIEND IM is what makes the app empty its
        // list and drop b from the cache.
        Backend.post("videochat/friend/del", "uid", "" + b.getUID(), "frienduid", "" + a.getUID());
        Backend.sendIm(bSession, b, a, "REMOVEFRIEND");
        Backend.waitFor("the list emptied", () -> ((UltimateRecyclerView) list).mRecyclerView.getAdapter().getItemCount() == 0);
        assertFalse(DBUtil.getInstance().searchIsFriendById(a.getUID(), b.getUID()));
    }

    /** The phone book's numbers with accounts are listed by their contact names; 添加 sends a request. */
    @Test
    public void phoneBookContacts() throws Exception {
        // c is a's friend on the server; b is not.
        ClientUser c = Backend.register(Backend.newPhone(), "secret3");
        Backend.post("videochat/friend/add", "uid", "" + c.getUID(), "frienduid", "" + a.getUID());
        Backend.post("videochat/friend/save", "uid", "" + a.getUID(), "frienduid", "" + c.getUID());
        // Phone-book entries in name=number form, separated by commas; the last number has no
        // account, and only two rows are expected.
        System.setProperty("contacts", "老同学=" + b.getPHONE() + ",同事=" + c.getPHONE() + ",没注册=13000000000");
        Robolectric.setupContentProvider(StartApp.PhoneBook.class, ContactsContract.AUTHORITY);
        main = Backend.startSignedIn(a).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The wait passes only once 1500 ms have passed since this line and a's cached friends
        // exist, so a cache already present early does not end it.
        long cached = System.currentTimeMillis() + 1500;
        Backend.waitFor("the contacts cache rewritten", () -> System.currentTimeMillis() > cached
                && DBUtil.getInstance().searchAllFriends(a.getUID()) != null);
        // b is stored locally as a friend of user 99 only; b's row for a must still offer the add
        // button, and the stored friendship of 99 must remain.
        DBUtil.getInstance().insertFriendUser(b, 99);// b is also another local user's friend
        shadowOf(main).clickMenuItem(R.id.contact);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, nextStarted()).setup().get();
        View list = contacts.findViewById(R.id.recyclerView_contacts);
        Backend.waitFor("two rows", () -> rowText(list, 1, R.id.tv_name_contact) != null);
        // Rows keep the phone book's order: b, not yet a friend, shows the add button, and c shows
        // the added label.
        assertEquals("老同学", rowText(list, 0, R.id.tv_name_contact));
        assertEquals("添加", rowText(list, 0, R.id.btn_add_contact));
        assertEquals("同事", rowText(list, 1, R.id.tv_name_contact));
        assertEquals("已添加", rowText(list, 1, R.id.btn_add_contact));
        assertTrue(DBUtil.getInstance().searchIsFriendById(99, b.getUID()));

        // The add click sends b an IM carrying a's uid.
        row(list, 0, R.id.btn_add_contact).performClick();
        assertEquals(a.getUID(), Backend.nextIm(bSession).getUserId());
        RecyclerView rows = ((UltimateRecyclerView) list).mRecyclerView;
        // The first row's holder is rebound to position 1, c's row; clicking its button afterwards
        // leaves the added label.
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        rows.getAdapter().bindViewHolder(first, 1);
        first.itemView.findViewById(R.id.btn_add_contact).performClick();
        assertEquals("已添加", ((TextView) first.itemView.findViewById(R.id.btn_add_contact)).getText().toString());
        // Two Phone objects with the same number but a different first argument count as one in a
        // HashSet, so equality and hashing rest on the number.
        assertEquals(1, new HashSet<>(Arrays.asList(new Phone(1, b.getPHONE()), new Phone(2, b.getPHONE()))).size());
        // Polls until b's save returns flag true, after the request sent by the add click has
        // reached the server.
        Backend.waitFor("the request kept", () -> Backend.post("videochat/friend/save", "uid", "" + b.getUID(),
                "frienduid", "" + a.getUID()).getBooleanValue("flag"));
    }
}
