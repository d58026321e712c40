/*
 * Opens the camera in onResume and releases it in onPause and onDestroy, so it is held only while
 * the screen is in front. Every preview frame goes to onPreviewFrame, which decodes the luminance
 * plane with ZXing's QRCodeReader. The first frame that decodes sets the result and finishes the
 * screen. hasSurface lets the surface callbacks and openCamera meet in either order.
 */
package com.talvorix.videochat.qrcode.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvorix.videochat.R;
import com.talvorix.videochat.activity.parent.BaseActivity;
import com.talvorix.videochat.util.ToastUtil;

import java.io.IOException;

/**
 * Scans a QR code and returns its text as the extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Toolbar mToolbar;
    private SurfaceView surfaceView;

    private Camera camera;
    /**
     * Needed because surfaceCreated can run before or after openCamera, and whichever runs second
     * sets the display.
     */
    private boolean hasSurface = false;
    /**
     * The preview size is read on each open, and every frame is read with these dimensions.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * A single reader serves every frame and is reset after each attempt in the finally block.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
        initToolbar();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("扫一扫");
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    // The preview starts at once; the surface is set when it exists (Camera allows setting it
    // once after startPreview), so frames come even before surfaceCreated.
    private void openCamera() {
        try {
            // Camera.open throws RuntimeException when the camera is busy or unavailable, and
            // returns null when there is no back camera. Both cases end in the toast and finish.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.showMessage("无法打开相机");
            finish();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // In portrait only the shown preview is turned by 90 degrees. The frame bytes keep the
        // sensor orientation, and the decoder reads them that way.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        if (hasSurface) {
            setPreviewDisplay(surfaceView.getHolder());
        }
        // The callback is set before startPreview, so the first frames already reach
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Stop, clear the callback, then release. A released Camera must not be used again, so
            // the field is nulled and the next onResume opens a fresh one.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The luminance plane needs width times height bytes, so a 640x480 frame needs at least
        // 307200. Shorter frames, and frames that arrive after finish, are skipped.
        if (isFinishing() || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        // The crop covers the whole frame at 0,0, with no mirroring. Only the leading luminance
        // bytes are read, so the chroma bytes after them are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            // decode signals no code, a bad checksum or a bad format with ReaderException
            // subclasses, which the catch below absorbs.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            // After finish, later frames see isFinishing and return, so the result is set once.
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from setting the display again. When the
        // camera is not open yet, openCamera sets the display later through hasSurface.
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                setPreviewDisplay(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps the next openCamera from using a destroyed surface. The next
        // surfaceCreated supplies the new one.
        hasSurface = false;
    }
}
