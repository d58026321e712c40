/*
 * Login screen that checks the phone number and password, posts them to the login server and then
 * waits for the SDK to connect before signing the user in. A successful server reply stores the
 * returned user and starts SDK initialization with the waiting dialog still open. The SDK connect
 * broadcast, handled in handleReceiver, closes the dialog and on success saves the user and opens
 * the main screen. The user field is shared state: it stays null until this screen's own server
 * login succeeds. The register and reset screens can return credentials that start a login
 * straight away.
 */
package com.talvorix.videochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.ECBaseActivity;
import com.talvorix.videochat.chat.IMChattingHelper;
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
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.SdkErrorCode;

import cz.msebera.android.httpclient.Header;

import java.io.InvalidClassException;

public class LoginActivity extends ECBaseActivity {

	/**
	 * These fields are filled by ButterKnife.bind in onCreate and cleared again by unbind.
	 */
	@Bind(R.id.et_phone)
	EditText etPhone;
	@Bind(R.id.et_password)
	EditText etPassword;
	@Bind(R.id.layout_root)
	RelativeLayout mLayoutRoot;
	@Bind(R.id.img_clear)
	ImageView img_clear;

	/**
	 * Holds the user only after a successful server reply; handleReceiver ignores connect
	 * broadcasts while it is null.
	 */
	private ClientUser user = null;
	/**
	 * Created anew in each request's onStart, so a second request replaces the reference to the
	 * first dialog.
	 */
	private MaterialDialog dialog_loading;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run before setListener and editTextCheckPhone, which attach listeners to the bound
		// fields.
		ButterKnife.bind(this);
		setListener();
		editTextCheckPhone();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// This action string must match the one tested in handleReceiver.
		registerReceiver(new String[] { "com.talvorix.videochat.Intent_Action_SDK_CONNECT" });
	}

	@OnClick({ R.id.img_clear, R.id.rest_password, R.id.btn_login, R.id.btn_regist })
	public void UIOnClick(View v) {
		switch (v.getId()) {
		case R.id.rest_password:
			goRestPassword();
			break;
		case R.id.btn_regist:
			goRegistActivity();
			break;
		case R.id.btn_login:
			hideSoftKeyboard();
			checkInput();
			break;
		case R.id.img_clear:
			// Clearing the text fires afterTextChanged, which hides this icon again.
			etPhone.setText("");
			break;
		default:
			break;
		}
	}

	private void setListener() {
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, or no action, on the password field starts a login. Every action id
				// returns true and is consumed.
				if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
					checkInput();
				}
				return true;
			}
		});
	}

	/**
	 * 手机号清除图标的添加
	 */
	private void editTextCheckPhone() {
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: text "1" shows the clear icon, and an empty field hides it.
				if (s.toString().length() > 0) {
					img_clear.setVisibility(View.VISIBLE);
				} else {
					img_clear.setVisibility(View.GONE);
				}
			}

		});

	}

	/**
	 * 验证用户信息
	 */
	private void checkInput() {
		// Checks run in order; the first failure shows a snackbar and stops.
		String phoneNum = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showSnackbar(mLayoutRoot, "手机号不能为空");
			return;
		}

		if (!Util.isMobileNO(phoneNum)) {
			ToastUtil.showSnackbar(mLayoutRoot, "请输入正确的手机号");
			return;
		}

		String password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showSnackbar(mLayoutRoot, "密码不能为空");
			return;
		}

		// Length is measured after trimming: "12345" is rejected, "123456" passes, and 13
		// characters are rejected.
		if (password.length() < 6 || password.length() > 12) {
			ToastUtil.showSnackbar(mLayoutRoot, "密码最少为6位最多为12位");
			return;
		}

		// 登陆
		LoginUser(phoneNum, password);
		
	}

	private void LoginUser(final String phone, final String password) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The password is sent through Util.encodeURIComponent, while the plain value is what gets
		// stored on the user later.
		params.put("password", Util.encodeURIComponent(password));
		SingletonHttpClient.getInstance(this).post("https://203.0.113.1:8080/blooma-phonecall/user/loginuser", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						dialog_loading = DialogUtil.showWaitingDialog(LoginActivity.this);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The body is decoded with the platform default charset.
						LoginObjects mLoginObject = JsonUtils.fromJson(new String(responseBody), LoginObjects.class);
						if (null != mLoginObject) {
							if (mLoginObject.isFlag()) {
								user = mLoginObject.getUserinfo();
								if (null != user) {
									// On this path the waiting dialog stays open until the SDK
									// connect broadcast closes it.
									user.setUSERPASSWORD(password);
									ClientUserManager.setClientUser(user);
									SDKCoreHelper.init(LoginActivity.this);
								} else {
									dismissPostingDialog();
									ToastUtil.showSnackbar(mLayoutRoot, "登录服务器失败,请重试");
								}
							} else {
								dismissPostingDialog();
								ToastUtil.showMessage(mLoginObject.getMsg());
							}
						} else {
							// An unparseable reply only closes the dialog, with no message.
							dismissPostingDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						dismissPostingDialog();
						ToastUtil.showSnackbar(mLayoutRoot, getResources().getString(R.string.error_network_tips));
					}
				});
	}

	/**
	 * 广播处理
	 */
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		// Defaults to -1 when the broadcast has no error extra.
		int error = intent.getIntExtra("error", -1);
		String action = intent.getAction();
		// only the end of this screen's own sign-in (LoginUser sets user), not an auto-login's connect
		if ("com.talvorix.videochat.Intent_Action_SDK_CONNECT".equals(action) && null != user) {
			ECDevice.ECConnectState status = SDKCoreHelper.getConnectState();
			// Success needs both a connected state and a success error code.
			if (ECDevice.ECConnectState.CONNECT_SUCCESS == status && error == SdkErrorCode.REQUEST_SUCCESS) {
				onLoginServerSuccess();
				dismissPostingDialog();
				goToMainActivity();
			} else {
				if (intent.hasExtra("error")) {
					// Error 100 closes the dialog without reporting.
					if (100 == error) {
						dismissPostingDialog();
						return;
					}

					// A -1 sent explicitly produces two reports, this one and the general failure
					// below.
					if (error == -1) {
						MobclickAgent.reportError(this, "请检查登陆参数是否正确[" + error + "]");
					}
					MobclickAgent.reportError(this, "登陆失败，请稍后重试["+error+"]");
				}
				dismissPostingDialog();
			}
		}
	}

	/**
	 * 登陆CCP 连接服务器成功后将登陆信息保存至Preference
	 */
	private void onLoginServerSuccess() {

		// Relies on user being non-null, which handleReceiver checks before calling.
		setPersonInfo(user.getUSERNAME());

		// 用户已经成功登录过 设置字段为自动登录模式
		try {
			// A failed save is only printed, and the database and analytics steps still run.
			ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, user.toString(), true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}

		// If a row with this UID exists it is updated under ClientUserManager's id; otherwise a
		// new row is inserted.
		ClientUser storedUser = DBUtil.getInstance().searchUserById(user.getUID());
		if (null != storedUser) {
			DBUtil.getInstance().updateUserById(ClientUserManager.getUserId(), user);
		} else {
			DBUtil.getInstance().insertUser(user);// 插入
		}

		// 统计登录用户账号
		MobclickAgent.onProfileSignIn(String.valueOf(user.getUID()));
	}

	/**
	 * 设置个人信息如个人昵称等
	 */
	private void setPersonInfo(String name) {
		PersonInfo person = new PersonInfo();
		person.setNickName(name);
		// Runs asynchronously; the callback stores the returned version whatever the error.
		ECDevice.setPersonInfo(person, new ECDevice.OnSetPersonInfoListener() {
			@Override
			public void onSetPersonInfoComplete(ECError error, int personVersion) {
				IMChattingHelper.getInstance().mServicePersonVersion = personVersion;
			}
		});
	}

	private void dismissPostingDialog() {
		// Null before any request has started.
		if (null != dialog_loading) {
			dialog_loading.dismiss();
		}
	}

	/**
	 * 跳转注册页面
	 */
	private void goRegistActivity() {
		if (!Util.isFastDoubleClick()) {
			Intent intent = new Intent(this, RegistActivity.class);
			// Request codes 110 and 120 are matched in onActivityResult.
			startActivityForResult(intent, 110);
		}
	}

	/**
	 * 跳转重置密码页面
	 */
	private void goRestPassword() {
		if (!Util.isFastDoubleClick()) {
			Intent intent = new Intent(this, ResetActivity.class);
			startActivityForResult(intent, 120);
		}
	}

	/**
	 * 登录成功，跳转到主页面
	 */
	private void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("launcher_from", 1);
		startActivity(intent);
		// Finishing removes the login screen from the back stack.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Opens the main screen whatever the result code.
		if (requestCode == 42) {
			goToMainActivity();
		}

		// 来自于注册页面或者忘记密码页面的onActivityResult回调
		if ((requestCode == 120 || requestCode == 110) && resultCode == RESULT_OK) {
			String phone = data.getStringExtra("phone");
			String password = data.getStringExtra("password");

			// Non-empty returned credentials are shown and sent straight to LoginUser, skipping
			// checkInput's format and length checks.
			if (null != phone && !phone.equals("") && null != password && !password.equals("")) {
				etPhone.setText(phone);
				etPassword.setText(password);
				LoginUser(phone, password);
			}
		}
	}

	private void hideSoftKeyboard() {
		// Hides the keyboard for whichever field has focus; if neither does, nothing happens.
		if (etPhone.isFocused()) {
			imm.hideSoftInputFromWindow(etPhone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (etPassword.isFocused()) {
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
