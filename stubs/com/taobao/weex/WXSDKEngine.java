// Stand-in for the Weex host (com.taobao.weex), which no registry serves: only what this plug-in and its start example use.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

/** Keeps the module and component registrations so that the host can find them by name. */
public class WXSDKEngine {

    private static final Map<String, Class<?>> modules = new HashMap<>();
    private static final Map<String, Class<?>> components = new HashMap<>();

    /** Base of the modules the host creates; the host sets mWXSDKInstance and calls destroy at the end. */
    public static abstract class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }

    public static boolean registerModule(String name, Class<?> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String name, Class<?> componentClass) {
        components.put(name, componentClass);
        return true;
    }

    public static Class<?> getModuleClass(String name) {
        return modules.get(name);
    }

    public static Class<?> getComponentClass(String name) {
        return components.get(name);
    }
}
