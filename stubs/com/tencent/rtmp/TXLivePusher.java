// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

public class TXLivePusher {
    /** PUSH_EVT_PUSH_BEGIN: the push has started. */
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;

    private ITXLivePushListener listener;
    private TXLivePushConfig config;
    private boolean pushing;
    private boolean mute;
    private boolean capturing;
    private boolean paused;

    public TXLivePusher(Context context) {
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public boolean isPushing() {
        return pushing;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isPaused() {
        return paused;
    }

    /** 0 when started; -1 for an address that is not rtmp://. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://") || url.length() == "rtmp://".length()) {
            return -1;
        }
        pushing = true;
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("EVT_MSG", "push begin");
            listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, bundle);
        }
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
    }

    public void startScreenCapture() {
        capturing = true;
    }

    public void stopScreenCapture() {
        capturing = false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }
}
