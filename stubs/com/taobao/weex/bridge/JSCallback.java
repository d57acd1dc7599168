// Stand-in for the Weex host (com.taobao.weex), which no registry serves: only what this plug-in and its start example use.
package com.taobao.weex.bridge;

/** A script function handed to native code. */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
