/*
 * Runs the app's main screen in two stages: a welcome layout first, then after 3000 ms the real
 * layout, a three-page pager of recent calls, contacts and settings under a tab bar. onResume
 * carries the one-time session setup: it honours a stored fully-exit flag, restores the saved
 * account and logs in over HTTP, registers broadcast receivers and starts the chat SDK connection.
 * Pushed messages, local broadcasts and EventBus events are all routed to the matching fragment's
 * refresh method, guarded by isAdded. The toolbar menu is rebuilt from the current page index and
 * the haveNewRequest flag each time invalidateOptionsMenu runs.
 */
package com.talvorix.videochat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.Manifest;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.adapter.FragmentAdapter;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.fragment.ContactFragment;
import com.talvorix.videochat.fragment.RecentCallFragment;
import com.talvorix.videochat.fragment.SettingsFragment;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.pojo.LoginObjects;
import com.talvorix.videochat.pojo.NotifyEvent;
import com.talvorix.videochat.qrcode.activity.CaptureActivity;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.ECNotificationManager;
import com.talvorix.videochat.util.ECPreferenceSettings;
import com.talvorix.videochat.util.ECPreferences;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import cz.msebera.android.httpclient.Header;

import java.io.InvalidClassException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements RecentCallFragment.OnUpdateMsgUnreadCountsListener, IMChattingHelper.OnMessageReportCallback, UmengUpdateListener {

    /**
     * Points at the newest instance; onCreate finishes any earlier one before replacing it, so a
     * relaunch does not leave two main screens open.
     */
    public static MainActivity mLauncherUI;
    public View mLauncherView;
    @Bind(R.id.main_content)
    CoordinatorLayout mainContent;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.tab)
    TabLayout mTabLayout;
    @Bind(R.id.viewpager)
    ViewPager mViewpager;
    /**
     * Insertion order fixes the page indexes: 0 recent calls, 1 contacts, 2 settings;
     * onPageSelected, onPrepareOptionsMenu and their switches depend on it.
     */
    private ArrayList<Fragment> list_fragment;
    private RecentCallFragment mRecentCallFragment;
    private ContactFragment mContactFragment;
    private SettingsFragment mSettingsFragment;
    private FragmentAdapter adapter;
    /**
     * True once the main layout is showing; initWelcome only shows the welcome layout while it is
     * false.
     */
    private boolean mInit = false;
    /**
     * Guards the one-time session setup in onResume so returning from another screen does not log
     * in or register receivers again.
     */
    private boolean mInitActionFlag = false;
    /**
     * doInitAction is reached from init and from every SDK-connect broadcast; this flag limits the
     * update check and offline check to the first successful connection.
     */
    private boolean mInitActionDone = false;
    /**
     * Lets onDestroy unregister the static headset receiver only when onResume actually registered
     * it.
     */
    private boolean mHeadSetRegistered = false;
    /**
     * Waiting dialog shown on first use while offline sync runs; InternalReceiver dismisses it on
     * the sync broadcast.
     */
    private MaterialDialog dialog_loading;
    private InternalReceiver internalReceiver;
    /**
     * Recomputed by OnUpdateMsgUnreadCounts from the database; picks between the two
     * friend-request icons.
     */
    private boolean haveNewRequest = false;
    /**
     * Forwards headset plug and phone state changes as events.
     */
    private static BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // A missing extra yields -1, which matches no case, so nothing is posted.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:// 0: headset unplugged, 1: headset plugged in
                        // Sticky posts keep the latest headset state so a subscriber registering
                        // later still gets it; the call event below is a plain post that reaches
                        // only current subscribers.
                        EventBus.getDefault().postSticky(new NotifyEvent(10));
                        break;
                    case 1:
                        EventBus.getDefault().postSticky(new NotifyEvent(11));
                        break;
                }
            } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")
                    || intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                EventBus.getDefault().post(new NotifyEvent(12));
            }
        }
    };
    /**
     * Posted 3000 ms after the welcome layout appears; onResume's full-exit path and onDestroy
     * remove it so it cannot build the UI of a finished activity.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            mInit = false;
            initLauncherUIView();
        }
    };

    /**
     * respond to androids’ onCreate function
     * call the super(父类)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns off the analytics library's automatic activity duration tracking; onResume and
        // onPause still report to MobclickAgent.
        MobclickAgent.openActivityDurationTrack(false);

        if (mLauncherUI != null) {
            mLauncherUI.finish();
        }
        mLauncherUI = this;
        // mLauncherUI is reassigned before super.onCreate, so other code reaching it sees this
        // instance from the start.
        super.onCreate(savedInstanceState);
        // Only the welcome layout is set here; the main UI is built later by initRunnable.
        initWelcome();
    }

    private void initWelcome() {
        if (!mInit) {
            setContentView(R.layout.activity_welcome);
            ECHandlerHelper.postDelayedRunnOnUI(initRunnable, 3000L);
        }
    }

    private void initLauncherUIView() {
        mLauncherView = this.getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(mLauncherView);
        // Must follow setContentView, because the binder looks up ids in the layout just set;
        // initToolbar and initViewPager use the bound fields.
        ButterKnife.bind(this);
        initToolbar();
        initViewPager();

        //判断进入应用方式,来源是否应用开启
        Intent intent = getIntent();
        // Only an intent carrying launcher_from == 1 runs the first-use check; without the extra
        // the default -1 skips it.
        if (intent != null && intent.getIntExtra("launcher_from", -1) == 1) {
            checkFirstUse();
        }
        // When the SDK is not yet connected this does nothing; the SDK-connect broadcast calls
        // doInitAction again later.
        doInitAction();
        mInit = true;
    }

    private void checkFirstUse() {
        boolean firstUse = Util.isFirstUse();
        // On first use, shows the waiting dialog only while offline sync is running, then stores
        // first-use as false so later launches skip this; a failed save is ignored.
        if (firstUse) {
            if (IMChattingHelper.isSyncOffline()) {
                dialog_loading = DialogUtil.showWaitingDialog(this);
            }
            try {
                ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_FIRST_USE, Boolean.FALSE, true);
            } catch (Exception e) {
            }
        }
    }

    private void doInitAction() {
        // Runs its body once, after the first successful connection: it starts the Umeng update
        // check, registers this activity as its listener, then checks offline messages.
        if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            if (!mInitActionDone) {
                mInitActionDone = true;
                UmengUpdateAgent.update(this);
                UmengUpdateAgent.setUpdateListener(this);
                checkOffineMessage();
            }
        }
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // Only status 0 and status 2 get a reaction; every other status is ignored.
        switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(this, updateInfo);
                break;
            case 2: // none wifi
                ToastUtil.showMessage("您当前网络不在Wi-Fi环境下");
                break;
            default:
                break;
        }

    }

    private void checkOffineMessage() {
        // Does nothing unless connected; the sync check itself runs 1000 ms later on a worker
        // thread, not the UI thread.
        if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            ECHandlerHelper handlerHelper = new ECHandlerHelper();
            handlerHelper.postDelayedRunnOnThead(new Runnable() {

                @Override
                public void run() {
                    boolean result = IMChattingHelper.isSyncOffline();
                    if (!result) {
                        ECHandlerHelper.postRunnOnUI(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }, 1000);
        }
    }

    private void initToolbar() {
        // The toolbar becomes the action bar, so menu_main is inflated onto it and
        // onPrepareOptionsMenu controls its items.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("阿布视频通话");
    }

    private void initViewPager() {
        list_fragment = new ArrayList<Fragment>();
        mRecentCallFragment = new RecentCallFragment();
        mContactFragment = new ContactFragment();
        mSettingsFragment = new SettingsFragment();
        list_fragment.add(mRecentCallFragment);
        list_fragment.add(mContactFragment);
        list_fragment.add(mSettingsFragment);
        adapter = new FragmentAdapter(getSupportFragmentManager(), list_fragment);
        // With three pages, a limit of 2 keeps every fragment alive while paging, so the three
        // fragment fields stay attached.
        mViewpager.setOffscreenPageLimit(2);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        mViewpager.setAdapter(adapter);
        mViewpager.setCurrentItem(0);
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        // Links tab selection and page swipes both ways using the adapter's pages.
        mTabLayout.setupWithViewPager(mViewpager);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Landing on page 0 reloads the call list and page 1 reloads friends; page 2
                // triggers no reload.
                if (position == 0) {
                    if (mRecentCallFragment != null && mRecentCallFragment.isAdded()) {
                        mRecentCallFragment.getData();
                    }
                }

                if (position == 1) {
                    if (mContactFragment != null && mContactFragment.isAdded()) {
                        mContactFragment.getFriends();
                    }
                }
            }

            // Every scroll-state change triggers onPrepareOptionsMenu, so the visible items follow
            // the page being shown.
            @Override
            public void onPageScrollStateChanged(int state) {
                //刷新toolbar
                invalidateOptionsMenu();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Page 0 shows only the call item; page 1 shows search, friend request and contact; page 2
        // hides all four. Any other index leaves visibility unchanged.
        MenuItem menu_call = menu.findItem(R.id.menu_call);
        MenuItem menu_search = menu.findItem(R.id.menu_search);
        MenuItem menu_request = menu.findItem(R.id.friend_request);
        MenuItem menu_contact = menu.findItem(R.id.menu_contact);


        switch (mViewpager.getCurrentItem()) {
            case 0:
                menu_call.setVisible(true);
                menu_search.setVisible(false);
                menu_request.setVisible(false);
                menu_contact.setVisible(false);
                break;
            case 1:
                menu_call.setVisible(false);
                menu_search.setVisible(true);
                menu_request.setVisible(true);
                // Example: with one pending request in the database, haveNewRequest is true and
                // page 1 shows ic_request_new instead of ic_request.
                if (haveNewRequest) {
                    menu_request.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_request_new));
                } else {
                    menu_request.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_request));
                }
                menu_contact.setVisible(true);
                break;
            case 2:
                menu_call.setVisible(false);
                menu_search.setVisible(false);
                menu_request.setVisible(false);
                menu_contact.setVisible(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean flag = true;
        // Returns true for the five handled ids and false for any other, including menu_call,
        // which has no case here.
        switch (item.getItemId()) {
            case R.id.clear_recent_call:
                clearRecentCall();
                break;
            case R.id.menu_search:
                goToSearchUser();
                break;
            case R.id.friend_request:
                goToFriendRequest();
                break;
            case R.id.qr:
                goToQRCapture();
                break;
            case R.id.contact:
                goToContact();
                break;
            default:
                flag = false;
        }
        return flag;
    }

    private void clearRecentCall() {
        if (mRecentCallFragment != null && mRecentCallFragment.isAdded()) {
            mRecentCallFragment.clearCallLog();
        }
    }

    private void goToSearchUser() {
        // The launch is skipped when Util.isFastDoubleClick reports a rapid repeat tap; the same
        // guard wraps the other navigation helpers.
        if (!Util.isFastDoubleClick()) {
            Intent intent = new Intent(this, SearchUserActivity.class);
            startActivity(intent);
        }

    }

    private void goToFriendRequest() {
        if (!Util.isFastDoubleClick()) {
            Intent intent = new Intent(this, FriendRequestActivity.class);
            startActivity(intent);
        }
    }

    public void goToQRCapture() {
        if (!Util.isFastDoubleClick()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            // Request code 1230 is matched in onActivityResult to read the scanned value.
            startActivityForResult(intent, 1230);
        }
    }

    private void goToContact() {
        if (!Util.isFastDoubleClick()) {
            Intent intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Refreshes the connection state shown in the recent call list.
     *
     * @param connect the new connection state
     */
    public void onNetWorkNotify(ECDevice.ECConnectState connect) {
        // Forwards only to an attached recent-call fragment.
        if (mRecentCallFragment != null && mRecentCallFragment.isAdded()) {
            mRecentCallFragment.updateConnectState();
        }
    }

    /**
     * Returns the account saved for automatic login.
     */
    private String getAutoRegistAccount() {
        ECPreferenceSettings registAuto = ECPreferenceSettings.SETTINGS_REGIST_AUTO;
        // Falls back to the setting's own default value; onResume treats an empty result as no
        // saved account and opens the login screen.
        return ECPreferences.getSharedPreferences().getString(registAuto.getId(),
                (String) registAuto.getDefaultValue());
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing here means Back from the login screen does not return to this activity.
        finish();
    }


    /**
     * Builds one filter from every given action and registers one reused receiver with it; a null
     * array registers nothing. Senders must hold the app's RECEIVE_MSG permission for their
     * broadcast to arrive.
     */
    protected final void registerReceiver(String[] actionArray) {
        if (null == actionArray) {
            return;
        }
        IntentFilter intentfilter = new IntentFilter();
        for (String action : actionArray) {
            intentfilter.addAction(action);
        }
        if (internalReceiver == null) {
            internalReceiver = new InternalReceiver();
        }
        registerReceiver(internalReceiver, intentfilter, Manifest.permission.RECEIVE_MSG, null);
    }


    @Override
    public void onMessageReport(ECError error, ECMessage msg) {

    }

    @Override
    public void onPushMessage(ECMessage msg) {
        // Refreshes the friend-request flag on every push before the message is inspected.
        OnUpdateMsgUnreadCounts();
        FriendRequest request = JsonUtils.fromJson(msg.getUserData(), FriendRequest.class);
        // A user-data payload that parses to a FriendRequest of type REMOVEFRIEND reloads the
        // friend list; a null parse skips this.
        if (request != null && request.getMessageType().equals("REMOVEFRIEND")) {
            if (mContactFragment != null && mContactFragment.isAdded()) {
                mContactFragment.getFriends();
            }
        }
        boolean isBackground = Util.isBackground(this);
        // A notification is raised only when the app is in the background; in the foreground the
        // push produces no notification here.
        if (isBackground) {
            IMChattingHelper.showNotification(msg);
        }
    }

    /**
     * Handler Kickoff
     *
     * @param kickoffText text shown in the dialog
     */
    public void handlerKickOff(String kickoffText) {
        // Skipped while finishing so no dialog is attached to a closing window; confirming cancels
        // notifications and restarts the app.
        if (!isFinishing()) {
            DialogUtil.showInfoDialog(this, "异地登陆", kickoffText, "确认", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ECNotificationManager.getInstance().forceCancelNotification();
                    restartAPP();
                }
            });
        }

    }

    public void restartAPP() {
        // Tears down the SDK, starts a fresh MainActivity, then kills the current process,
        // dropping all in-memory state including mLauncherUI and the client user.
        ECDevice.unInitial();
        Intent i = new Intent(this, MainActivity.class);
        // 如果Intent对象中包含的数据并不是你想要的,你想重新开始 就用这个  Intent.FLAG_ACTIVITY_CLEAR_TOP
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        Process.killProcess(Process.myPid());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1230:
                // Only a successful scan with a non-empty "result" string is forwarded to
                // SearchUserActivity under the "serachId" extra.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String scanResult = bundle.getString("result");
                        if (scanResult != null && !scanResult.equals("")) {
                            Intent intent = new Intent(this, SearchUserActivity.class);
                            intent.putExtra("serachId", scanResult);
                            startActivity(intent);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registered on every resume and cleared in onDestroy, so pushed messages reach whichever
        // instance is active.
        IMChattingHelper.setOnMessageReportCallback(this);
        boolean fullExit = ECPreferences.getSharedPreferences().getBoolean(ECPreferenceSettings.SETTINGS_FULLY_EXIT.getId(), false);
        // When a full exit was requested, the pending init is cancelled and the flag reset first
        // so the next launch starts normally; then the user and SDK are cleared and the process
        // ends. An InvalidClassException from saving skips the exit and falls through to normal
        // resume.
        if (fullExit) {
            try {
                ECHandlerHelper.removeCallbacksRunnOnUI(initRunnable);
                ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
                ClientUserManager.setClientUser(null);
                ECDevice.unInitial();
                finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
                return;
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        }

        // First resume of this instance only: no saved account leads to login, otherwise the user
        // is rebuilt from the account string, logged in, receivers are registered and the SDK
        // started.
        if (!mInitActionFlag) {
            String account = getAutoRegistAccount();
            if (TextUtils.isEmpty(account)) {
                goToLogin();
                return;
            }
            ClientUser user = new ClientUser().from(account);
            ClientUserManager.setClientUser(user);

            autoLogin();

            registerReceiver(new String[]{"com.talvorix.videochat_sync_message", "com.talvorix.videochat.Intent_Action_SDK_CONNECT", "com.talvorix.videochat.Intent_ACTION_KICK_OFF"});

            // The SDK is started only when it is neither connected nor kicked off, so a kicked-off
            // session is not reconnected automatically.
            if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS && !SDKCoreHelper.isKickOff()) {
                SDKCoreHelper.init(this);
            }
            mInitActionFlag = true;
        }
        // Runs on every resume so the request icon matches the database after other screens change
        // it.
        OnUpdateMsgUnreadCounts();

        if (!mHeadSetRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(mHeadSetReceiver, filter);
            mHeadSetRegistered = true;
        }
    }


    private void autoLogin() {
        // Posts the saved phone and encoded password. A flagged success replaces the in-memory
        // user with the server's record, keeping the local password, then stores it and sets the
        // SDK nickname. An unflagged reply or a network failure sends the user back to login. A
        // reply that does not parse does nothing.
        RequestParams params = new RequestParams();
        params.put("phone", ClientUserManager.getClientUser().getPHONE());
        params.put("password", Util.encodeURIComponent(ClientUserManager.getClientUser().getUSERPASSWORD()));

        SingletonHttpClient.getInstance(this).post("https://203.0.113.10:8080/app/user/loginuser", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LoginObjects mLoginObject = JsonUtils.fromJson(new String(responseBody), LoginObjects.class);
                if (mLoginObject != null) {
                    if (mLoginObject.isFlag()) {
                        ClientUser user = mLoginObject.getUserinfo();
                        user.setUSERPASSWORD(ClientUserManager.getClientUser().getUSERPASSWORD());
                        ClientUserManager.setClientUser(user);
                        ClientUser storedUser = DBUtil.getInstance()
                                .searchUserById(user.getUID());
                        // The user is looked up by the server UID; an existing row is updated,
                        // otherwise a new one is inserted.
                        if (storedUser != null) {
                            DBUtil.getInstance().updateUserById(ClientUserManager.getUserId(),user);
                        } else {
                            DBUtil.getInstance().insertUser(user);
                        }
                        setPersonInfo(user.getUSERNAME());
                        MobclickAgent.onProfileSignIn(String.valueOf(user.getUID()));

                    } else {
                        ToastUtil.showMessage(mLoginObject.getMsg());
                        MobclickAgent.reportError(MainActivity.this, mLoginObject.getMsg());
                        goToLogin();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showSnackbar(mainContent, getResources().getString(R.string.error_network_tips));
                goToLogin();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only type 0 reloads friends; a missing extra gives -1 and is ignored.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 0:

                    if (mContactFragment != null && mContactFragment.isAdded()) {
                        mContactFragment.getFriends();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void OnUpdateMsgUnreadCounts() {
        // Any count above 0 sets the flag; invalidateOptionsMenu then re-runs onPrepareOptionsMenu
        // to swap the request icon.
        if (DBUtil.getInstance().isRequestExistData(ClientUserManager.getUserId()) > 0) {
            haveNewRequest = true;
        } else {
            haveNewRequest = false;
        }
        invalidateOptionsMenu();
    }

    private void setPersonInfo(String name) {
        PersonInfo personInfo = new PersonInfo();
        personInfo.setNickName(name);
        ECDevice.setPersonInfo(personInfo, new ECDevice.OnSetPersonInfoListener() {
            @Override
            public void onSetPersonInfoComplete(ECError ecError, int version) {
                // Stores the version reported by the SDK into IMChattingHelper whatever ecError
                // holds.
                IMChattingHelper.getInstance().mServicePersonVersion = version;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing, so the session and
            // receivers stay alive.
            moveTaskToBack(true);
        }
        return false;
    }


    /**
     * Handles the three actions registered in onResume: sync completion dismisses the waiting
     * dialog, SDK connect runs doInitAction and refreshes the call list's connection state, and
     * kick-off shows the dialog with the "kickoffText" extra. Null intents and empty actions are
     * dropped.
     */
    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            Log.d("rylynn", "Main [onReceive] action:" + intent.getAction());

            if ("com.talvorix.videochat_sync_message".equals(intent.getAction())) {
                if (dialog_loading != null) {
                    dialog_loading.dismiss();
                }

            } else if ("com.talvorix.videochat.Intent_Action_SDK_CONNECT".equals(intent.getAction())) {
                doInitAction();
                if (mRecentCallFragment != null && mRecentCallFragment.isAdded()) {
                    mRecentCallFragment.updateConnectState();
                }
            } else if ("com.talvorix.videochat.Intent_ACTION_KICK_OFF".equals(intent.getAction())) {
                handlerKickOff(intent.getStringExtra("kickoffText"));
            }
        }
    }

    /**
     * Delivered only between onStart and onStop. Types 0, 1 and 2 refresh the call, contact and
     * settings fragments; the headset and call events posted by mHeadSetReceiver fall to default
     * here.
     */
    @Subscribe
    public void onMessageEvent(NotifyEvent event) {
        switch (event.type) {
            case 0:
                if (mRecentCallFragment != null && mRecentCallFragment.isAdded()) {
                    mRecentCallFragment.getData();
                }
                break;
            case 1:
                if (mContactFragment != null && mContactFragment.isAdded()) {
                    mContactFragment.getFriends();
                }
                break;
            case 2:

                if (mSettingsFragment != null && mSettingsFragment.isAdded()) {
                    mSettingsFragment.getUserInfo();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops event delivery while the activity is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback set in onResume so IMChattingHelper stops calling into a destroyed
        // activity.
        IMChattingHelper.setOnMessageReportCallback(null);
        if (internalReceiver != null) {
            unregisterReceiver(internalReceiver);
        }
        if (mHeadSetRegistered) {
            unregisterReceiver(mHeadSetReceiver);
        }
        // Covers a destroy within the 3000 ms welcome delay, which would otherwise still build the
        // main UI.
        ECHandlerHelper.removeCallbacksRunnOnUI(initRunnable);
    }
}
