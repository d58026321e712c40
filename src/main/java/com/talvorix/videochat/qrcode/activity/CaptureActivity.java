package com.talvorix.videochat.qrcode.activity;

import com.talvorix.videochat.activity.parent.BaseActivity;

/**
 * Scans a QR code and returns its text as the extra "result".
 */
public class CaptureActivity extends BaseActivity {
}
