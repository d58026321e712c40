/*
 * Shows the signed-in user's avatar, name and signature plus the app version on a settings screen,
 * and handles five actions: edit profile, feedback, about, update check and logout. ButterKnife
 * binds the views in onCreateView, initView fills them in onViewCreated, and the binding is
 * cleared in onDestroyView. getUserInfo posts the user id to a server, stores the returned profile
 * in the local database and in ClientUserManager, and re-runs initView only while rootLayout is
 * still bound. dialog_loading is shared: checkUpdate opens it, and both the update listener and
 * getUserInfo's finish handler dismiss it. Analytics page timing starts in onResume and ends in
 * onPause.
 */
package com.talvorix.videochat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.AboutUsActivity;
import com.talvorix.videochat.activity.FeedbackActivity;
import com.talvorix.videochat.activity.LoginActivity;
import com.talvorix.videochat.activity.UserInfoEditActivity;
import com.talvorix.videochat.chat.SDKCoreHelper;
import com.talvorix.videochat.db.DBUtil;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.LoginObjects;
import com.talvorix.videochat.util.ClientUserManager;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.ECPreferenceSettings;
import com.talvorix.videochat.util.ECPreferences;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.NetUtil;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.yuntongxun.ecsdk.ECDevice;

import cz.msebera.android.httpclient.Header;

import java.io.InvalidClassException;

public class SettingsFragment extends Fragment {

    /**
     * This is the waiting dialog opened by checkUpdate. It stays null until the first check, which
     * is why getUserInfo's onFinish tests it before dismissing.
     */
    private MaterialDialog dialog_loading;

