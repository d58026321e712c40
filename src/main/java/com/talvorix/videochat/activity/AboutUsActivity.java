package com.talvorix.videochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.util.Util;

public class AboutUsActivity extends BaseActivity {

	@Bind(R.id.toolbar)
	Toolbar mToolbar;

	@Nullable
	@OnClick({ R.id.tv_protocol, R.id.tv_privacy, R.id.tv_contact_us })
	void onClick(View v) {
		// Ids outside the three cases fall through and do nothing.
		switch (v.getId()) {
		case R.id.tv_protocol:
			goToProtocol();
			break;
		case R.id.tv_privacy:
			goToPrivacy();
			break;
		case R.id.tv_contact_us:
			goToAddress();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// Binding must follow setContentView so the views exist in the inflated layout, and must
		// precede initToolbar, which reads mToolbar.
		ButterKnife.bind(this);
		initToolbar();
	}

	private void initToolbar() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("关于我们");
	}

	private void goToProtocol() {
		// When isFastDoubleClick returns true the tap is ignored, so a quick repeat starts no
		// second activity.
		if (!Util.isFastDoubleClick()) {
			Intent i = new Intent(this, CopyrightActivity.class);
			i.putExtra("type", CopyrightActivity.PROTOCOL);
			startActivity(i);
		}
	}

	private void goToPrivacy() {
		if (!Util.isFastDoubleClick()) {
			Intent i = new Intent(this, CopyrightActivity.class);
			i.putExtra("type", CopyrightActivity.PRIVACY);
			startActivity(i);
		}
	}

	private void goToAddress() {
		if (!Util.isFastDoubleClick()) {
			Intent i = new Intent(this, CopyrightActivity.class);
			i.putExtra("type", CopyrightActivity.ADDRESS);
			startActivity(i);
		}
	}

}
