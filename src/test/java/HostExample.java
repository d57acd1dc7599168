/*
 * Uses reflection to call the module registered as LivePusher the way a script would. It runs the
 * host's app proxy, gives the module a new page instance, then calls initWithLiveMode, setObserver
 * and startPush in that order. Each reply is printed to standard output. Nothing is asserted; the
 * output is meant to be read.
 */
import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part under Robolectric and no more. Run with
 * mvn -q test -Dtest=HostExample -Durl=rtmp://localhost/live/a
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the lookup below, which reads what the host registered.
        new TXVideo_AppProxy().onCreate(app);

        WXSDKEngine.DestroyableModule module = (WXSDKEngine.DestroyableModule)
                WXSDKEngine.getModuleClass("LivePusher").getDeclaredConstructor().newInstance();
        // The module needs a page instance before any of its methods runs; here the application is
        // its context.
        module.mWXSDKInstance = new WXSDKInstance(app);

        call(module, "initWithLiveMode", new JSONObject());
        // setObserver takes two callbacks instead of options and a callback, so it is called
        // directly rather than through call.
        module.getClass().getMethod("setObserver", JSCallback.class, JSCallback.class)
                .invoke(module, printer("observer"), printer("setObserver"));
        JSONObject push = new JSONObject();
        // The url system property given with -D picks the push address; without it the local
        // default is used.
        push.put("url", System.getProperty("url", "rtmp://localhost/live/a"));
        call(module, "startPush", push);
    }

    private static void call(Object module, String method, JSONObject args) throws Exception {
        System.out.println("call " + method + " " + args);
        // Methods are looked up by the signature (JSONObject, JSCallback). A missing method throws
        // NoSuchMethodException, and an exception thrown inside the method arrives wrapped in
        // InvocationTargetException.
        module.getClass().getMethod(method, JSONObject.class, JSCallback.class).invoke(module, args, printer(method));
    }

    private static JSCallback printer(String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Kept-alive replies are printed the same way, so repeated observer events appear
                // one line each.
                invoke(data);
            }
        };
    }
}
