// Stand-in for the cloud communications SDK's camera capability entry (not served by any
// registry); written from this app's calls (CameraInfo.caps[i].index/width/height/maxFPS).
package com.yuntongxun.ecsdk;

public class CameraCapability {

    public int index;
    public int width;
    public int height;
    public int maxFPS;

    public CameraCapability(int index, int width, int height, int maxFPS) {
        this.index = index;
        this.width = width;
        this.height = height;
        this.maxFPS = maxFPS;
    }
}
