/*
 * Shows a front-camera preview inside a Weex component by pointing the TXUGCRecord singleton at
 * this component's TXCloudVideoView. startPreview starts the preview if the camera is granted and
 * otherwise requests the permission; onRequestPermissionsResult starts the same preview after a
 * grant. Activity destruction stops the preview and detaches the listener.
 */
package com.tx.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

public class TXRecordView extends WXComponent<TXCloudVideoView> implements TXRecordCommon.ITXVideoRecordListener{

    /**
     * Request code that matches the camera result in onRequestPermissionsResult.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance,parent,basicComponentData);

    }

    @Override
    public TXCloudVideoView initComponentHostView(final Context context) {
        return new TXCloudVideoView(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case RESULT_CODE_STARTCAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TXRecordCommon.TXUGCSimpleConfig mConfig = new TXRecordCommon.TXUGCSimpleConfig();
                    mConfig.videoQuality = 2;
                    mConfig.isFront = true;
                    // Durations are in milliseconds: 5 * 1000 = 5000 for the minimum and 60 * 1000
                    // = 60000 for the maximum.
                    mConfig.minDuration = 5 * 1000;
                    mConfig.maxDuration = 60 * 1000;
                    mConfig.touchFocus = false;
                    TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(mConfig, this.getHostView());
                }
                break;
            }
        }
    }

    @JSMethod
    public void startPreview(){
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            TXRecordCommon.TXUGCSimpleConfig mConfig = new TXRecordCommon.TXUGCSimpleConfig();
            mConfig.videoQuality = 2;
            mConfig.isFront = true;
            mConfig.minDuration = 5 * 1000;
            mConfig.maxDuration = 60 * 1000;
            mConfig.touchFocus = false;
            TXUGCRecord.getInstance(getContext()).setVideoRecordListener(this);
            TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(mConfig, this.getHostView());
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.CAMERA},
                    RESULT_CODE_STARTCAMERA);

        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        TXUGCRecord.getInstance(getContext()).stopCameraPreview();
        TXUGCRecord.getInstance(getContext()).setVideoRecordListener(null);
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {

    }

    @Override
    public void onRecordProgress(long milliSecond) {

    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {

    }
}
