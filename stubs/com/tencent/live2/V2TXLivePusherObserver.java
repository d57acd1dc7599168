// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.live2;

import android.graphics.Bitmap;
import android.os.Bundle;

/** The pusher's events; every method does nothing unless overridden. */
public abstract class V2TXLivePusherObserver {
    public void onError(int code, String msg, Bundle extraInfo) {
    }

    public void onWarning(int code, String msg, Bundle extraInfo) {
    }

    public void onCaptureFirstAudioFrame() {
    }

    public void onCaptureFirstVideoFrame() {
    }

    public void onMicrophoneVolumeUpdate(int volume) {
    }

    public void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status, String msg, Bundle extraInfo) {
    }

    public void onStatisticsUpdate(V2TXLiveDef.V2TXLivePusherStatistics statistics) {
    }

    public void onSnapshotComplete(Bitmap image) {
    }

    public void onGLContextCreated() {
    }

    public int onProcessVideoFrame(V2TXLiveDef.V2TXLiveVideoFrame srcFrame, V2TXLiveDef.V2TXLiveVideoFrame dstFrame) {
        return 0;
    }

    public void onGLContextDestroyed() {
    }

    public void onSetMixTranscodingConfig(int code, String msg) {
    }
}
