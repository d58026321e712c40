// Stand-in for the cloud communications SDK's VoIP setup manager (not served by any registry);
// written from this app's calls. Cameras and video are a device and a renderer: it keeps the
// video views and the selected camera, lists the fixed cameras of CameraInfo, and applies
// speaker and mute to the platform AudioManager.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

public class ECVoIPSetupManager {

    public enum Rotate {
        ROTATE_0
    }

    private final Context mContext;
    private SurfaceView mRemoteView;
    private ECCaptureView mLocalView;
    private VoIPCallUserInfo mUserInfo;
    private boolean mLoudSpeaker;
    private boolean mMute;
    private int mCameraIndex = 1;
    private int mCapabilityIndex;
    private int mFps;
    private Rotate mRotate = Rotate.ROTATE_0;

    ECVoIPSetupManager(Context context) {
        mContext = context;
    }

    public synchronized void setVideoView(SurfaceView remoteView, ECCaptureView localView) {
        mRemoteView = remoteView;
        mLocalView = localView;
    }

    public void enableLoudSpeaker(boolean enable) {
        synchronized (this) {
            mLoudSpeaker = enable;
        }
        AudioManager am = audioManager();
        if (am != null) {
            am.setSpeakerphoneOn(enable);
        }
    }

    public void setMute(boolean mute) {
        synchronized (this) {
            mMute = mute;
        }
        AudioManager am = audioManager();
        if (am != null) {
            am.setMicrophoneMute(mute);
        }
    }

    public synchronized void setVoIPCallUserInfo(VoIPCallUserInfo info) {
        mUserInfo = info;
    }

    public CameraInfo[] getCameraInfos() {
        return CameraInfo.deviceCameras();
    }

    public synchronized void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate,
            boolean force) {
        mCameraIndex = cameraIndex;
        mCapabilityIndex = capabilityIndex;
        mFps = fps;
        mRotate = rotate;
    }

    private AudioManager audioManager() {
        if (mContext == null) {
            return null;
        }
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
}
