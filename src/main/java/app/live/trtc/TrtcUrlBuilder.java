package app.live.trtc;

import android.net.Uri;

/**
 * Builds the push address of the RTC mode: trtc://cloud.tencent.com/push/streamId?sdkappid=…&userId=….
 */
public class TrtcUrlBuilder {

    /**
     * The last argument is reserved and not part of the address; callers pass 0.
     */
    public static String buildPushUrl(String streamId, String userId, int sdkAppId, int reserved) {
        return new Uri.Builder()
                .scheme("trtc")
                .authority("cloud.tencent.com")
                .appendPath("push")
                .appendPath(streamId)
                .appendQueryParameter("sdkappid", String.valueOf(sdkAppId))
                .appendQueryParameter("userId", userId)
                .build().toString();
    }
}
