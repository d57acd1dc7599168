package op234qwojf.op234qwojf.b;

import android.content.Context;

import com.tencent.rtmp.TXLivePusher;

/**
 * Holds the one screen pusher that every TXScreenView shares.
 */
public class f {

    private static final f INSTANCE = new f();

    private TXLivePusher pusher;

    public static f a() {
        return INSTANCE;
    }

    /**
     * Creates the pusher on first use, with the application context so no activity is kept.
     */
    public synchronized TXLivePusher a(Context context) {
        if (pusher == null) {
            pusher = new TXLivePusher(context.getApplicationContext());
        }
        return pusher;
    }
}
