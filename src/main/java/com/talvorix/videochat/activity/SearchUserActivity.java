/*
 * Posts a keyword and the current user id to the searchuser endpoint, then routes by the reply. A
 * friend opens UserInfoActivity with isFriend set. Anyone else opens SearchUserInfoResult with
 * name, thumbnail and VoIP account extras, and both screens get "uid". A search starts from the
 * button or, at once, from a "serachId" extra. A waiting dialog is shown from onStart until
 * onFinish of each request.
 */
package com.talvorix.videochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.SearchUserInfo;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 按ID或手机号搜索用户（也接收扫码结果 serachId）：好友进入用户详情，否则进入搜索结果页
 */
public class SearchUserActivity extends BaseActivity {

    private EditText mEtSearch;
    private View rootLayout;
    private MaterialDialog dialog_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        rootLayout = findViewById(R.id.root_layout);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("搜索联系人");
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim turns an all-blank entry into an empty keyword, which search then rejects
                // with a toast.
                search(mEtSearch.getText().toString().trim());
            }
        });
        String serachId = getIntent().getStringExtra("serachId");
        // A given serachId is put into the box and searched at once, so it needs no tap. The same
        // trim as the button is applied.
        if (!TextUtils.isEmpty(serachId)) {
            mEtSearch.setText(serachId);
            search(serachId.trim());
        }
    }

    private void search(String keyword) {
        // An empty keyword returns before any request is made, so no dialog appears and no handler
        // runs.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showMessage("请输入对方的ID或手机号");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uid", ClientUserManager.getUserId());
        params.put("keyword", keyword);
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/videochat/user/searchuser", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is kept in the field so onFinish can dismiss it. onFinish runs after
                // both success and failure.
                dialog_loading = DialogUtil.showWaitingDialog(SearchUserActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // When JsonUtils returns null, the handler ends silently: no toast and no new
                // screen.
                SearchUserInfo info = JsonUtils.fromJson(new String(responseBody), SearchUserInfo.class);
                if (info == null) {
                    return;
                }
                // Boolean.TRUE.equals treats a null flag as false, so a reply without a flag shows
                // the server's msg.
                if (!Boolean.TRUE.equals(info.getFlag())) {
                    ToastUtil.showMessage(info.getMsg());
                    return;
                }
                SearchUserInfo.UserInfo user = info.getUserinfo();
                Intent i;
                // The same rule applies to ISFRIEND: null or false leads to the search result
                // page, not the details page.
                if (Boolean.TRUE.equals(user.getISFRIEND())) {
                    i = new Intent(SearchUserActivity.this, UserInfoActivity.class);
                    i.putExtra("isFriend", true);
                } else {
                    i = new Intent(SearchUserActivity.this, SearchUserInfoResult.class);
                    i.putExtra("userName", user.getUSERNAME());
                    i.putExtra("userHead", user.getHEADPICTHUMB());
                    i.putExtra("voipaccount", user.getVOIPACCOUNT());
                }
                // uid is put after the branch, so both target screens receive it.
                i.putExtra("uid", user.getUID());
                startActivity(i);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failed request shows the network error in a snackbar on rootLayout. In
                // android-async-http this includes non-2xx replies.
                ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                if (dialog_loading != null) {
                    dialog_loading.dismiss();
                }
            }
        });
    }
}