    /**
     * These fields are filled by ButterKnife.bind and set back to null by unbind in onDestroyView,
     * so they are valid only between those two calls.
     */
    @Bind(R.id.iv_face)
    SimpleDraweeView mIvFace;
    @Bind(R.id.tv_name)
    EmojiconTextView mTvName;
    @Bind(R.id.tv_des)
    EmojiconTextView mTvDes;
    @Bind(R.id.tv_version)
    TextView mTvVersion;
    @Bind(R.id.root_layout)
    LinearLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding here, before onViewCreated runs, is what lets initView use the view fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // When no user is cached, the profile views keep what the layout shows and only the
        // version line is set.
        ClientUser user = ClientUserManager.getClientUser();
        if (user != null) {
            String face = user.getHEADPIC();
            // A null or empty avatar URL leaves the current image in place rather than loading a
            // blank URI.
            if (!TextUtils.isEmpty(face)) {
                mIvFace.setImageURI(Uri.parse(face));
            }
            mTvName.setText(user.getUSERNAME());
            String des = user.getDES();
            if (!TextUtils.isEmpty(des)) {
                mTvDes.setText(des);
            } else {
                mTvDes.setText("暂无签名");
            }
        }
        // For example, a version string of 1.2.0 from Util.getVersion is shown as v1.2.0.
        mTvVersion.setText("v" + Util.getVersion(getActivity()));
    }


    /**
     * onClick事件处理
     */

    @Nullable
    @OnClick({R.id.layout_edit, R.id.layout_feedback, R.id.layout_about, R.id.layout_update, R.id.tv_logout})
    void onClick(View v) {
        // All five bound ids arrive here, and the switch dispatches on the clicked view's id. Any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.layout_edit:  // 编辑个人资料
                goToEditUserInfo();
                break;
            case R.id.layout_feedback:  // 意见反馈
                goToFeedback();
                break;
            case R.id.layout_about:  // 关于我们
                goToAboutUs();
                break;
            case R.id.layout_update:  // 检查更新
                checkUpdate();
                break;
            case R.id.tv_logout:  // 退出当前账号
                logoutAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 更新数据
     */
    public void getUserInfo() {
        // The same id is sent as both uid and touid, so the request asks for the signed-in user's
        // own profile.
        RequestParams params = new RequestParams();
        params.put("uid", ClientUserManager.getUserId());
        params.put("touid", ClientUserManager.getUserId());
        SingletonHttpClient.getInstance(getActivity()).post("http://203.0.113.10:8080/phonecall/user/showuserinfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and parsed into
                // LoginObjects. A null result is dropped without any message.
                LoginObjects mLoginObject = JsonUtils.fromJson(new String(responseBody), LoginObjects.class);
                if (mLoginObject != null) {
                    if (mLoginObject.isFlag()) {
                        ClientUser userInfo = mLoginObject.getUserinfo();
                        // The password is copied from the current in-memory user, so the saved
                        // record keeps it whatever the reply holds in that field.
                        userInfo.setUSERPASSWORD(ClientUserManager.getClientUser().getUSERPASSWORD());
                        // Looking up the row first means a repeat call updates the existing row
                        // for this id instead of inserting it again.
                        ClientUser storedUser = DBUtil.getInstance().searchUserById(ClientUserManager.getUserId());
                        if (storedUser != null) {
                            DBUtil.getInstance().updateUserById(ClientUserManager.getUserId(), userInfo);
                        } else {
                            DBUtil.getInstance().insertUser(userInfo);
                        }
                        // The cache must be updated before the refresh below, because initView
                        // reads the user from ClientUserManager.
                        ClientUserManager.setClientUser(userInfo);
                        if (rootLayout != null) {// 界面已销毁时不再刷新
                            initView();
                        }
                    } else {
                        ToastUtil.showMessage(mLoginObject.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // rootLayout anchors the snackbar and is null after onDestroyView, so a failure
                // that arrives after the view is gone shows nothing.
                if (rootLayout != null) {
                    ToastUtil.showSnackbar(rootLayout, getResources().getString(R.string.error_network_tips));
                }

            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the waiting dialog is closed
                // either way.
                if (dialog_loading != null) {
                    dialog_loading.dismiss();
                }
            }
        });

    }

    /**
     * 意见反馈
     */
    private void goToFeedback() {
        // When Util.isFastDoubleClick reports this tap as a repeat, it is ignored and no second
        // activity is started.
        if (Util.isFastDoubleClick()) {
            return;
        }
        Intent i = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(i);
    }

    /**
     * 编辑个人资料
     */
    private void goToEditUserInfo() {
        // Uses the same repeat-tap guard as goToFeedback.
        if (Util.isFastDoubleClick()) {
            return;
        }
        Intent i = new Intent(getActivity(), UserInfoEditActivity.class);
        startActivity(i);
    }

    /**
     * 关于我们
     */
    private void goToAboutUs() {
        // Uses the same repeat-tap guard as goToFeedback.
        if (Util.isFastDoubleClick()) {
            return;
        }
        Intent i = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(i);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        if (Util.isFastDoubleClick()) {
            return;
        }

        // Without a connection the tap does nothing, with no dialog and no message.
        if (NetUtil.isConnecting(getActivity())) {

            // The dialog is opened before the check starts and is dismissed first in the listener
            // callback, whatever the status.
            dialog_loading = DialogUtil.showWaitingDialog(getActivity(), "正在检查更新...");

            UmengUpdateAgent.setChannel(getActivity().getResources().getString(R.string.channel));
            UmengUpdateAgent.forceUpdate(getActivity());
            // The listener is registered after forceUpdate is called, and the check's result
            // reaches onUpdateReturned below.
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    dialog_loading.dismiss();
                    // A status outside 0 to 3 closes the dialog without showing any message.
                    switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                            break;
                        case 1: // has no update
                            Toast.makeText(getActivity(), "当前已经是最新版本啦", Toast.LENGTH_SHORT).show();
                            break;
                        case 2: // none wifi
                            Toast.makeText(getActivity(), "当前网络不在Wifi环境下", Toast.LENGTH_SHORT).show();
                            break;
                        case 3: // time out
                            Toast.makeText(getActivity(), "连接超时，请重试", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    }

    /**
     * 退出账号
     */
    private void logoutAccount() {
        // Only the positive button logs out; any other button just closes the dialog.
        DialogUtil.showConfirmDialog(getActivity(), "您确定要退出此账号吗？", "退出", "取消", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                switch (which) {
                    case POSITIVE: //确定
                        // The chat SDK session is logged out first, and the SDK itself is torn
                        // down by ECDevice.unInitial below.
                        SDKCoreHelper.logout(false);
                        Intent outIntent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TOP removes the activities above an existing LoginActivity in the
                        // task instead of stacking a new one on top, and the host activity is then
                        // finished.
                        outIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // If the teardown or the preference write throws InvalidClassException,
                        // the trace is printed and the login screen is never opened, so the user
                        // stays on this screen.
                        try {
                            ECDevice.unInitial();
                            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, "", true);
                            startActivity(outIntent);
                            getActivity().finish();
                        } catch (InvalidClassException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed for every button, after the logout steps have run.
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and getUserInfo's callbacks check for this through
        // rootLayout.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This call is paired with onPageEnd in onPause under the same page name, so the analytics
        // library can time the visit.
        MobclickAgent.onPageStart("SettingsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingsFragment");
    }
}
