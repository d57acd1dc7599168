package app.render;

import com.taobao.weex.bridge.JSCallback;

/**
 * Hands the script callback of LivePusher.startScreen on to ScreenPushActivity, which the system
 * creates and so cannot be given it directly.
 */
public class CallbackRelay {

    private static final CallbackRelay INSTANCE = new CallbackRelay();

    public JSCallback callback;

    public static CallbackRelay instance() {
        return INSTANCE;
    }
}
