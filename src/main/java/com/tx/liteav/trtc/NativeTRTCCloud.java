package com.tx.liteav.trtc;

import com.taobao.weex.WXSDKEngine;

/**
 * Registered module with no methods yet.
 */
public class NativeTRTCCloud extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {
    }
}
