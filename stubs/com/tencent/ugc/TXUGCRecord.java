// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.ugc;

import android.content.Context;
import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** The one recorder: its preview is a surface put into the view it is given. */
public class TXUGCRecord {
    private static TXUGCRecord instance;

    private final Context context;
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCSimpleConfig config;
    private TXCloudVideoView videoView;

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView videoView) {
        this.config = config;
        this.videoView = videoView;
        videoView.addView(new TextureView(context));
        return 0;
    }

    public void stopCameraPreview() {
        if (videoView != null) {
            videoView.removeAllViews();
            videoView = null;
        }
    }
}
