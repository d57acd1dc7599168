package com.tx.litelivesdk;

import com.taobao.weex.WXSDKEngine;

/**
 * Registered module with no methods yet.
 */
public class NativeLiveBase extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {
    }
}
