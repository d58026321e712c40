package com.talvorix.videochat.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvorix.videochat.R;

/**
 * 注册: the steps of ResetActivity (phone, auth code, password) for a phone that has no account
 * yet, ending in the register call; returns phone and password to LoginActivity.
 */
public class RegistActivity extends ResetActivity {

	public RegistActivity() {
		phoneMustBeFree = true;
		msgType = 0;//0:注册发验证码
		commitUrl = "https://203.0.113.10:8080/videochat/user/registuser";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("注册");
		((TextView) findViewById(R.id.tv_hint)).setText("输入手机号码获取验证码");
	}
}
