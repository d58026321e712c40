// Stand-in for the cloud communications SDK's VideoRatio (not served by any registry);
// written from this app's calls: the remote video's width and height.
package com.yuntongxun.ecsdk;

public class VideoRatio {

    private final int width;
    private final int height;

    public VideoRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
