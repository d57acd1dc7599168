// Stand-in for the Weex host (com.taobao.weex), which no registry serves: only what this plug-in and its start example use.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

/** One page of the host: its context, and where the components' events go. */
public class WXSDKInstance {

    /** Set by the host to hear the events that components fire. */
    public interface OnEventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private final Context context;
    private OnEventListener eventListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onEvent(ref, type, params);
        }
    }
}
