package app.render;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the video views of the "TX-View" components by page and ref, so that a module can find the
 * view a script names.
 */
public class RenderViewManager {

    private static final RenderViewManager INSTANCE = new RenderViewManager();

    private final Map<WXSDKInstance, Map<String, TXCloudVideoView>> views = new HashMap<>();

    public static RenderViewManager getInstance() {
        return INSTANCE;
    }

    public void addView(WXSDKInstance instance, String ref, TXCloudVideoView view) {
        Map<String, TXCloudVideoView> pageViews = views.get(instance);
        if (pageViews == null) {
            pageViews = new HashMap<>();
            views.put(instance, pageViews);
        }
        pageViews.put(ref, view);
    }

    public void removeView(WXSDKInstance instance, String ref) {
        Map<String, TXCloudVideoView> pageViews = views.get(instance);
        if (pageViews != null) {
            pageViews.remove(ref);
        }
    }

    /**
     * Hands the view of the component with this ref to the callback; null when the page has none.
     */
    public void attachView(WXSDKInstance instance, String ref, RenderViewCallback callback) {
        Map<String, TXCloudVideoView> pageViews = views.get(instance);
        callback.onViewFound(pageViews == null ? null : pageViews.get(ref));
    }
}
