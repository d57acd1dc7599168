// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.live2.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.TextureView;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePusherImpl {
    public static final int V2TXLIVE_OK = 0;
    public static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;
    public static final int V2TXLIVE_ERROR_REFUSED = -3;

    private final Context context;
    private final V2TXLiveDef.V2TXLiveMode mode;
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private V2TXLivePusherObserver observer;
    private TXCloudVideoView renderView;
    private TextureView preview;
    private boolean pushing;

    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode mode) {
        this.context = context;
        this.mode = mode;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void setObserver(V2TXLivePusherObserver observer) {
        this.observer = observer;
    }

    /** The view gets the local preview surface; null takes it away. */
    public int setRenderView(TXCloudVideoView view) {
        if (renderView != null) {
            renderView.removeView(preview);
        }
        renderView = view;
        if (view != null) {
            preview = new TextureView(context);
            view.addView(preview);
        }
        return V2TXLIVE_OK;
    }

    /** rtmp:// in RTMP mode, trtc:// or room:// in RTC mode; anything else is an invalid parameter. */
    public int startPush(String url) {
        boolean valid = mode == V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP
                ? url != null && url.matches("rtmp://[^/]+/.+")
                : url != null && url.matches("(trtc|room)://[^/]+/.+");
        if (!valid) {
            return V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        pushing = true;
        if (observer != null) {
            // Only Connecting is ever reported here; unlike the SDK, no ConnectSuccess follows,
            // since no server is reached.
            observer.onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusConnecting, "connecting", new Bundle());
        }
        return V2TXLIVE_OK;
    }

    public int stopPush() {
        if (pushing && observer != null) {
            observer.onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusDisconnected, "stopped", new Bundle());
        }
        pushing = false;
        return V2TXLIVE_OK;
    }

    public int startCamera(boolean frontCamera) {
        deviceManager.switchCamera(frontCamera);
        return V2TXLIVE_OK;
    }

    /**
     * From here to resumeVideo the calls only return OK; the SDK would start, stop or pause real
     * capture.
     */
    public int stopCamera() {
        return V2TXLIVE_OK;
    }

    public int startMicrophone() {
        return V2TXLIVE_OK;
    }

    public int stopMicrophone() {
        return V2TXLIVE_OK;
    }

    public int pauseAudio() {
        return V2TXLIVE_OK;
    }

    public int resumeAudio() {
        return V2TXLIVE_OK;
    }

    public int pauseVideo() {
        return V2TXLIVE_OK;
    }

    public int resumeVideo() {
        return V2TXLIVE_OK;
    }

    public int startVirtualCamera(Bitmap image) {
        return image == null ? V2TXLIVE_ERROR_INVALID_PARAMETER : V2TXLIVE_OK;
    }

    public int stopVirtualCamera() {
        return V2TXLIVE_OK;
    }

    /**
     * These setters ignore their arguments and return OK; the SDK applies them to encoding and
     * rendering.
     */
    public int setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality quality) {
        return V2TXLIVE_OK;
    }

    public int setVideoQuality(V2TXLiveDef.V2TXLiveVideoEncoderParam param) {
        return V2TXLIVE_OK;
    }

    public int setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType mirrorType) {
        return V2TXLIVE_OK;
    }

    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        return V2TXLIVE_OK;
    }

    public int setWatermark(Bitmap image, float x, float y, float scale) {
        return V2TXLIVE_OK;
    }

    /** Only while pushing: a snapshot of nothing is refused. */
    public int snapshot() {
        // Returns OK but never calls onSnapshotComplete, through which the SDK delivers the
        // picture.
        return pushing ? V2TXLIVE_OK : V2TXLIVE_ERROR_REFUSED;
    }

    /** The payload types are 5 and 242. */
    public int sendSeiMessage(int payloadType, byte[] data) {
        return payloadType == 5 || payloadType == 242 ? V2TXLIVE_OK : V2TXLIVE_ERROR_INVALID_PARAMETER;
    }

    /** null stops the mixing; a config is answered through onSetMixTranscodingConfig. */
    public int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config) {
        if (config != null && observer != null) {
            observer.onSetMixTranscodingConfig(V2TXLIVE_OK, "");
        }
        return V2TXLIVE_OK;
    }
}
