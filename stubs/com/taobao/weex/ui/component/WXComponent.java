// Stand-in for the Weex host (com.taobao.weex), which no registry serves: only what this plug-in and its start example use.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

/** A native view that the page places; the host calls createView once and hands it the activity's events. */
public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    /** The host's part: creates the host view through initComponentHostView. */
    public T createView() {
        mHost = initComponentHostView(getContext());
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityDestroy() {
    }
}
