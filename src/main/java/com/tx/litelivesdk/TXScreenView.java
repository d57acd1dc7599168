/*
 * Runs screen-capture live streaming from a Weex component: it hosts a TXCloudVideoView, drives a
 * shared pusher obtained from ScreenPusherHolder, and can show a floating camera window over the
 * screen. startScreen reads the script options and checks audio, camera and overlay permissions in
 * that order; when one is missing it requests it and returns, and onRequestPermissionsResult or
 * onActivityResult later picks up the same sequence. That sequence stops any running push,
 * attaches this component as listener, applies mPushConfig, starts pushing to _url, reports the
 * return code through the stored callback, and starts screen capture. Push events reach script as
 * "statechange", and activity destruction tears everything down.
 */
package com.tx.litelivesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.io.InputStream;

import app.render.CameraFloatingView;
import app.render.ScreenPusherHolder;

public class TXScreenView extends WXComponent<TXCloudVideoView> implements ITXLivePushListener{

    /**
     * Request codes handed to requestPermissions so onRequestPermissionsResult can tell a camera
     * result from an audio result.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;
    private static int REQUEST_PERMISSION_CODE = 1;//权限返回码
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code for the system overlay settings screen; onActivityResult matches on it to
     * resume the start sequence after the user returns.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE=1234;//权限申请码

    private String _url;
    private String _pauseImg;
    /**
     * Options from the most recent startScreen call. The permission callbacks read this again
     * without a null check, so startScreen must have run before any of them fire.
     */
    public JSONObject mOptions;
    private Boolean _mute;
    /**
     * Callback from the last startScreen; it receives {"ret": code} each time startPusher is
     * called with a non-empty URL, including calls made later from the permission callbacks.
     */
    private JSCallback mCallback;

    private Intent serviceIntent;

    private TXLivePushConfig mPushConfig;
    /**
     * Flipped on every successful openCamera call, in both startScreen and the callbacks that
     * resume it.
     */
    private boolean mInCamera = false;
    private CameraFloatingView mFloatingCameraView;


    @JSMethod(uiThread = true)
    public void removeFloatView() {
        if (mFloatingCameraView != null) {
            if (mFloatingCameraView.isShown()) {
                mFloatingCameraView.closeCamera();
            }
            if (mFloatingCameraView.camera != null) {
                mFloatingCameraView.camera.release();
            }
            try{
                mFloatingCameraView.context.unregisterReceiver(mFloatingCameraView.receiver);
            }catch (Exception e){

            }

        }
    }

