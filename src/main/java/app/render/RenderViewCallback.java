/*
 * Links a view lookup to the pusher. RenderViewManager.attachView looks up the view for a page and
 * ref and calls onViewFound. That method sets the view on the pusher and sends one reply to the
 * script when a callback was given.
 */
package app.render;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Gives the view that RenderViewManager found to the pusher and replies with the pusher's code.
 */
public class RenderViewCallback {

    private final RenderViewManager manager;
    private final V2TXLivePusherImpl livePusher;
    private final JSCallback callback;

    public RenderViewCallback(RenderViewManager manager, V2TXLivePusherImpl livePusher, JSCallback callback) {
        this.manager = manager;
        this.livePusher = livePusher;
        this.callback = callback;
    }

    /**
     * view is null when the page has no component with that ref. It is passed to setRenderView as
     * it is, and the reply carries whatever code the pusher returns for it.
     */
    public void onViewFound(TXCloudVideoView view) {
        int code = livePusher.setRenderView(view);
        if (callback != null) {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("type", "setRenderView");
            // invoke, not invokeAndKeepAlive, so this callback serves for this single reply.
            callback.invoke(json);
        }
    }
}
