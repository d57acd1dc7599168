// Stand-in for the uni-app host (io.dcloud), which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.bridge;

/** A script function handed to native code. */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
