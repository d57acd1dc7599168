/*
 * Weex component whose host view is a TXCloudVideoView. The view is registered in
 * RenderViewManager under the page instance and the component's ref when it is created, and
 * unregistered when the activity is destroyed, so a lookup between those two points finds it.
 */
package com.tx.litelivesdk;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import app.render.RenderViewManager;

/**
 * Weex component "TX-View": a video view that a pusher renders into. Its view is known to
 * RenderViewManager under the component's ref, which LivePusher.setRenderView names.
 */
public class TXContainerView extends WXComponent<TXCloudVideoView> {

    public TXContainerView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXContainerView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public TXCloudVideoView initComponentHostView(Context context) {
        TXCloudVideoView view = new TXCloudVideoView(context);
        // Registered where the view is made. A lookup before this point finds nothing, and the
        // callback gets null.
        RenderViewManager.getInstance().addView(getInstance(), getRef(), view);
        return view;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Removes only this ref. The page's map stays in RenderViewManager even when it becomes
        // empty.
        RenderViewManager.getInstance().removeView(getInstance(), getRef());
    }
}
