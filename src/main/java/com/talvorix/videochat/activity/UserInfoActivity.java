/*
 * Shows one user's profile, chosen by the uid and isFriend intent extras. A locally stored copy is
 * displayed at once if there is one, and a server request then refreshes the screen and inserts or
 * updates the local record. For a non-friend the button sends a friend request over IM and to the
 * server; for a friend it starts a call, and the menu offers editing the remark name or deleting
 * the friend. Each server request shows a waiting dialog through the shared dialog_loading field,
 * and onFinish dismisses it. hasChanged makes leaving the screen post NotifyEvent(1) so other
 * screens can refresh.
 */
package com.talvorix.videochat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.chat.IMChattingHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;
import com.talvorix.videochat.pojo.LoginObjects;
import com.talvorix.videochat.pojo.NotifyEvent;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.PersonInfo;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are package-private so the view binder in the same package can assign them;
     * ButterKnife.bind in onCreate fills them.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.iv_head)
    SimpleDraweeView mIvHead;
    @Bind(R.id.tv_usernum)
    TextView mTvUsernum;
    @Bind(R.id.tv_name)
    EmojiconTextView mTvName;
    @Bind(R.id.et_nickname)
    EmojiconEditText mEtNickname;
    @Bind(R.id.tv_des)
    EmojiconTextView mTvDes;
    @Bind(R.id.btn_call)
    Button mBtnCall;
    @Bind(R.id.root_layout)
    LinearLayout rootLayout;
    /**
     * Holds the most recently shown waiting dialog; each request's onFinish dismisses whatever
     * this currently refers to, and each onStart overwrites it.
     */
    private MaterialDialog dialog_loading;
    /**
     * Read from the intent in getData; it decides what the main button does and whether
     * onPrepareOptionsMenu toggles the edit and commit items.
     */
    private boolean isFriend = false;
    /**
     * True while the remark name field is editable; set by the edit item, cleared by commit, and
     * read by changeEditStatus and onPrepareOptionsMenu.
     */
    private boolean isEdit = false;
    /**
     * Set only when a server edit or delete succeeds; Up navigation and onBackPressed then post
     * NotifyEvent(1).
     */
    private boolean hasChanged = false;
    private InputMethodManager imm;
    /**
     * Null until the local lookup or the server reply supplies a user; the click listeners are
     * only registered in setUser, so onClick never runs before this is set.
     */
    private ClientUser mClientUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Binding has to happen before initToolbar and getData, because both of them use the bound
        // views.
        ButterKnife.bind(this);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        initToolbar();
        getData();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getData() {
        // Missing extras give isFriend false and uid -1; a uid of -1 is still looked up locally
        // and sent to the server.
        isFriend = getIntent().getBooleanExtra("isFriend", false);
        int uid = getIntent().getIntExtra("uid", -1);
        if (isFriend) {
            mBtnCall.setText("视频通话");
        } else {
            mBtnCall.setText("添加好友");
        }
        // When a cached user exists it is shown immediately and no waiting dialog appears;
        // otherwise the dialog stays up until getUserInfo's request finishes.
        mClientUser = DBUtil.getInstance().searchUserById(uid);
        if (mClientUser != null) {
            setUser();
        } else {
            dialog_loading = DialogUtil.showWaitingDialog(UserInfoActivity.this);
        }
        getUserInfo(uid);// 本地优先，获取到网络数据后如果有本地数据则跟新，否则，新增
    }

    private void getUserInfo(int uid) {
        RequestParams param = new RequestParams();
        // uid is the signed-in user and touid is the profile being viewed.
        param.put("uid", ClientUserManager.getUserId());
        param.put("touid", uid);
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/phonecall/user/showuserinfo", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A body that parses to null is ignored without any message, leaving whatever
                // setUser already showed.
                LoginObjects mLoginObject = JsonUtils.fromJson(new String(responseBody), LoginObjects.class);
                if (mLoginObject != null) {
                    if (mLoginObject.isFlag()) {
                        mClientUser = mLoginObject.getUserinfo();
                        // The password field is blanked before the user is displayed and written
                        // to the local database.
                        mClientUser.setUSERPASSWORD("");
                        setUser();
                        // Uses the UID returned by the server, not the intent's uid, to decide
                        // between updating and inserting the local row.
                        ClientUser storedUser = DBUtil.getInstance().searchUserById(mClientUser.getUID());
                        if (storedUser != null) {
                            DBUtil.getInstance().updateUserById(mClientUser.getUID(), mClientUser);
                        } else {
                            DBUtil.getInstance().insertUser(mClientUser);
                        }
                    } else {
                        ToastUtil.showMessage(mLoginObject.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The network error tip is shown as a snackbar anchored to the root layout.
                ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog from getData is always
                // dismissed; when a cached user meant no dialog was shown, dismissPostingDialog
                // does nothing.
                dismissPostingDialog();
            }
        });
    }

    private void setUser() {
        // A null or empty head picture leaves the image view unchanged rather than clearing it.
        String face = mClientUser.getHEADPIC();
        if (!TextUtils.isEmpty(face)) {
            mIvHead.setImageURI(Uri.parse(face));
        }
        mTvUsernum.setText("ID:" + mClientUser.getUSERNUM());
        getSupportActionBar().setTitle(mClientUser.getUSERNAME());
        mTvName.setText(mClientUser.getUSERNAME());
        // The editable field shows the remark name if one is set, otherwise the username; the
        // commit menu item later saves this field's text.
        String remarkname = mClientUser.getREMARKNAME();
        if (!TextUtils.isEmpty(remarkname)) {
            mEtNickname.setText(remarkname);
        } else {
            mEtNickname.setText(mClientUser.getUSERNAME());
        }
        String des = mClientUser.getDES();
        if (!TextUtils.isEmpty(des)) {
            mTvDes.setText(des);
        } else {
            mTvDes.setText("暂无签名");
        }
        // Registering the listeners here means they exist only once mClientUser is set; when
        // setUser runs twice (cached data, then network data), the same listener is simply set
        // again.
        mBtnCall.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                // Passes the head picture URI to PhotoActivity as it stands, which may be null or
                // empty.
                Intent i = new Intent(this, PhotoActivity.class);
                i.putExtra("face", mClientUser.getHEADPIC());
                startActivity(i);
                break;
            case R.id.btn_call:
                if (isFriend) {
                    // For a friend, the call is started with their username and VoIP account.
                    ClientUserManager.callVoIPAction(this, mClientUser.getUSERNAME(), mClientUser.getVOIPACCOUNT());
                } else {
                    // Sets the current user's nickname on the IM profile, then disables the button
                    // and removes its listener so a request can only be sent once per screen.
                    setPersonInfo(ClientUserManager.getClientUser().getUSERNAME());
                    mBtnCall.setEnabled(false);
                    mBtnCall.setText("等待验证");
                    mBtnCall.setOnClickListener(null);
                    sendFriendRequest();
                }
                break;
        }
    }


    private void sendFriendRequest() {
        FriendRequest request = new FriendRequest();
        // The request carries the current user's own account, thumbnail, id and name so the
        // receiver can identify the sender; it goes to the viewed user's VoIP account, and the
        // server is then told through addFriends.
        request.setVoipAccount(ClientUserManager.getClientUser().getVOIPACCOUNT());
        request.setHeadPic(ClientUserManager.getClientUser().getHEADPICTHUMB());
        request.setMessageType("FRIENDREQUEST");
        request.setUserId(ClientUserManager.getClientUser().getUID());
        request.setAbType(0);
        request.setUserName(ClientUserManager.getClientUser().getUSERNAME());
        IMChattingHelper.sendFriendRequest(mClientUser.getVOIPACCOUNT(), request);
        addFriends(mClientUser.getUID());
    }

    private void addFriends(int frienduid) {
        RequestParams param = new RequestParams();
        param.put("uid", ClientUserManager.getUserId());
        param.put("frienduid", frienduid);
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/phonecall/friend/add", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Replaces dialog_loading before the request runs, so this request's onFinish
                // dismisses this dialog.
                dialog_loading = DialogUtil.showWaitingDialog(UserInfoActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResultObject resultObject = JsonUtils.fromJson(new String(responseBody), ResultObject.class);
                // A flag of true confirms the request was sent; false shows the server's message;
                // a null parse shows nothing.
                if (resultObject != null) {
                    if (resultObject.isFlag()) {
                        ToastUtil.showSnackbar(rootLayout, "好友请求已发出");
                    } else {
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
                dismissPostingDialog();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userinfo, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility is only changed for friends; for anyone else both items keep whatever
        // visibility the menu resource gives them.
        MenuItem menu_edit = menu.findItem(R.id.menu_edit);
        MenuItem menu_commit = menu.findItem(R.id.commit);
        if (isFriend) {
            if (!isEdit) {
                menu_edit.setVisible(true);
                menu_commit.setVisible(false);
            } else {
                menu_edit.setVisible(false);
                menu_commit.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            // Up posts the refresh event only if a change was confirmed, the same rule
            // onBackPressed follows.
            case android.R.id.home:
                if (hasChanged)
                    EventBus.getDefault().post(new NotifyEvent(1));
                finish();
                break;
            case R.id.edit:
                isEdit = true;
                changeEditStatus();
                break;
            case R.id.delete:
                DialogUtil.showConfirmDialog(this, "您确定要删除该联系人吗？", "删除", "取消", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (which) {
                            // Only the positive button deletes. It removes the local friend row,
                            // then any stored friend request between the two users, then notifies
                            // the friend and the server. Every button dismisses the dialog.
                            case POSITIVE:
                                DBUtil.getInstance().deleteFriend(ClientUserManager.getUserId(), mClientUser.getUID());
                                FriendRequest storedRequest = DBUtil.getInstance().searchFriendRequestById(ClientUserManager.getUserId(), mClientUser.getUID());
                                if (storedRequest != null)
                                    DBUtil.getInstance().deleteOneRequests(mClientUser.getUID(), ClientUserManager.getUserId());
                                deleteFriend();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.commit:
                // The trimmed text of the nickname field becomes the new remark name; leaving edit
                // mode first restores the title, shows the call button and hides the keyboard.
                String des = mEtNickname.getText().toString().trim();
                isEdit = false;
                changeEditStatus();
                changeDes(des);
                break;
            default:
                // Items not handled here fall back to the superclass result.
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void changeEditStatus() {
        // Entering edit mode makes the field focusable and puts the cursor at the trimmed text
        // length; for example, "Tom " has a trimmed length of 3, so the cursor lands before the
        // trailing space. The call button is hidden, and leaving edit mode reverses all of this.
        if (isEdit) {
            getSupportActionBar().setTitle("编辑联系人");
            mEtNickname.setFocusable(true);
            mEtNickname.setFocusableInTouchMode(true);
            mEtNickname.requestFocus();
            mEtNickname.setSelection(mEtNickname.getText().toString().trim().length());
            mBtnCall.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle(mClientUser.getUSERNAME());
            mEtNickname.setFocusable(false);
            mEtNickname.setFocusableInTouchMode(false);
            mBtnCall.setVisibility(View.VISIBLE);
            hideSoftKeyboard();
        }
        // Makes the framework call onPrepareOptionsMenu again so the edit and commit items swap to
        // match isEdit.
        invalidateOptionsMenu();
    }


    private void deleteFriend() {
        // The REMOVEFRIEND message is sent over IM before the server call and is not withdrawn if
        // the server later rejects the delete.
        FriendRequest request = new FriendRequest();
        request.setVoipAccount(ClientUserManager.getClientUser().getVOIPACCOUNT());
        request.setHeadPic(ClientUserManager.getClientUser().getHEADPICTHUMB());
        request.setMessageType("REMOVEFRIEND");
        request.setUserId(ClientUserManager.getClientUser().getUID());
        request.setAbType(0);
        request.setUserName(ClientUserManager.getClientUser().getUSERNAME());
        IMChattingHelper.sendFriendRequest(mClientUser.getVOIPACCOUNT(), request);

        RequestParams param = new RequestParams();
        param.put("uid", ClientUserManager.getUserId());
        param.put("frienduid", mClientUser.getUID());
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/phonecall/friend/del", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                dialog_loading = DialogUtil.showWaitingDialog(UserInfoActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResultObject object = JsonUtils.fromJson(new String(responseBody), ResultObject.class);
                if (object != null) {
                    if (object.isFlag()) {
                        // On success, posts the refresh event and closes the screen straight away;
                        // setting hasChanged matters only if finishing is interrupted.
                        hasChanged = true;
                        EventBus.getDefault().post(new NotifyEvent(1));
                        finish();
                    } else {
                        ToastUtil.showMessage(object.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                dismissPostingDialog();
            }
        });
    }

    private void changeDes(final String des) {
        RequestParams param = new RequestParams();
        param.put("uid", ClientUserManager.getUserId());
        param.put("frienduid", mClientUser.getUID());
        // An empty remark falls back to the username, both in the field and in the value sent; for
        // example, a field cleared to spaces trims to "" and is reset to the username. The local
        // call name is updated and NotifyEvent(0) posted before the server answers, so local state
        // changes even if the request fails.
        if (!"".equals(des)) {
            // The remark is passed through Util.encodeURIComponent before being added to the
            // request.
            param.put("remarkname", Util.encodeURIComponent(des));
            DBUtil.getInstance().updateCallUserName(String.valueOf(mClientUser.getUID()), String.valueOf(ClientUserManager.getUserId()), des);
        } else {
            mEtNickname.setText(mClientUser.getUSERNAME());
            param.put("remarkname", Util.encodeURIComponent(mClientUser.getUSERNAME()));
            DBUtil.getInstance().updateCallUserName(String.valueOf(mClientUser.getUID()), String.valueOf(ClientUserManager.getUserId()), mClientUser.getUSERNAME());
        }
        EventBus.getDefault().post(new NotifyEvent(0));
        SingletonHttpClient.getInstance(this).post("http://203.0.113.10:8080/phonecall/friend/edit", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                dialog_loading = DialogUtil.showWaitingDialog(UserInfoActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResultObject object = JsonUtils.fromJson(new String(responseBody), ResultObject.class);
                if (object != null) {
                    if (!object.isFlag()) {
                        ToastUtil.showMessage(object.getMsg());
                    } else {
                        // Only a confirmed server edit marks the screen as changed; a rejected
                        // edit shows the server's message instead.
                        hasChanged = true;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
            }

            @Override
            public void onFinish() {
                dismissPostingDialog();
            }
        });
    }

    /**
     * Sets the IM profile nickname to the given name; the callback stores the version the SDK
     * reports in IMChattingHelper's shared instance, whatever ecError holds.
     */
    private void setPersonInfo(String name) {
        PersonInfo personInfo = new PersonInfo();
        personInfo.setNickName(name);
        ECDevice.setPersonInfo(personInfo, new ECDevice.OnSetPersonInfoListener() {
            @Override
            public void onSetPersonInfoComplete(ECError ecError, int version) {
                IMChattingHelper.getInstance().mServicePersonVersion = version;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same refresh rule as Up navigation before the default back behaviour closes the
        // screen.
        if (hasChanged)
            EventBus.getDefault().post(new NotifyEvent(1));
        super.onBackPressed();
    }

    private void dismissPostingDialog() {
        // The null check covers the case where a cached user was shown and no request has opened a
        // dialog yet.
        if (dialog_loading != null)
            dialog_loading.dismiss();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // The nickname field's window token picks the window to hide the keyboard from;
        // HIDE_NOT_ALWAYS leaves in place a keyboard that was shown with SHOW_FORCED.
        this.imm.hideSoftInputFromWindow(mEtNickname.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
