package com.lib.common;

import com.taobao.weex.bridge.JSCallback;

/**
 * What the last video flow asked for, read by the screens it opens: the script callback and the
 * screens' options.
 */
public class SingletonCallBack {

    private static final SingletonCallBack INSTANCE = new SingletonCallBack();

    private JSCallback callBack;

    public String musicAddress = "";
    public boolean showMusicOption = true;
    public boolean showRatio = true;
    public boolean showBeauty = true;
    public boolean showAudioEffect = true;
    public boolean showSpeed = true;
    public boolean showDelete = true;
    public boolean saveAlert = true;
    public boolean isEnterprise = false;
    public int maxDuration = 100000000;
    public int pickerMinDuration = -1;
    public int pickerMaxDuration = -1;

    public static SingletonCallBack getInstance() {
        return INSTANCE;
    }

    public JSCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(JSCallback callBack) {
        this.callBack = callBack;
    }
}
