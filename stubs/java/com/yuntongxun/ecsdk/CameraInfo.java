// Stand-in for the cloud communications SDK's CameraInfo (not served by any registry);
// written from this app's calls. The camera is a device: this stand-in describes a fixed pair of
// cameras (index 0 back, index 1 front), each with the same capabilities.
package com.yuntongxun.ecsdk;

public class CameraInfo {

    public int index;
    public String name;
    public CameraCapability[] caps;

    public CameraInfo(int index, String name, CameraCapability[] caps) {
        this.index = index;
        this.name = name;
        this.caps = caps;
    }

    /** The fixed device camera list: index 0 facing back, index 1 facing front. */
    static CameraInfo[] deviceCameras() {
        return new CameraInfo[] {
                new CameraInfo(0, "Camera 0, Facing back, Orientation 90", defaultCaps()),
                new CameraInfo(1, "Camera 1, Facing front, Orientation 270", defaultCaps())
        };
    }

    private static CameraCapability[] defaultCaps() {
        return new CameraCapability[] {
                new CameraCapability(0, 176, 144, 15),
                new CameraCapability(1, 320, 240, 15),
                new CameraCapability(2, 640, 480, 30),
                new CameraCapability(3, 1280, 720, 30),
                new CameraCapability(4, 1920, 1080, 30)
        };
    }
}
