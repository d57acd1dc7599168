// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    private Bitmap pauseImg;

    /** The picture pushed while the pusher is paused. */
    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public Bitmap getPauseImg() {
        return pauseImg;
    }
}
