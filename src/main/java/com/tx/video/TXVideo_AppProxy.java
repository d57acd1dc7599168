/*
 * Hooks application startup to initialise UGCKit and register Weex modules and components under
 * the names JavaScript uses to require them. TXVideoModule is registered under four names, with
 * and without a hyphen, and each name exposes the same methods.
 */
package com.tx.video;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.tencent.qcloud.ugckit.UGCKit;
import com.tx.liteav.trtc.NativeTRTCCloud;
import com.tx.litelivesdk.LiveBase;
import com.tx.litelivesdk.LivePlayer;
import com.tx.litelivesdk.LivePusher;
import com.tx.litelivesdk.NativeLiveBase;
import com.tx.litelivesdk.NativeLivePlayer;
import com.tx.litelivesdk.NativeLivePusher;
import com.tx.litelivesdk.TXContainerView;
import com.tx.litelivesdk.TXScreenView;

import io.dcloud.weex.AppHookProxy;

public class TXVideo_AppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application app) {
        // UGCKit is initialised with the application context before any module or component is
        // registered.
        UGCKit.init(app.getApplicationContext());
        WXSDKEngine.registerModule("TX-UGCRecord", TXVideoModule.class);
        WXSDKEngine.registerModule("TX-UGCPublish", TXVideoModule.class);
        WXSDKEngine.registerComponent("TX-RecordView", TXRecordView.class);
        WXSDKEngine.registerModule("TX-LivePusher", LivePusher.class);
        WXSDKEngine.registerComponent("tx-screenview",TXScreenView.class);
        WXSDKEngine.registerModule("TX-LivePlayer",LivePlayer.class);
        WXSDKEngine.registerModule("TX-LiveBase",LiveBase.class);
        WXSDKEngine.registerComponent("TX-View",TXContainerView.class);

        // The unprefixed names map to the Native classes, apart from the TX- prefixed LivePusher,
        // LivePlayer and LiveBase registrations above.
        WXSDKEngine.registerModule("LivePusher",NativeLivePusher.class);
        WXSDKEngine.registerModule("LivePlayer", NativeLivePlayer.class);
        WXSDKEngine.registerModule("LiveBase",NativeLiveBase.class);
        WXSDKEngine.registerModule("TRTCCloud",NativeTRTCCloud.class);


        WXSDKEngine.registerModule("TXUGCRecord",TXVideoModule.class);
        WXSDKEngine.registerModule("TXUGCPublish", TXVideoModule.class);



    }
}
