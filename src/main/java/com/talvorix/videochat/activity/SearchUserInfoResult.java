/*
 * Shows a found user's avatar, name and ID taken from the launching Intent. The send button both
 * sends a friend-request IM message to that user's VoIP account and posts an add-friend request to
 * the server. ButterKnife fills the view fields in onCreate before getDate writes to them, so
 * binding must come first. isSendOK is changed only by the server callback; a success blocks
 * further sends and closes the screen.
 */
package com.talvorix.videochat.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;

/**
 * 展示搜索到的用户信息，可以向该用户发出好友请求
 */
public class SearchUserInfoResult extends BaseActivity
{

    @Bind(R.id.toolbar)
    Toolbar idToolBar;

    @Bind(R.id.iv_head)
    SimpleDraweeView ivHead;
    @Bind(R.id.tv_usernum)
    TextView tvUsernum;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.root_layout)
    LinearLayout rootLayout;

    /**
     * Holds -1 when the Intent carries no uid. getDate and onClick both treat -1 and 0 as no user.
     */
    private int uid;
    private String userName;
    private String userHead;
    private String voipaccount;

    private MaterialDialog dialog_loading;
    /**
     * Every failure path in addFriends sets this back to false, so the button can be pressed
     * again.
     */
    private boolean isSendOK = false;//好友请求是否已发送成功

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_userinfo);
        ButterKnife.bind(this);
        initToolbar();
        getDate();
    }

    private void getDate()
    {
        userName = getIntent().getStringExtra("userName");
        userHead = getIntent().getStringExtra("userHead");
        voipaccount = getIntent().getStringExtra("voipaccount");// voip账号
        uid = getIntent().getIntExtra("uid", -1);

        // Missing or empty extras leave the layout's default avatar and name in place.
        if (userHead != null && !userHead.equals(""))
        {
            ivHead.setImageURI(Uri.parse(userHead));
        }
        if (userName != null && !userName.equals(""))
        {
            tvName.setText(userName);
        }
        if (uid != -1 && uid != 0)
        {
            tvUsernum.setText("ID:" + uid);
        }
    }

    private void initToolbar()
    {
        setSupportActionBar(idToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("搜索联系人");
    }

    private void dismissPostingDialog()
    {
        if (dialog_loading != null)
        {
            dialog_loading.dismiss();
        }
    }

    @OnClick(R.id.btn_send)
    void onClick(View v)
    {
        // Each accepted click sends the IM message before the server request, whatever the server
        // later answers.
        if (!isSendOK && uid != -1 && uid != 0)
        {
            // 发送IM给好友，询问是否同意加好友
            FriendRequest request = new FriendRequest();
            // Sender details come from the logged-in user held by ClientUserManager, not from the
            // viewed user.
            request.setVoipAccount(ClientUserManager.getClientUser().getVOIPACCOUNT());
            request.setHeadPic(ClientUserManager.getClientUser().getHEADPICTHUMB());
            request.setMessageType("FRIENDREQUEST");// 消息类型
            request.setUserId(ClientUserManager.getClientUser().getUID());
            request.setAbType(0);
            request.setUserName(ClientUserManager.getClientUser().getUSERNAME());
            // voipaccount comes from the Intent and addresses the recipient of the IM message.
            IMChattingHelper.sendFriendRequest(voipaccount, request);

            addFriends(uid);
        }

    }

    // 向服务器提交添加好友
    private void addFriends(int frienduid)
    {

        RequestParams params = new RequestParams();
        // uid is the current user and frienduid is the user shown on this screen.
        params.put("uid", ClientUserManager.getUserId());
        params.put("frienduid", frienduid);

        AsyncHttpClient client = SingletonHttpClient.getInstance(SearchUserInfoResult.this);
        client.post("http://203.0.113.10:8080/videochat/friend/add", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                dialog_loading = DialogUtil.showWaitingDialog(SearchUserInfoResult.this);

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody)
            {

                // A null parse result leaves isSendOK false and shows no message.
                ResultObject resultObject = JsonUtils.fromJson(new String(responseBody), ResultObject.class);

                if (resultObject != null)
                {
                    boolean flag = resultObject.isFlag();
                    if (flag)
                    {
                        isSendOK = true;
                        ToastUtil.showSnackbar(rootLayout, "好友请求已发出");
                        // The screen closes right after the snackbar is posted on its own layout.
                        finish();
                    }
                    else
                    {
                        isSendOK = false;
                        String msg = resultObject.getMsg();
                        ToastUtil.showMessage(msg);
                    }

                }
                else
                {

                    isSendOK = false;
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error)
            {
                // A network failure shows the shared network-error text and allows another
                // attempt.
                isSendOK = false;
                ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish()
            {

                // Runs after success or failure, so the waiting dialog from onStart is always
                // dismissed.
                dismissPostingDialog();
            }

        });
    }
}
