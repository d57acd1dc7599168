// Replacement for the short-video upload client: the upload server cannot be had here, so a video (and its
// cover) is "uploaded" by copying it into a local folder, named by the system property txugc.publish.dir
// (default: ugc_publish under the app's files dir), with real byte progress and the copy's URL as result.
package com.tencent.liteav.demo.videouploader.videoupload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class TXUGCPublish {
    public static final String PUBLISH_DIR_PROPERTY = "txugc.publish.dir";
    public static final int ERR_VIDEO_NOT_FOUND = 1002;
    public static final int ERR_UPLOAD_FAILED = 1003;

    private final Context context;
    private final String customKey;
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;
    private volatile boolean cancelled;

    public TXUGCPublish(Context context, String customKey) {
        this.context = context;
        this.customKey = customKey;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /** Copies the video, reporting progress, then completes; returns the result's code. */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        // The SDK's publishVideo starts an upload and reports later through the listener; here the
        // whole copy runs on the calling thread, so all progress and onPublishComplete come before
        // it returns, and the returned value is the final result code.
        cancelled = false;
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        File video = param.videoPath == null ? null : new File(param.videoPath);
        if (video == null || !video.isFile()) {
            result.retCode = ERR_VIDEO_NOT_FOUND;
            result.descMsg = "video file not found: " + param.videoPath;
        } else {
            try {
                String dirName = System.getProperty(PUBLISH_DIR_PROPERTY,
                        new File(context.getFilesDir(), "ugc_publish").getPath());
                File dir = new File(dirName);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                result.videoId = UUID.randomUUID().toString();
                File videoCopy = new File(dir, result.videoId + "-" + video.getName());
                copy(video, videoCopy, true);
                result.videoURL = Uri.fromFile(videoCopy).toString();
                result.coverURL = "";
                if (!TextUtils.isEmpty(param.coverPath) && new File(param.coverPath).isFile()) {
                    File cover = new File(param.coverPath);
                    File coverCopy = new File(dir, result.videoId + "-" + cover.getName());
                    copy(cover, coverCopy, false);
                    result.coverURL = Uri.fromFile(coverCopy).toString();
                }
                result.retCode = 0;
                result.descMsg = "publish success";
            } catch (IOException e) {
                result.retCode = ERR_UPLOAD_FAILED;
                result.descMsg = e.toString();
            }
        }
        if (listener != null) {
            listener.onPublishComplete(result);
        }
        return result.retCode;
    }

    public void canclePublish() {
        cancelled = true;
    }

    private void copy(File from, File to, boolean reportProgress) throws IOException {
        long total = from.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new IOException("publish cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                if (reportProgress && listener != null) {
                    listener.onPublishProgress(done, total);
                }
            }
        } catch (IOException e) {
            to.delete();
            throw e;
        }
    }
}
