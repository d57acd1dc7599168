package com.tx.litelivesdk;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import app.render.CallbackRelay;
import app.render.ScreenPushActivity;

/**
 * Weex module "TX-LivePusher": opens the screen push screen, which reports through the callback
 * given here.
 */
public class LivePusher extends WXSDKEngine.DestroyableModule {

    /**
     * Options: "url" to push to, "audio" 1 to push the microphone (default 0, muted).
     */
    @JSMethod(uiThread = true)
    public void startScreen(JSONObject options, JSCallback callback) {
        CallbackRelay.instance().callback = callback;
        Context context = mWXSDKInstance.getContext();
        Intent intent = new Intent(context, ScreenPushActivity.class);
        intent.putExtra("url", options.getString("url"));
        intent.putExtra("audio", options.getIntValue("audio"));
        context.startActivity(intent);
    }

    @Override
    public void destroy() {
    }
}
