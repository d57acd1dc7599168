package app.render;

import android.content.Context;

import com.tencent.rtmp.TXLivePusher;

/**
 * Holds the one screen pusher that every TXScreenView shares.
 */
public class ScreenPusherHolder {

    private static final ScreenPusherHolder INSTANCE = new ScreenPusherHolder();

    private TXLivePusher pusher;

    public static ScreenPusherHolder instance() {
        return INSTANCE;
    }

    /**
     * Creates the pusher on first use, with the application context so no activity is kept.
     */
    public synchronized TXLivePusher getPusher(Context context) {
        if (pusher == null) {
            pusher = new TXLivePusher(context.getApplicationContext());
        }
        return pusher;
    }
}
