package com.talvorix.videochat.activity;

import com.talvorix.videochat.activity.parent.BaseActivity;

public class RegistActivity extends BaseActivity {
}
