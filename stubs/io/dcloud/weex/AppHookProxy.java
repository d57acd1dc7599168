// Stand-in for the uni-app host (io.dcloud), which no registry serves: only what this plug-in uses.
package io.dcloud.weex;

import android.app.Application;

/** Called by the host once the application is created. */
public interface AppHookProxy {
    void onCreate(Application app);
}
