/*
 * Shows the friend requests stored locally for the current user, and lets the user accept one or
 * clear them all. getData loads the rows from DBUtil into a list that it shares with
 * RequestAdapter. The adapter reports taps on a face or agree button through onItemClick.
 * Accepting a request sends a FRIENDAGREE message over IMChattingHelper, asks the server to save
 * the friendship, marks the stored request as agreed and stores the requester as a local friend.
 * While resumed, the screen acts as the IM callback, and every pushed message reloads the list.
 */
package com.talvorix.videochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.adapter.RequestAdapter;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.pojo.NotifyEvent;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.PersonInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//验证好友

public class FriendRequestActivity extends BaseActivity
        implements OnItemClickListener,
        IMChattingHelper.OnMessageReportCallback,
        SwipeRefreshLayout.OnRefreshListener {


    @Bind(R.id.recyclerView_friendrequest)
    UltimateRecyclerView mRecyclerView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.root_layout)
    RelativeLayout rootLayout;

    /**
     * Waiting dialog for the friend/save call, created in onStart and dismissed in onFinish.
     */
    private MaterialDialog dialog_loading;
    private RequestAdapter adapter;
    /**
     * The adapter holds this same list instance, so getData refills it in place and then only
     * notifies the adapter.
     */
    private List<FriendRequest> list_friend_request = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendrequest);
        ButterKnife.bind(this);
        initToolbar();
        initData();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("好友请求");
    }

    private void initData() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getData();
    }

    /* 得到好友请求数据*/
    private void getData() {
        List<FriendRequest> savedRequests = DBUtil.getInstance().searchAllRequest(ClientUserManager.getUserId());
        // A null result shows the empty view and leaves the list as it was. A non-null result,
        // even an empty one, replaces the list contents.
        if (savedRequests == null) {
            mRecyclerView.showEmptyView();
        } else {
            list_friend_request.clear();
            list_friend_request.addAll(savedRequests);
        }
        // The adapter is built on the first call only; later calls from onRefresh or onPushMessage
        // reuse it and call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new RequestAdapter(list_friend_request, this);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(View view, Object o) {
        // The adapter passes the row's FriendRequest as the object. A null object, or any view id
        // other than iv_face or btn_agree, is ignored.
        FriendRequest user = (FriendRequest) o;
        if (user != null) {
            switch (view.getId()) {
                case R.id.iv_face:
                    goToUserInfo(user.getUserId(), user.getMessageType());
                    break;
                case R.id.btn_agree:
                    setPersonInfo(ClientUserManager.getClientUser().getUSERNAME());
                    sendFriendRequest(user);
                    break;
            }
        }
    }

    private void goToUserInfo(int uid, String type) {
        // Nothing opens when Util.isFastDoubleClick returns true. isFriend is false only when the
        // type is exactly FRIENDREQUEST; any other type, including null, opens the profile as a
        // friend.
        if (!Util.isFastDoubleClick()) {
            Intent i = new Intent(this, UserInfoActivity.class);
            if ("FRIENDREQUEST".equals(type))
                i.putExtra("isFriend", false);
            else
                i.putExtra("isFriend", true);
            i.putExtra("uid", uid);
            startActivity(i);
        }
    }

    /**
     * 同意好友请求,通知对方并在服务器保存好友记录
     */
    private void sendFriendRequest(FriendRequest user) {
        // The reply describes the current user, not the requester: it carries their VoIP account,
        // thumbnail picture, uid and name, with abType 0 and the current time in milliseconds as a
        // string.
        FriendRequest request = new FriendRequest();
        request.setVoipAccount(ClientUserManager.getClientUser().getVOIPACCOUNT());
        request.setHeadPic(ClientUserManager.getClientUser().getHEADPICTHUMB());
        request.setMessageType("FRIENDAGREE");
        request.setUserId(ClientUserManager.getClientUser().getUID());
        request.setAbType(0);
        request.setAddtime(System.currentTimeMillis() + "");
        request.setUserName(ClientUserManager.getClientUser().getUSERNAME());
        //通知对方已同意好友请求
        IMChattingHelper.sendFriendRequest(user.getVoipAccount(), request);
        //向服务器请求建立服务器上的好友记录
        addFriends(user.getUserId());
        //修改状态为已同意
        DBUtil.getInstance().updateFriendRequest(String.valueOf(user.getUserId()),
                String.valueOf(ClientUserManager.getClientUser().getUID()), "FRIENDAGREE");
        // The local friend record is built from the requester's fields and stored under the
        // current user's uid. This runs right after the HTTP call is queued, so it does not wait
        // for the server's answer.
        ClientUser user_friend = new ClientUser();
        user_friend.setVOIPACCOUNT(user.getVoipAccount());
        user_friend.setUID(user.getUserId());
        user_friend.setHEADPIC(user.getHeadPic());
        user_friend.setUSERNAME(user.getUserName());
        DBUtil.getInstance().insertFriendUser(user_friend, ClientUserManager.getClientUser().getUID());
    }

    /**
     * 向服务器请求建立服务器上的好友记录
     */
    private void addFriends(int frienduid) {
        RequestParams params = new RequestParams();
        params.put("uid", ClientUserManager.getUserId());
        // uid is the current user, and frienduid is the requester's userId.
        params.put("frienduid", frienduid);
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/blooma-phonecall/friend/save", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialog_loading = DialogUtil.showWaitingDialog(FriendRequestActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a false flag produces a message; a true flag or a null result stays silent,
                // because sendFriendRequest has already updated local state.
                ResultObject resultObject = JsonUtils.fromJson(new String(responseBody), ResultObject.class);
                if (resultObject != null) {
                    if (!resultObject.isFlag()) {
                        ToastUtil.showMessage(resultObject.getMsg());
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                if (dialog_loading != null)
                    dialog_loading.dismiss();
            }
        });
    }

    /**
     * 设置个人信息
     */
    private void setPersonInfo(String name) {
        final PersonInfo myInfo = new PersonInfo();
        myInfo.setNickName(name);
        // The listener stores the returned mdfVersion in IMChattingHelper's mServicePersonVersion
        // whatever ecError holds.
        ECDevice.setPersonInfo(myInfo, new ECDevice.OnSetPersonInfoListener() {
            @Override
            public void onSetPersonInfoComplete(ECError ecError, int mdfVersion) {
                IMChattingHelper.getInstance().mServicePersonVersion = mdfVersion;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_request, menu);
        return true;
    }

    //清空本地保存的好友请求
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and back both post NotifyEvent(1) before closing, so the event is sent
                // whichever way the screen is left.
                EventBus.getDefault().post(new NotifyEvent(1));
                finish();
                break;
            case R.id.clear:
                // The confirm dialog opens only when the list has rows.
                if (list_friend_request != null && list_friend_request.size() > 0) {
                    DialogUtil.showConfirmDialog(this, "您确定要清空好友请求吗？", "清除", "取消", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            switch (which) {
                                // POSITIVE shows the empty view, empties the list, refreshes the
                                // adapter and deletes the stored requests for the current uid; any
                                // other button only closes the dialog.
                                case POSITIVE:
                                    if (list_friend_request.size() != 0) {
                                        mRecyclerView.showEmptyView();
                                        list_friend_request.clear();
                                        adapter.notifyDataSetChanged();
                                        DBUtil.getInstance().deleteAllRequests(ClientUserManager.getUserId());
                                    }
                                    break;
                                default:
                            }
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
        // true is returned for every item, including ids not handled here, so none of them reach
        // the superclass.
        return true;
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onMessageReport(ECError error, ECMessage message) {


    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is set in onResume and cleared in onPause, so pushed messages refresh the
        // list only while this screen is in front.
        IMChattingHelper.setOnMessageReportCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IMChattingHelper.setOnMessageReportCallback(null);
    }

    @Override
    public void onPushMessage(ECMessage msg) {
        // Each push rereads every stored request from the database instead of adding the single
        // incoming message.
        getData();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new NotifyEvent(1));
        super.onBackPressed();
    }
}
