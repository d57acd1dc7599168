// Types of the upload client's replacement (see TXUGCPublish): the upload server cannot be had here.
package com.tencent.liteav.demo.videouploader.videoupload;

public class TXUGCPublishTypeDef {

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
        public String fileName;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }
}
