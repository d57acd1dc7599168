// Stand-in for the uni-app host (io.dcloud), which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/** Base of the uni-app modules: the host sets mUniSDKInstance, forwards activity results and calls destroy. */
public abstract class UniDestroyableModule {
    public WXSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void destroy();
}
