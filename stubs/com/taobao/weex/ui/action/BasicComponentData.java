// Stand-in for the Weex host (com.taobao.weex), which no registry serves: only what this plug-in and its start example use.
package com.taobao.weex.ui.action;

/** What the host knows of a component before it is created: its ref and its type name. */
public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
        mComponentType = componentType;
    }
}
