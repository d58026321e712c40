/*
 * Shows one of three raw text resources under a matching toolbar title, chosen by the int "type"
 * extra that the caller puts in the launching intent.
 */
package com.talvorix.videochat.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.util.Util;

public class CopyrightActivity extends BaseActivity {

	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.tv_content)
	TextView mTvContent;

	/**
	 * The values of the type extra; they are package-visible so AboutUsActivity can pass them.
	 */
	static final int PRIVACY = 1;
	static final int PROTOCOL = 2;
	static final int ADDRESS = 3;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		ButterKnife.bind(this);
		initToolbar();
		init();
	}

	private void initToolbar() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("阿布视频通话");
	}

	private void init() {
		// A missing extra defaults to PRIVACY, and an unknown value goes to the default branch,
		// which repeats the ADDRESS case; for example, type 9 shows the address text.
		int type = getIntent().getIntExtra("type", PRIVACY);
		switch (type) {
		case PRIVACY:
			mToolbar.setTitle("隐私政策");
			content = Util.readTxtFile(this, R.raw.privacy);
			break;
		case PROTOCOL:
			mToolbar.setTitle("用户协议");
			content = Util.readTxtFile(this, R.raw.protocol);
			break;
		case ADDRESS:
			mToolbar.setTitle("联系我们");
			content = Util.readTxtFile(this, R.raw.address);
			break;
		default:
			mToolbar.setTitle("联系我们");
			content = Util.readTxtFile(this, R.raw.address);
			break;
		}
		// Null or empty file text leaves the view's text as the layout set it.
		if (content != null && !content.equals("")) {
			mTvContent.setText(content);
		}
	}
}