    public TXScreenView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXScreenView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance,parent,basicComponentData);

    }
    /**
     * Opening the raw resource fills TypedValue with the resource's density. Passing that as
     * inTargetDensity decodes the bitmap at its own density instead of scaling it to the screen.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity =value.density;

        return BitmapFactory.decodeResource(resources, id, opts);
    }

    @Override
    public TXCloudVideoView initComponentHostView(final Context context) {

        mFloatingCameraView = new CameraFloatingView(context);

        //开启录屏Service
        serviceIntent = new Intent();
        serviceIntent.setClassName(context,TCScreenRecordService.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        mPushConfig = new TXLivePushConfig();
        return new TXCloudVideoView(context);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        getContext().stopService(serviceIntent);
        removeFloatView();
        stopScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The user is returning from the overlay settings screen. The camera window opens only if
        // overlays are allowed (always on API 24 and below) and the camera is granted. If
        // openCamera fails, nothing is started; if either permission is missing, streaming still
        // starts without the window.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            //悬浮窗权限（7.0及以下不判断）与摄像头权限
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N || Settings.canDrawOverlays(getContext())) &&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //调用悬浮窗
                if(!mFloatingCameraView.openCamera()){
                    return;
                }
                mInCamera = !mInCamera;
            }

            // The pusher is shared, so a push already running is stopped first. stopScreen also
            // clears the listener, which is why it is set again below.
            if(ScreenPusherHolder.instance().getPusher(getContext()).isPushing()){
                stopScreen();
            }
            ScreenPusherHolder.instance().getPusher(getContext()).setPushListener(this);
            ScreenPusherHolder.instance().getPusher(getContext()).setConfig(mPushConfig);
            // Pushing starts only when a URL prop is set, but screen capture starts in either
            // case.
            if (_url != null && _url.length() > 0) {
                int ret =  ScreenPusherHolder.instance().getPusher(getContext()).startPusher(_url);
                JSONObject result = new JSONObject();
                result.put("ret",ret);
                mCallback.invoke(result);
            }

            ScreenPusherHolder.instance().getPusher(getContext()).startScreenCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int floatview = 1;

        if(mOptions.containsKey("floatview")){
            floatview = mOptions.getInteger("floatview");
        }
        switch (requestCode) {

            //摄像头权限
            case RESULT_CODE_STARTCAMERA: {
                // Camera granted. requestDrawOverLays may open the settings screen and return
                // false; onActivityResult then finishes the start.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (floatview == 1){
                        if(!requestDrawOverLays()){
                            return;
                        }
                        if(!mFloatingCameraView.openCamera()){
                            return;
                        }
                        mInCamera = !mInCamera;

                    }
                    if (ScreenPusherHolder.instance().getPusher(getContext()).isPushing()) {
                        stopScreen();
                    }
                    ScreenPusherHolder.instance().getPusher(getContext()).setPushListener(this);
                    ScreenPusherHolder.instance().getPusher(getContext()).setConfig(mPushConfig);
                    if (_url != null && _url.length() > 0) {
                        int ret =  ScreenPusherHolder.instance().getPusher(getContext()).startPusher(_url);
                        JSONObject result = new JSONObject();
                        result.put("ret",ret);
                        mCallback.invoke(result);
                    }

                } else {
                    if (ScreenPusherHolder.instance().getPusher(getContext()).isPushing()) {
                        stopScreen();
                    }
                    ScreenPusherHolder.instance().getPusher(getContext()).setPushListener(this);
                    ScreenPusherHolder.instance().getPusher(getContext()).setConfig(mPushConfig);
                    if (_url != null && _url.length() > 0) {
                        int ret =  ScreenPusherHolder.instance().getPusher(getContext()).startPusher(_url);
                        JSONObject result = new JSONObject();
                        result.put("ret",ret);
                        mCallback.invoke(result);
                    }
                }


                ScreenPusherHolder.instance().getPusher(getContext()).startScreenCapture();

                break;
            }
            //录音权限
            case RESULT_CODE_STARTAUDIO: {
                // A grant unmutes the pusher. A denial leaves the mute setting unchanged, because
                // startScreen returned before setting it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ScreenPusherHolder.instance().getPusher(getContext()).setMute(false);
                }

                int video = 0;
                if(mOptions.containsKey("video")){
                    video = mOptions.getInteger("video");
                }
                //如果需要执行视频权限申请
                if(video ==1 )
                {
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.CAMERA},
                                RESULT_CODE_STARTCAMERA);

                        // break leaves the switch before anything is pushed; the camera result
                        // under RESULT_CODE_STARTCAMERA later starts the stream.
                        break;
                    }

                    //处理摄像头悬浮窗
                    if (floatview == 1){
                        if(!requestDrawOverLays()){
                            return;
                        }
                        if(!mFloatingCameraView.openCamera()){
                            return;
                        }
                        mInCamera = !mInCamera;
                    }
                }
                if (ScreenPusherHolder.instance().getPusher(getContext()).isPushing()) {
                    stopScreen();
                }
                ScreenPusherHolder.instance().getPusher(getContext()).setPushListener(this);
                ScreenPusherHolder.instance().getPusher(getContext()).setConfig(mPushConfig);
                if (_url != null && _url.length() > 0) {
                    int ret =  ScreenPusherHolder.instance().getPusher(getContext()).startPusher(_url);
                    JSONObject result = new JSONObject();
                    result.put("ret",ret);
                    mCallback.invoke(result);
                }

                ScreenPusherHolder.instance().getPusher(getContext()).startScreenCapture();

                break;
            }
        }
    }

    @JSMethod(uiThread = true)
    public void pausePusher(){

        ScreenPusherHolder.instance().getPusher(getContext()).pausePusher();
    }

    /**
     * Returns true when recording audio is already granted. Otherwise it requests the permission
     * and returns false, and the answer arrives in onRequestPermissionsResult with
     * RESULT_CODE_STARTAUDIO.
     */
    public boolean requestAudio() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 不具有获取音频权限，需要请求权限
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    RESULT_CODE_STARTAUDIO);
            return false;
        }
        return true;

    }

    /**
     * Returns true when overlays can be drawn, which is always the case on API 24 and below.
     * Otherwise it opens the app's overlay settings page and returns false, so the caller must
     * stop and wait for onActivityResult.
     */
    public boolean requestDrawOverLays() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
                ((Activity) getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }
    @JSMethod(uiThread = true)
    public void resumePusher(){
        ScreenPusherHolder.instance().getPusher(getContext()).resumePusher();
    }

    @WXComponentProp(name = "pauseImg")
    public void setPauseImg(String pauseImg) {
        _pauseImg = pauseImg;
        AssetManager assetManager = getContext().getAssets();
        InputStream ims = null;
        try {
            ims = assetManager.open(_pauseImg);
            Bitmap b = BitmapFactory.decodeStream(ims);
            ims.close();
            mPushConfig.setPauseImg(b);
            ScreenPusherHolder.instance().getPusher(getContext()).setConfig(mPushConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @WXComponentProp(name = "url")
    public void setUrl(String url){
        _url = url;
    }

    @JSMethod(uiThread = true)
    public void startScreen(JSONObject options,JSCallback callback){
        mOptions = options;
        mCallback = callback;

        int audio = 0;
        int video = 0;
        int floatview = 1;

        if(mOptions.containsKey("floatview")){
            floatview = mOptions.getInteger("floatview");


            // The position and size of the floating window are read only when the floatview key is
            // present.
            if(mOptions.containsKey("floatX")){
                mFloatingCameraView.savedX = mOptions.getIntValue("floatX");
            }
            if(mOptions.containsKey("floatY")){
                mFloatingCameraView.savedY = mOptions.getIntValue("floatY");
            }
            if(mOptions.containsKey("floatWidth")){
                mFloatingCameraView.savedWidth = mOptions.getIntValue("floatWidth");
            }
            if(mOptions.containsKey("floatHeight")){
                mFloatingCameraView.savedHeight = mOptions.getIntValue("floatHeight");
            }

        }

        if(mOptions.containsKey("audio")){
            audio = mOptions.getInteger("audio");
        }
        if(mOptions.containsKey("video")){
            video = mOptions.getInteger("video");
        }


        //如果需要执行音频权限申请
        if(audio ==1 )
        {
            // Returns while the audio request is pending; RESULT_CODE_STARTAUDIO resumes from the
            // video step.
            if(requestAudio()==false){
                return;
            };
            ScreenPusherHolder.instance().getPusher(getContext()).setMute(false);
        }else {
            ScreenPusherHolder.instance().getPusher(getContext()).setMute(true);
        }
        //如果需要执行视频权限申请
        if(video ==1 )
        {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.CAMERA},
                        RESULT_CODE_STARTCAMERA);

                return;
            }

            //处理摄像头悬浮窗
            if (floatview == 1){
                if(!requestDrawOverLays()){
                    return;
                }
                // The isShown check prevents reopening the camera when startScreen is called again
                // with the window already visible.
                if(!mFloatingCameraView.isShown()){
                    if(!mFloatingCameraView.openCamera()){
                        return;
                    }
                    mInCamera = !mInCamera;
                }

            }

        }

        if(ScreenPusherHolder.instance().getPusher(getContext()).isPushing()){
            stopScreen();
        }

        ScreenPusherHolder.instance().getPusher(getContext()).setPushListener(this);
        ScreenPusherHolder.instance().getPusher(getContext()).setConfig(mPushConfig);
        if (_url != null && _url.length() > 0) {
            int ret =  ScreenPusherHolder.instance().getPusher(getContext()).startPusher(_url);
            JSONObject result = new JSONObject();
            result.put("ret",ret);
            mCallback.invoke(result);
        }

        ScreenPusherHolder.instance().getPusher(getContext()).startScreenCapture();
    }

    @JSMethod(uiThread = true)
    public void stopScreen(){

        ScreenPusherHolder.instance().getPusher(getContext()).stopScreenCapture();
        ScreenPusherHolder.instance().getPusher(getContext()).setPushListener(null);
        ScreenPusherHolder.instance().getPusher(getContext()).stopPusher();
    }

    @Override
    public void onPushEvent(int event, Bundle param){
        JSONObject msg = new JSONObject();
        try {
            for (String k : param.keySet()) {
                try {
                    msg.put(k,param.get(k));
                }catch (JSONException ignored) {

                }
            }

        }catch (JSONException ignored) {

        }
        JSONObject data = new JSONObject();
        try {
            data.put("code",event);
            data.put("detail",msg);
            fireEvent("statechange",data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    @Override
    public  void onNetStatus(Bundle status){

    }
}
