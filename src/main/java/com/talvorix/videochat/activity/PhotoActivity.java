/*
 * Shows one picture full screen in a Fresco SimpleDraweeView, taking it from the "face" URI extra.
 * A Toolbar with an up button sits above it, and BaseActivity closes the screen when that button
 * is pressed. A tap on the picture also finishes the screen.
 */
package com.talvorix.videochat.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;

/**
 * 全屏查看头像，点击图片关闭
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private SimpleDraweeView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ivPhoto = (SimpleDraweeView) findViewById(R.id.iv_photo);
        initToolbar();

        String face = getIntent().getStringExtra("face");
        if (!TextUtils.isEmpty(face)) {
            ivPhoto.setImageURI(Uri.parse(face));
        } else {
            ivPhoto.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
        }
        ivPhoto.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns a bar only after setSupportActionBar, so initToolbar must
        // run after mToolbar has been found.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("头像");
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
