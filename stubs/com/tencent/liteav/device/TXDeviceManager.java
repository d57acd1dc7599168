// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.liteav.device;

/** The camera and audio devices of a pusher. */
public class TXDeviceManager {
    private static final float MAX_ZOOM_RATIO = 5f;

    public enum TXAudioRoute { TXAudioRouteSpeakerphone, TXAudioRouteEarpiece }

    public enum TXSystemVolumeType { TXSystemVolumeTypeAuto, TXSystemVolumeTypeMedia, TXSystemVolumeTypeVOIP }

    private boolean frontCamera = true;
    private boolean autoFocus = true;
    private boolean torch;
    private float zoomRatio = 1f;
    private TXAudioRoute audioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;
    private TXSystemVolumeType volumeType = TXSystemVolumeType.TXSystemVolumeTypeAuto;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        if (frontCamera) {
            torch = false;
        }
        return 0;
    }

    public float getCameraZoomMaxRatio() {
        return MAX_ZOOM_RATIO;
    }

    /** 1 to the maximum ratio; anything else is refused. */
    public int setCameraZoomRatio(float ratio) {
        if (ratio < 1f || ratio > MAX_ZOOM_RATIO) {
            return -2;
        }
        zoomRatio = ratio;
        return 0;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocus;
    }

    public int enableCameraAutoFocus(boolean enable) {
        autoFocus = enable;
        return 0;
    }

    public int setCameraFocusPosition(int x, int y) {
        return 0;
    }

    /** A front camera has no torch. */
    public boolean enableCameraTorch(boolean enable) {
        if (frontCamera) {
            return false;
        }
        torch = enable;
        return true;
    }

    public int setAudioRoute(TXAudioRoute route) {
        audioRoute = route;
        return 0;
    }

    public int setSystemVolumeType(TXSystemVolumeType type) {
        volumeType = type;
        return 0;
    }
}
