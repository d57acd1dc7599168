// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.live2;

import java.util.ArrayList;
import java.util.List;

public class V2TXLiveDef {

    public enum V2TXLiveMode { TXLiveMode_RTMP, TXLiveMode_RTC }

    public enum V2TXLiveAudioQuality { V2TXLiveAudioQualitySpeech, V2TXLiveAudioQualityDefault, V2TXLiveAudioQualityMusic }

    public enum V2TXLiveMirrorType { V2TXLiveMirrorTypeAuto, V2TXLiveMirrorTypeEnable, V2TXLiveMirrorTypeDisable }

    public enum V2TXLiveRotation { V2TXLiveRotation0, V2TXLiveRotation90, V2TXLiveRotation180, V2TXLiveRotation270 }

    public enum V2TXLiveVideoResolutionMode { V2TXLiveVideoResolutionModeLandscape, V2TXLiveVideoResolutionModePortrait }

    public enum V2TXLivePushStatus {
        V2TXLivePushStatusDisconnected, V2TXLivePushStatusConnecting,
        V2TXLivePushStatusConnectSuccess, V2TXLivePushStatusReconnecting
    }

    public enum V2TXLiveVideoResolution {
        V2TXLiveVideoResolution160x160, V2TXLiveVideoResolution270x270, V2TXLiveVideoResolution480x480,
        V2TXLiveVideoResolution320x240, V2TXLiveVideoResolution480x360, V2TXLiveVideoResolution640x480,
        V2TXLiveVideoResolution320x180, V2TXLiveVideoResolution480x270, V2TXLiveVideoResolution640x360,
        V2TXLiveVideoResolution960x540, V2TXLiveVideoResolution1280x720, V2TXLiveVideoResolution1920x1080
    }

    public static class V2TXLiveVideoEncoderParam {
        public V2TXLiveVideoResolution videoResolution;
        public V2TXLiveVideoResolutionMode videoResolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
        public int videoFps = 15;
        public int videoBitrate;

        public V2TXLiveVideoEncoderParam(V2TXLiveVideoResolution resolution) {
            videoResolution = resolution;
        }
    }

    public static class V2TXLiveMixStream {
        public String userId;
        public String streamId;
        public int x;
        public int y;
        public int width = 360;
        public int height = 640;
        public int zOrder;
    }

    public static class V2TXLiveTranscodingConfig {
        public int videoWidth = 360;
        public int videoHeight = 640;
        public int videoBitrate;
        public int videoFramerate = 15;
        public int videoGOP = 2;
        public int audioSampleRate = 48000;
        public int audioBitrate = 64;
        public int audioChannels = 1;
        public List<V2TXLiveMixStream> mixStreams = new ArrayList<>();
    }

    /**
     * Empty in this stub, whereas the SDK's frame carries the pixel data with its format and size.
     */
    public static class V2TXLiveVideoFrame {
    }

    /**
     * Empty here; the SDK's class carries the push statistics as fields, such as frame rate and
     * bitrates.
     */
    public static class V2TXLivePusherStatistics {
    }
}
