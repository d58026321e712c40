// Stand-in for the cloud communications SDK's local camera preview view (not served by any
// registry); written from this app's calls. The camera is a device: this SurfaceView draws
// nothing and only keeps the capture parameters it is given.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ECCaptureView extends SurfaceView {

    private int mCameraIndex = 1;
    private int mCapabilityIndex;

    public ECCaptureView(Context context) {
        super(context);
    }

    public ECCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ECCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCaptureParams(int cameraIndex, int capabilityIndex) {
        mCameraIndex = cameraIndex;
        mCapabilityIndex = capabilityIndex;
    }

    /** Swaps between the back (0) and the front (1) camera. */
    public void switchCamera() {
        mCameraIndex = mCameraIndex == 0 ? 1 : 0;
    }

    public void onResume() {
    }
}
