// Stand-in for the LiteAV SDK: the served AAR runs only as native ARM code on Android (UnsatisfiedLinkError on the JVM).
// A plain stand-in: it keeps the state it is given and returns the documented codes; no audio or video is made.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static class TXUGCSimpleConfig {
        public int videoQuality;
        public boolean isFront;
        public int minDuration;
        public int maxDuration;
        public boolean touchFocus;
    }

    public static class TXRecordResult {
    }
}
