package com.tx.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TXVideoModuleTest {
    @Test
    public void registersEveryName() {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        assertEquals(TXVideoModule.class, WXSDKEngine.getModuleClass("TXUGCPublish"));
    }
}
