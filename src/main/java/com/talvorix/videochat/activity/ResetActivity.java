/*
 * Runs a three-step password reset screen in which the user enters a phone number, then a
 * verification code, then a new password; user_step and showUI decide which input layout is
 * visible. The commit menu item checks the current step and starts the next network call. At step
 * 1, checkPhoneNum asks the server about the number and on a matching answer moves to step 2.
 * Entering step 2 starts the resend countdown and, when no countdown was running, getAuthCode
 * requests a code; returned codes go into a three-slot array that the step-2 check compares
 * against. Step 3 sends the new password through resetUser and hands phone and password back to
 * the caller. All three requests share one waiting-dialog field, and the values of second and
 * count_timer decide whether entering step 2 asks for a new code.
 */
package com.talvorix.videochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.ECBaseActivity;
import com.talvorix.videochat.network.SingletonHttpClient;
import com.talvorix.videochat.pojo.GetMessage;
import com.talvorix.videochat.pojo.ResultObject;
import com.talvorix.videochat.util.DialogUtil;
import com.talvorix.videochat.util.JsonUtils;
import com.talvorix.videochat.util.ToastUtil;
import com.talvorix.videochat.util.Util;

public class ResetActivity extends ECBaseActivity implements View.OnClickListener{
	private RelativeLayout root_layout;
	private EditText et_phone,et_password,et_auth;
	private TextView tv_second,tv_hint;
	private ImageView img_clear;
	private RelativeLayout layout_phone,layout_auth,layout_password;
	private MaterialDialog dialog_loading;
	private InputMethodManager imm;
	/**
	 * Set only by the text watcher, when the field holds exactly 11 characters that pass
	 * Util.isMobileNO. The check, code and reset requests all send this value, not the field's
	 * current text.
	 */
	private String phone = "";
	private String password = "";
	private String authcode_input = "";
	/**
	 * Ring buffer of the last three codes the server returned. index_auth names the slot the next
	 * code overwrites, so a fourth code replaces the first.
	 */
	private String[] auth_get = {"","",""};
	private int index_auth = 0;
	private CountDownTimer count_timer;
	private Toolbar mToolbar;
	/**
	 * Seconds left before a resend is allowed. 60 means no countdown has ticked, and showUI(2)
	 * uses that to decide whether to request a new code.
	 */
	private int second = 60;
	private int user_step = 1;//1-填写电话，2-填写验证码,3-填写新密码
	// RegistActivity: the phone must be free, the code is sent with msgtype 0, and the last step registers.
	protected boolean phoneMustBeFree = false;
	/**
	 * Protected like phoneMustBeFree and commitUrl and read each time a request is built, so a
	 * subclass that assigns other values gets a different code type and final endpoint with the
	 * same screen flow.
	 */
	protected int msgType = 1;
	protected String commitUrl = "https://203.0.113.10:8080/videochat/user/editpassword";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        
        findViews();
        initToolbar();
        setOnClickListener();
    }
	

	private void findViews(){
		root_layout = (RelativeLayout)findViewById(R.id.root_layout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_auth = (EditText)findViewById(R.id.et_auth);
		et_password = (EditText)findViewById(R.id.et_password);
		tv_second = (TextView)findViewById(R.id.tv_second);
		tv_hint = (TextView)findViewById(R.id.tv_hint);
		img_clear = (ImageView)findViewById(R.id.img_clear);
		layout_phone = (RelativeLayout)findViewById(R.id.layout_phone);
		layout_auth = (RelativeLayout)findViewById(R.id.layout_auth);
		layout_password = (RelativeLayout)findViewById(R.id.layout_password);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	}
	
	private void initToolbar(){
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("找回密码");
	}
	
	private void setOnClickListener() {
		img_clear.setOnClickListener(this);
		//监听输入的手机号码
		editTextCheckPhone();
	}
	
	private void editTextCheckPhone(){
		et_phone.addTextChangedListener(new TextWatcher() {  

	        public void afterTextChanged(Editable s) { 
	            
	        	if (s.toString().length() > 0) {
					img_clear.setVisibility(View.VISIBLE);
				} else {
					img_clear.setVisibility(View.GONE);
				}
	        	
	        	// Only an exact length of 11 updates phone. Editing the field away from a valid
	        	// number keeps the last valid value here, while the step-1 commit re-checks the
	        	// field text itself.
	        	if (s.toString().length() == 11) {
	        		if (Util.isMobileNO(s.toString())) {
						phone = s.toString();
					} else {
						ToastUtil.showSnackbar(root_layout,"请输入正确的手机号码");
					}
	        		
				}
	        	
	        }  
	          
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {  
	        }  
	          
	        public void onTextChanged(CharSequence s, int start, int before,  
	                int count) {  
	        }

	    }); 
	}
	
	
	//选择填写的内容
	private void showUI(int step)
	{
		// Each case sets user_step, the hint texts and which of the three layouts is shown.
		// Leaving step 2 through case 1 or case 3 cancels the timer but does not reset second.
		switch(step)
		{
		case 1:
			user_step = 1;
			if(count_timer != null)
			{
				count_timer.cancel();
			}
			layout_phone.setVisibility(View.VISIBLE);
			layout_auth.setVisibility(View.GONE);
			tv_second.setVisibility(View.GONE);
			layout_password.setVisibility(View.GONE);
			tv_hint.setText("输入注册时手机号码获取验证码");
			break;
		case 2:
			tv_second.setText("");
			tv_hint.setText("请填写验证码");
			countDownTime();//开启倒计时
			user_step = 2;
			// countDownTime only schedules the timer, and second is decremented in later onTick
			// callbacks, so this check still sees the value from before the restart. Example: a
			// first entry sees 60 and requests a code; coming back from step 3 with 42 seconds
			// left restarts a 42-second timer and sends no request.
			if (second == 60) {
				getAuthCode();// 获取验证码
			} 
			layout_phone.setVisibility(View.GONE);
			layout_auth.setVisibility(View.VISIBLE);
			layout_password.setVisibility(View.GONE);
			tv_second.setVisibility(View.VISIBLE);
			
			break;	
		case 3:
			if(count_timer != null)
			{
				count_timer.cancel();
			}
			user_step = 3;
			tv_hint.setText("请输入密码");
			tv_second.setText("输入6到12位密码");
			layout_phone.setVisibility(View.GONE);
			layout_auth.setVisibility(View.GONE);
			layout_password.setVisibility(View.VISIBLE);
			tv_second.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	// 向服务器发送手机号码获取验证码
	private void getAuthCode() {
		
		RequestParams params = new RequestParams(); 
		params.put("phone", phone);
		params.put("msgtype", msgType);//1:找回密码发验证码
		AsyncHttpClient client = SingletonHttpClient.getInstance(this);
		client.post("http://203.0.113.10:8080/videochat/user/sendauthcode", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						
						dialog_loading = DialogUtil.showWaitingDialog(ResetActivity.this);	
						
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode,
							cz.msebera.android.httpclient.Header[] headers,
							byte[] responseBody) {

						// If parsing yields null, nothing is stored or shown, and the user stays
						// on step 2 with the countdown running.
						GetMessage result = JsonUtils.fromJson(
								new String(responseBody), GetMessage.class);

						if (result != null) {
							boolean flag = result.getFlag();
							if (flag) {
								// 获取到验证码了
								String authcode = result.getAuthcode();
								saveAuthCode(authcode);// 暂存验证码，用数组轮流记录最近三次获取的验证码
								
							} else {
								ToastUtil.showMessage(result.getMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							cz.msebera.android.httpclient.Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.showSnackbar(root_layout,getResources().getString(R.string.error_network_tips));
					}

					@Override
					public void onFinish() {

						dismissPostingDialog();

					}

				});
	}

	/**
	 * Writes into the slot named by index_auth and advances it 0 to 1 to 2 and back to 0. Example:
	 * the first code goes to slot 0 and the fourth code overwrites slot 0 again.
	 */
	private void saveAuthCode(String auth) {
		switch (index_auth) {
		case 0:
			auth_get[0] = auth;
			index_auth = 1;
			break;
		case 1:
			auth_get[1] = auth;
			index_auth = 2;
			break;
		case 2:
			auth_get[2] = auth;
			index_auth = 0;
			break;
		}
	}
	
	//计时器，60秒后才能重发验证码
	private void countDownTime()
	{
		// Cancelling first keeps two timers from decrementing second at the same time.
		if (count_timer != null) {
			count_timer.cancel();
		}
		// The length comes from the current second, so a restart continues from the remaining time
		// rather than a full minute. Each tick lowers second by one instead of reading
		// millisUntilFinished.
		count_timer = new CountDownTimer(second * 1000l, 1000) {

			public void onTick(long millisUntilFinished) {
				second--;
				tv_second.setText("没收到验证码吗？"+second+"秒后点击重试");
			}

			public void onFinish() {
				// Resetting to 60 lets the next showUI(2) request a fresh code.
				second = 60;
				count_timer = null;
				tv_second.setText("没收到验证码吗？ 点击重试");
				// The listener is attached only here and is never removed, so a later tap on
				// tv_second re-enters step 2 even while a new countdown is running.
				tv_second.setOnClickListener(ResetActivity.this);
			}
		};
		count_timer.start();
	}
	
	//修改当前用户的密码
	private void resetUser(){
		RequestParams params = new RequestParams(); 
		params.put("phone",phone);	
		// The password is encoded with Util.encodeURIComponent before posting. The raw value is
		// kept in the field for the result Intent.
		params.put("password", Util.encodeURIComponent(password));
		params.put("authcode", authcode_input);//服务器核对验证码
		AsyncHttpClient client = SingletonHttpClient.getInstance(this);
		client.post(commitUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						dialog_loading = DialogUtil.showWaitingDialog(ResetActivity.this);	
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode,cz.msebera.android.httpclient.Header[] headers,byte[] responseBody) {
						ResultObject reset = JsonUtils.fromJson(
								new String(responseBody), ResultObject.class);
						if (reset != null) {
							boolean flag = reset.isFlag();
							if (flag) {//修改成功
								//返回登录页面并携带手机号码和密码参数
								Intent i = new Intent(ResetActivity.this,LoginActivity.class);
								i.putExtra("phone", phone);
								i.putExtra("password", password);
								setResult(RESULT_OK, i);
								finish();
								
							} else {
								hideSoftKeyboard();
								String msg = reset.getMsg();
								ToastUtil.showMessage(msg);
							}	
						}
					}

					@Override
					public void onFailure(int statusCode,cz.msebera.android.httpclient.Header[] headers,byte[] responseBody, Throwable error) {
						hideSoftKeyboard();
						ToastUtil.showSnackbar(root_layout,getResources().getString(R.string.error_network_tips));
					}

					@Override
					public void onFinish() {
						
						dismissPostingDialog();
					}

				});
	}
	
	private void checkPhoneNum(){
		RequestParams params = new RequestParams(); 
		// This request uses the key mobile, while the code and reset requests send the same number
		// under phone.
		params.put("mobile", phone);
		AsyncHttpClient client = SingletonHttpClient.getInstance(this);
		client.post("http://203.0.113.10:8080/videochat/user/checkphone", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						
						dialog_loading = DialogUtil.showWaitingDialog(ResetActivity.this);	
						
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode,cz.msebera.android.httpclient.Header[] headers,byte[] responseBody) {
						GetMessage result = JsonUtils.fromJson(new String(responseBody), GetMessage.class);
						if (result != null) {
							boolean flag = result.getFlag();
							if (flag) {
								boolean userable = result.getUseable();
								// With phoneMustBeFree false, the flow advances only when the
								// server reports the number as not useable. The opposite answer
								// shows the server's message and stays on step 1.
								if (userable == phoneMustBeFree) {
									showUI(2);//输入验证码
								} else {
									hideSoftKeyboard();
									ToastUtil.showSnackbar(root_layout, result.getMsg());
								}
								
							} else {
								hideSoftKeyboard();
								String msg = result.getMsg();
								ToastUtil.showMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(int statusCode,cz.msebera.android.httpclient.Header[] headers,byte[] responseBody, Throwable error) {
						hideSoftKeyboard();
						ToastUtil.showSnackbar(root_layout,getResources().getString(R.string.error_network_tips));
					}

					@Override
					public void onFinish() {
						dismissPostingDialog();
					}

				});
	}
	
	

	/**
	 * Each onStart stores its dialog in the same field, so this dismisses the most recently shown
	 * one.
	 */
	private void dismissPostingDialog() {
		if (dialog_loading != null) {
			dialog_loading.dismiss();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_commit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back from step 1 closes the screen; any later step goes back one step.
			if (user_step == 1) {
				finish();
			} else if (user_step > 1) {
				// The pre-decrement steps back one page. From 3 to 2 the countdown restarts from
				// the remaining seconds; from 2 to 1 it is cancelled.
				showUI(--user_step);
			} else {
				showUI(user_step);
			}
			break;
		case R.id.menu_commit:

			switch (user_step) {
			case 1:
				// Length is checked on the trimmed text, but isMobileNO receives the untrimmed
				// text.
				if (et_phone.getText().toString().trim().length() == 11) {
					if (Util.isMobileNO(et_phone.getText().toString())) {
						checkPhoneNum();//填写好电话后点击下一步
					} else {
						hideSoftKeyboard();
						ToastUtil.showSnackbar(root_layout, "请输入正确的手机号码");
					}
				} else {
					hideSoftKeyboard();
					ToastUtil.showSnackbar(root_layout, "请输入正确的手机号码");
				}
				break;
			case 2:
				authcode_input = et_auth.getText().toString().trim();
				if (authcode_input != null && !authcode_input.equals("")) {
					// A code from any of the last three requests is accepted locally. resetUser
					// still sends the typed code so the server can check it as well.
					if (authcode_input.equals(auth_get[0])
							|| authcode_input.equals(auth_get[1])
							|| authcode_input.equals(auth_get[2])) {
						showUI(3);// 验证码正确才能跳转
					} else {
						hideSoftKeyboard();
						ToastUtil.showSnackbar(root_layout, "验证码不正确");
					}
				} else {
					hideSoftKeyboard();
					ToastUtil.showSnackbar(root_layout, "请输入验证码");
				}
				break;
			case 3:
				password = et_password.getText().toString().trim();
				if (password != null && !password.equals("")) {
					// Length is counted after trimming, so 6 to 12 characters inclusive pass.
					if ((password.length() >= 6) && (password.length() <= 12)) {
						resetUser();// 修改用户密码
					} else {
						hideSoftKeyboard();
						ToastUtil.showSnackbar(root_layout, "密码最少为6位最多为12位");
					}
				} else {
					hideSoftKeyboard();
					ToastUtil.showSnackbar(root_layout, "请输入新的密码");
				}
				break;
			}

			break;
		}
		return true;
	}
	
	

	/**
	 * Hides the keyboard from whichever of the three fields has focus, so error snackbars are not
	 * covered.
	 */
	private void hideSoftKeyboard() {
		if (et_phone.isFocused()) {
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (et_password.isFocused()) {
			imm.hideSoftInputFromWindow(et_password.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (et_auth.isFocused()) {
			imm.hideSoftInputFromWindow(et_auth.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_clear:
			et_phone.setText("");
	     	break;
		// Reachable only after the listener is attached in the timer's onFinish.
		case R.id.tv_second:
			showUI(2);
			break;
		}	
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after the activity is gone.
		if (count_timer != null) {
			count_timer.cancel();
		}
	}

}
