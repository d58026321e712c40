/*
 * Lets the signed-in user change their avatar, nickname and signature. onCreate binds the views,
 * sets up the toolbar, fills the fields from the user cached in ClientUserManager and listens for
 * taps on the avatar. Tapping the avatar opens PSActivity with request code 0. onActivityResult
 * then takes the first photo in PSManager, previews it, crops it and uploads it through
 * updetaPhoto. The commit menu item sends the nickname and signature through updetaUserInfo. Each
 * request keeps its waiting dialog in dialog_loading, and leaving the screen posts a NotifyEvent
 * built with 2 on the default EventBus.
 */
package com.talvorix.videochat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.NotifyEvent;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.bramerel.lib.core.PSManager;
import com.bramerel.lib.ui.PSActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改个人信息
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView ivHead;
    private EmojiconEditText etNickname,etdes;
    private TextView tvUsernum;
    private Toolbar mToolbar;
    /**
     * Set in each request's onStart and dismissed in its onFinish through dismissPostingDialog; it
     * stays null until the first request starts.
     */
    private MaterialDialog dialog_loading;
    private LinearLayout root_layout;
    /**
     * Path of the last picked image. It starts empty, so the first non-empty pick always differs
     * from it, and picking the same path again is ignored.
     */
    private String picStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: findViews must fill the view fields before initToolbar, initUserInfo
        // and setOnClickListener use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfoedit);
        findViews();
        initToolbar();
        initUserInfo();
        setOnClickListener();
    }

    private void findViews() {
        root_layout = (LinearLayout) findViewById(R.id.root_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ivHead = (SimpleDraweeView) findViewById(R.id.iv_head);
        tvUsernum = (TextView) findViewById(R.id.tv_usernum);
        etNickname = (EmojiconEditText) findViewById(R.id.et_nickname);
        etdes=(EmojiconEditText) findViewById(R.id.et_des);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("编辑资料");
    }

    private void initUserInfo() {
        ClientUser user = ClientUserManager.getClientUser();
        // With no cached user the views keep their layout defaults.
        if(user == null) {
            return;
        }
        String face = user.getHEADPIC();
        if (!TextUtils.isEmpty(face)) {
            ivHead.setImageURI(Uri.parse(face));
        }
        tvUsernum.setText("ID: " + user.getUSERNUM());
        etNickname.setText(user.getUSERNAME());
        // Puts the cursor after the existing nickname so typing appends to it.
        etNickname.setSelection(etNickname.getText().length());
        String des = user.getDES();
        if (!TextUtils.isEmpty(des)) {
            etdes.setText(des);
        } else {
            etdes.setHint("暂无签名");
        }
    }

    private void setOnClickListener() {
        ivHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head: //头像点击
                if (!Util.isFastDoubleClick()) {// 防止二次点击
                    // Request code 0 is the value onActivityResult checks before reading the
                    // picked photo.
                    startActivityForResult(new Intent(UserInfoEditActivity.this, PSActivity.class), 0);// 启动图片选择模块
                }
                break;
            default:
                break;
        }
    }

    private void updetaPhoto(Bitmap bitmap) {
        // Compresses the bitmap to JPEG at quality 100 in memory and sends the bytes as a stream.
        // The response only produces a message; the cached user's avatar is not updated here.
        RequestParams parms = new RequestParams();
        parms.put("uid", ClientUserManager.getUserId());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byte_arr = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(byte_arr);
        parms.put("photo", bais);
        parms.put("photo", "havePhoto");
        SingletonHttpClient.getInstance(UserInfoEditActivity.this).post("http://203.0.113.10:8080/example-app/user/editheadpic", parms, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialog_loading = DialogUtil.showWaitingDialog(UserInfoEditActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes with the platform default charset. If JSON parsing yields null, no
                // message is shown at all.
                String content = new String(responseBody);
                ResultObject result = JsonUtils.fromJson(content,ResultObject.class);
                if (result != null && result.isFlag()) {
                    ToastUtil.showMessage(result.getMsg());
                } else if (result != null) {
                    ToastUtil.showMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(UserInfoEditActivity.this, "当前网络不给力,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissPostingDialog();
            }
        });
    }

    //更新用户名与 签名
    private void updetaUserInfo(final String username, String des) {
        // Both values are URL-encoded before being added. The signature may be an empty string,
        // because commit only requires a nickname.
        RequestParams Params = new RequestParams();
        Params.put("uid", ClientUserManager.getUserId());
        Params.put("username", Util.encodeURIComponent(username));
        Params.put("des",Util.encodeURIComponent(des));
        SingletonHttpClient.getInstance(UserInfoEditActivity.this).post("http://203.0.113.10:8080/example-app/user/edituserinfo", Params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialog_loading = DialogUtil.showWaitingDialog(UserInfoEditActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                ResultObject resultObject = JsonUtils.fromJson(content, ResultObject.class);
                if (resultObject != null) {
                    if (resultObject.isFlag()) {
                        // On success this posts the refresh event, closes the screen and shows the
                        // server message both as a snackbar and as a toast.
                        EventBus.getDefault().post(new NotifyEvent(2));//发送刷新提示消息
                        UserInfoEditActivity.this.finish();//关闭个人资料编辑页面
                        ToastUtil.showSnackbar(root_layout, resultObject.getMsg());
                        ToastUtil.showMessage(resultObject.getMsg());
                    } else {
                        ToastUtil.showMessage(resultObject.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP failure or unreachable server shows the network error string from
                // resources.
                ToastUtil.showSnackbar(root_layout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                dismissPostingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whether there is a new photo depends on PSManager's selected list, not on resultCode. A
        // list left from an earlier pick is read again when this request code returns.
        if (requestCode == 0 && PSManager.getInstance().getPhotos().size() > 0) {
            String path = PSManager.getInstance().getPhotos().get(0).path;// 选中的图片路径
            // For example, if picStr is "/a.jpg" and the same "/a.jpg" comes back, nothing is
            // previewed or uploaded. A new path replaces picStr first.
            if (path != null && ! path.equals("") && ! picStr.equals(path)) {
                picStr = path;
                /**加载本地图片，使用单独的一个文件路径Uri时候*/
                Picasso.with(UserInfoEditActivity.this).load("file://" + path).into(ivHead);
                updetaPhoto(Util.ImageCrop(Util.readImagePath(picStr)));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true. Other items, including a too-fast second commit, return
        // the superclass result.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                EventBus.getDefault().post(new NotifyEvent(2));//发送刷新提示消息
                finish();
                break;
            case R.id.menu_commit:
                if (!Util.isFastDoubleClick()) {// 防止二次点击
                    String Nickname = etNickname.getText().toString().trim();
                    // The nickname is trimmed first, so a nickname of only spaces counts as empty
                    // and is rejected with a snackbar.
                    if (!TextUtils.isEmpty(Nickname)) {
                        String des=etdes.getText().toString().trim();
                        updetaUserInfo(Nickname,des);
                    } else {
                        ToastUtil.showSnackbar(root_layout, "请输入昵称");
                    }
                    break;
                }
                // a fast repeated click falls through to the default handling

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    private void dismissPostingDialog() {
        // The null check covers the case where no request has started yet.
        if (dialog_loading != null) {
            dialog_loading.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The event is posted before super.onBackPressed, so it goes out before the activity
        // finishes. This matches the home button path.
        EventBus.getDefault().post(new NotifyEvent(2));//发送刷新提示消息
        super.onBackPressed();
    }
}
