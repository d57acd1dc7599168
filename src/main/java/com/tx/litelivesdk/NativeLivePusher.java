/*
 * Bridges a Weex script to a single live-stream push engine, which it creates, configures and
 * tears down. Script must call initWithLiveMode first, because most methods return at once, with
 * no reply, while the pusher field is still null. Each method reads its arguments from a JSON
 * object and substitutes a default for any key that is absent. It then calls the pusher or one of
 * its device, beauty or audio-effect managers and usually answers once with a JSON object whose
 * "type" names the method and whose "code" holds the engine's return value. Push events reach
 * script through the shared pushCallBack field, which setObserver fills and removeObserver clears.
 * Filter, watermark and virtual-camera images are read from the app's bundled assets.
 */
package com.tx.litelivesdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.render.RenderViewCallback;
import app.render.RenderViewManager;
import app.live.trtc.TrtcUrlBuilder;

/**
 * Weex module owning one pusher per instance; destroy is called by the Weex engine when the
 * module's instance goes away, and initWithLiveMode also calls it before replacing the pusher.
 */
public class NativeLivePusher extends WXSDKEngine.DestroyableModule{

    /**
     * Script callback that receives push events (onError, onWarning, onPushStatusUpdate,
     * onSetMixTranscodingConfig) through invokeAndKeepAlive, which lets it fire many times. The
     * observer reads this field at the moment each event arrives, so clearing it silences later
     * events without unregistering the observer from the pusher.
     */
    private JSCallback pushCallBack;

    /**
     * Null until initWithLiveMode runs. While it is null, every guarded method returns before
     * touching its callback, so script waiting on a reply simply gets none.
     */
    private V2TXLivePusherImpl livePusher;

    @JSMethod(uiThread = true)
    public void setRenderView(JSONObject args,JSCallback callback) {
        // Without a pusher there is nothing to draw into, so the view is not attached and no reply
        // is sent.
        if(livePusher == null){
            return;
        }
        RenderViewManager render = RenderViewManager.getInstance();
        // The view reference falls back to an empty string when "view" is missing. This method
        // never invokes the script callback itself; it hands it to the RenderViewCallback together
        // with the render manager and pusher, and any reply comes from there.
        render.attachView(mWXSDKInstance,args.containsKey("view")?args.getString("view"):"",new RenderViewCallback(render,livePusher,callback));
    }

    /**
     * Stops the push, camera and microphone that script left running.
     */
    @Override
    public void destroy() {
        // Stops the push first, then the camera, then the microphone. The field keeps its value
        // afterwards, so methods called later still reach the stopped pusher until
        // initWithLiveMode replaces it.
        if(livePusher != null){
            livePusher.stopPush();
            livePusher.stopCamera();
            livePusher.stopMicrophone();
        }
    }

    @JSMethod(uiThread = true)
    public void enableCameraAutoFocus(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // An absent "enable" counts as true, so an empty argument object turns autofocus on rather
        // than off.
        boolean enable = args.containsKey("enable")?args.getBoolean("enable"):true;
        int code = livePusher.getDeviceManager().enableCameraAutoFocus(enable);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","enableCameraAutoFocus");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void enableCameraTorch(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        boolean enable = args.containsKey("enable")?args.getBoolean("enable"):true;
        // The torch call returns a boolean instead of an int code, so the reply carries it under
        // "enable" and has no "code" key.
        boolean code = livePusher.getDeviceManager().enableCameraTorch(enable);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("enable",code);
            json.put("type","enableCameraTorch");
            callback.invoke(json);
        }
    }

    /**
     * Runs off the UI thread and returns its string straight to script instead of using a
     * callback. It does not touch the pusher, so it works before initWithLiveMode.
     */
    @JSMethod(uiThread = false)
    public String generateTRTCPushUrl(JSONObject args){
        String streamId = args.containsKey("streamId")?args.getString("streamId"):"";
        String userId = args.containsKey("userId")?args.getString("userId"):"";
        // Missing keys become empty strings and an sdkAppId of 0; the builder's fourth argument is
        // always 0 here.
        int sdkAppId = args.containsKey("sdkAppId")?args.getIntValue("sdkAppId"):0;
        return TrtcUrlBuilder.buildPushUrl(streamId,userId,sdkAppId,0);
    }

    @JSMethod(uiThread = true)
    public void getCameraZoomMaxRatio(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The maximum zoom is a float and is reported under "ratio" rather than "code".
        float ratio = livePusher.getDeviceManager().getCameraZoomMaxRatio();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("ratio",ratio);
            json.put("type","getCameraZoomMaxRatio");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void initWithLiveMode(JSONObject args,JSCallback callback){
        V2TXLiveDef.V2TXLiveMode mode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
        // 0 selects RTMP and 1 selects RTC. Any other value, such as 2, matches no case and keeps
        // the RTMP default set just above, as does a missing key.
        switch(args.containsKey("liveMode")?args.getIntValue("liveMode"):0){
            case 0:
                mode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
                break;
            case 1:
                mode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC;
                break;
        }
        // Each call stops and replaces the previous pusher with a new instance. An observer or
        // settings applied to the old one are not carried over, so setObserver and any
        // configuration must be repeated.
        destroy();
        // The pusher is built from the Weex instance's Android context. The reply has only a
        // "type", since the constructor gives no code.
        this.livePusher = new V2TXLivePusherImpl(this.mWXSDKInstance.getContext(),mode);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","initWithLiveMode");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void isAutoFocusEnabled(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Reports the device manager's current autofocus state under "enable".
        boolean enable = livePusher.getDeviceManager().isAutoFocusEnabled();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("enable",enable);
            json.put("type","isAutoFocusEnabled");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void isFrontCamera(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The reply key "isFrontCamera" carries the device manager's current camera facing.
        boolean enable = livePusher.getDeviceManager().isFrontCamera();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("isFrontCamera",enable);
            json.put("type","isFrontCamera");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void pauseAudio(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Pauses audio on the existing push without stopping the microphone; resumeAudio undoes
        // it.
        int code = livePusher.pauseAudio();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","pauseAudio");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Music is addressed by the integer id given to startPlayMusic; a missing id means 0, so
        // this targets track 0.
        int id = args.containsKey("id")?args.getIntValue("id"):0;
        livePusher.getAudioEffectManager().pausePlayMusic(id);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","pausePlayMusic");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void pauseVideo(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Counterpart of resumeVideo; the engine's return value is passed back as "code".
        int code = livePusher.pauseVideo();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","pauseVideo");
            callback.invoke(json);
        }
    }

    /**
     * Takes two callbacks instead of args and callback, and only the first is ever invoked. It
     * does not check the pusher, so it replies even before initWithLiveMode. The observer
     * registered by setObserver stays on the pusher; its events are dropped because they find
     * pushCallBack null.
     */
    @JSMethod(uiThread = true)
    public void removeObserver(JSCallback success,JSCallback fail){
        this.pushCallBack = null;
        if(success != null){
            JSONObject json = new JSONObject();
            json.put("type","removeObserver");
            success.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void resumeAudio(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Resumes audio paused by pauseAudio and reports the engine's code.
        int code = livePusher.resumeAudio();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","resumeAudio");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Same id rule as pausePlayMusic: a missing id falls back to 0.
        int id = args.containsKey("id")?args.getIntValue("id"):0;
        livePusher.getAudioEffectManager().resumePlayMusic(id);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","resumePlayMusic");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void resumeVideo(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Resumes video paused by pauseVideo.
        int code = livePusher.resumeVideo();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","resumeVideo");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void sendSeiMessage(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The incoming "code" is the first argument to sendSeiMessage, not a result. The reply
        // reuses the key "code" for the engine's return value, so the two must not be confused.
        int code = args.containsKey("code")?args.getIntValue("code"):0;
        String msg = args.containsKey("msg")?args.getString("msg"):"";
        // The text is turned into bytes with the platform default charset, which is UTF-8 on
        // Android.
        int codeInt = livePusher.sendSeiMessage(code,msg.getBytes());
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",codeInt);
            json.put("type","sendSeiMessage");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // A missing volume sends 0 to every music track rather than leaving the level unchanged.
        int volume = args.containsKey("volume")?args.getIntValue("volume"):0;
        livePusher.getAudioEffectManager().setAllMusicVolume(volume);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setAllMusicVolume");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setAudioQuality(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        V2TXLiveDef.V2TXLiveAudioQuality quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
        // 0 maps to speech, 1 to default and 2 to music quality. Other values such as 3 fall
        // through and keep the speech value set above.
        switch(args.containsKey("quality")?args.getIntValue("quality"):0){
            case 0:
                quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
                break;
            case 1:
                quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault;
                break;
            case 2:
                quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic;
                break;
        }
        int codeInt = livePusher.setAudioQuality(quality);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",codeInt);
            json.put("type","setAudioQuality");
            callback.invoke(json);
        }
    }

    /**
     * Unlike the other methods here, this one is declared to run off the UI thread.
     */
    @JSMethod(uiThread = false)
    public void setAudioRoute(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        TXDeviceManager.TXAudioRoute route =  TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
        // 0 selects the speakerphone and 1 the earpiece; any other value keeps the speakerphone
        // default.
        switch(args.containsKey("route")?args.getIntValue("route"):0){
            case 0:
                route =  TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
                break;
            case 1:
                route =  TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece;
                break;
        }
        int code = livePusher.getDeviceManager().setAudioRoute(route);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setAudioRoute");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setBeautyLevel(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Read as a float so fractional levels pass through; a missing level sends 0.
        float level = args.containsKey("level")?args.getFloat("level"):0f;
        livePusher.getBeautyManager().setBeautyLevel(level);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setBeautyLevel");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setBeautyStyle(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The style number goes to the beauty manager unchanged, with 0 when absent.
        int style = args.containsKey("style")?args.getIntValue("style"):0;
        livePusher.getBeautyManager().setBeautyStyle(style);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setBeautyStyle");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setCameraFocusPosition(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Both coordinates are read as ints and default to 0, so a call with no position focuses
        // at (0, 0).
        int x = args.containsKey("x")?args.getIntValue("x"):0;
        int y = args.containsKey("y")?args.getIntValue("y"):0;
        int code = livePusher.getDeviceManager().setCameraFocusPosition(x,y);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setCameraFocusPosition");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setCameraZoomRatio(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The zoom ratio is read as an int, with 0 when absent, and passed unchanged to the device
        // manager.
        int ratio = args.containsKey("ratio")?args.getIntValue("ratio"):0;
        int code = livePusher.getDeviceManager().setCameraZoomRatio(ratio);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setCameraZoomRatio");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setFilter(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The filter is named by a path inside the app's assets; a missing key gives an empty
        // path.
        String filter = args.containsKey("filter")?args.getString("filter"):"";
        AssetManager assetManager = this.mWXSDKInstance.getContext().getAssets();
        InputStream inputStream = null;
        try {
            // The asset stream is decoded into a bitmap and closed before the bitmap goes to the
            // beauty manager. If opening or reading fails with an IOException, the trace is
            // printed and the callback is never invoked.
            inputStream = assetManager.open(filter);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            livePusher.getBeautyManager().setFilter(bitmap);
            if(callback != null){
                JSONObject json = new JSONObject();
                json.put("type","setFilter");
                callback.invoke(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void setMixTranscodingConfig(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Starts from an empty array so a missing "liveMixStreamList" yields an empty mix list
        // instead of a null.
        JSONArray array = new JSONArray();
        array = args.containsKey("liveMixStreamList")?args.getJSONArray("liveMixStreamList"):array;
        List<JSONObject> itemList = new ArrayList<>();
        Iterator iterator = array.iterator();
        while(iterator.hasNext()){
            // Each array element is cast to JSONObject, so an element that is not an object, such
            // as a bare number, throws a ClassCastException here.
            itemList.add((JSONObject) iterator.next());
        }
        List<V2TXLiveDef.V2TXLiveMixStream> mixList = new ArrayList<>();
        iterator = itemList.iterator();
        while(iterator.hasNext()){
            JSONObject it = (JSONObject) iterator.next();
            // Only keys present in the item overwrite the new mix stream; any field whose key is
            // absent keeps the value the V2TXLiveMixStream constructor gave it.
            V2TXLiveDef.V2TXLiveMixStream liveMixStream = new V2TXLiveDef.V2TXLiveMixStream();
            if(it.containsKey("streamId")){
                liveMixStream.streamId = it.getString("streamId");
            }
            if(it.containsKey("userId")){
                liveMixStream.userId = it.getString("userId");
            }
            if(it.containsKey("height")){
                liveMixStream.height = it.getIntValue("height");
            }
            if(it.containsKey("width")){
                liveMixStream.width = it.getIntValue("width");
            }
            if(it.containsKey("x")){
                liveMixStream.x = it.getIntValue("x");
            }
            if(it.containsKey("y")){
                liveMixStream.y = it.getIntValue("y");
            }
            if(it.containsKey("zOrder")){
                liveMixStream.zOrder = it.getIntValue("zOrder");
            }
            mixList.add(liveMixStream);
        }
        int codeInt;
        // The mix list is used only when "config" is also present. With a list but no config, for
        // example {liveMixStreamList:[...]}, the list is built and then ignored, and null is
        // passed to the pusher.
        if(args.containsKey("config")){
            V2TXLiveDef.V2TXLiveTranscodingConfig config = new V2TXLiveDef.V2TXLiveTranscodingConfig();
            // The config takes the list built above; each video and audio field below changes only
            // when its key exists in "config".
            config.mixStreams = mixList;
            JSONObject it = args.getJSONObject("config");
            if(it.containsKey("videoWidth")){
                config.videoWidth = it.getIntValue("videoWidth");
            }
            if(it.containsKey("videoHeight")){
                config.videoHeight = it.getIntValue("videoHeight");
            }
            if(it.containsKey("videoBitrate")){
                config.videoBitrate = it.getIntValue("videoBitrate");
            }
            if(it.containsKey("videoFramerate")){
                config.videoFramerate = it.getIntValue("videoFramerate");
            }
            if(it.containsKey("videoGOP")){
                config.videoGOP = it.getIntValue("videoGOP");
            }
            if(it.containsKey("audioSampleRate")){
                config.audioSampleRate = it.getIntValue("audioSampleRate");
            }
            if(it.containsKey("audioChannels")){
                config.audioChannels = it.getIntValue("audioChannels");
            }
            if(it.containsKey("audioBitrate")){
                config.audioBitrate = it.getIntValue("audioBitrate");
            }

            // The early return below keeps the null-config call that follows from running after a
            // real config has been sent.
            codeInt = livePusher.setMixTranscodingConfig(config);
            if(callback != null){
                JSONObject json = new JSONObject();
                json.put("code",codeInt);
                json.put("type","setMixTranscodingConfig");
                callback.invoke(json);
            }
            return;
        }
        // Reached only when "config" is absent; the pusher receives null and its code is reported.
        codeInt = livePusher.setMixTranscodingConfig(null);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",codeInt);
            json.put("type","setMixTranscodingConfig");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Playout volume and publish volume are separate settings for the same track id; both id
        // and volume default to 0.
        int id = args.containsKey("id")?args.getIntValue("id"):0;
        int volume = args.containsKey("volume")?args.getIntValue("volume"):0;
        livePusher.getAudioEffectManager().setMusicPlayoutVolume(id,volume);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setMusicPlayoutVolume");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        int id = args.containsKey("id")?args.getIntValue("id"):0;
        int volume = args.containsKey("volume")?args.getIntValue("volume"):0;
        // The publish-side counterpart of setMusicPlayoutVolume, with the same id and volume
        // defaults.
        livePusher.getAudioEffectManager().setMusicPublishVolume(id,volume);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setMusicPublishVolume");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setObserver(JSCallback onPushObserver,JSCallback callback){
        // The callback is stored before the null check, so calling this before initWithLiveMode
        // keeps the callback but registers no observer. Because initWithLiveMode builds a fresh
        // pusher without an observer, setObserver must be called after it for events to flow.
        this.pushCallBack = onPushObserver;
        if(livePusher == null){
            return;
        }
        livePusher.setObserver(new V2TXLivePusherObserver() {
            // This and the other empty handlers below consume their events, so frames, volume,
            // statistics and snapshot results are never forwarded to script.
            @Override
            public void onCaptureFirstAudioFrame() {

            }

            @Override
            public void onCaptureFirstVideoFrame() {

            }

            @Override
            public void onError(int code, String msg, Bundle extraInfo) {
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    // Each extraInfo entry is copied into info one by one. The inner catch skips
                    // a value that cannot be put, so the other keys are still reported.
                    Iterator<String> iterator = extraInfo.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        try{
                            info.put(key,extraInfo.get(key));
                        } catch (JSONException e) {

                        }
                    }
                    json.put("extraInfo",info);
                    json.put("code",code);
                    if(msg != null){
                        json.put("msg",msg);
                    }
                    json.put("type","onError");
                    if(pushCallBack != null){
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGLContextCreated() {

            }

            @Override
            public int onProcessVideoFrame(V2TXLiveDef.V2TXLiveVideoFrame srcFrame, V2TXLiveDef.V2TXLiveVideoFrame dstFrame) {
                // Returns 0 and leaves both frames untouched.
                return 0;
            }

            @Override
            public void onGLContextDestroyed() {

            }

            @Override
            public void onMicrophoneVolumeUpdate(int volume) {

            }

            @Override
            public void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status, String msg, Bundle extraInfo) {
                // Builds the same kind of payload as onError, with the status value in place of a
                // code.
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    // extraInfo is flattened key by key into info; a value that cannot be put is
                    // skipped so the remaining keys still arrive.
                    Iterator<String> iterator = extraInfo.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        try{
                            info.put(key,extraInfo.get(key));
                        } catch (JSONException e) {

                        }
                    }
                    json.put("extraInfo",info);
                    json.put("status",status);
                    if(msg != null){
                        json.put("msg",msg);
                    }
                    json.put("type","onPushStatusUpdate");
                    // pushCallBack is read at event time, so a removeObserver made after
                    // registration takes effect here.
                    if(pushCallBack != null){
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSetMixTranscodingConfig(int code, String msg) {
                // This event has no extraInfo bundle; only the code and an optional message are
                // sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("code",code);
                    if(msg != null){
                        json.put("msg",msg);
                    }
                    json.put("type","onSetMixTranscodingConfig");
                    if(pushCallBack != null){
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSnapshotComplete(Bitmap bitmap) {

            }

            @Override
            public void onStatisticsUpdate(V2TXLiveDef.V2TXLivePusherStatistics statistics) {

            }

            @Override
            public void onWarning(int code, String msg, Bundle extraInfo) {
                // Same payload shape as onError, tagged "onWarning".
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    // Copies extraInfo key by key, skipping any value that cannot be put, as in
                    // the other handlers.
                    Iterator<String> iterator = extraInfo.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        try{
                            info.put(key,extraInfo.get(key));
                        } catch (JSONException e) {

                        }
                    }
                    json.put("extraInfo",info);
                    json.put("code",code);
                    if(msg != null){
                        json.put("msg",msg);
                    }
                    json.put("type","onWarning");
                    if(pushCallBack != null){
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The reply is sent only once the observer is registered, so a call made before
        // initWithLiveMode gets no reply at all.
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setObserver");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setRenderMirror(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        V2TXLiveDef.V2TXLiveMirrorType type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
        // 0 maps to automatic mirroring, 1 to enabled and 2 to disabled; other values keep the
        // automatic default.
        switch(args.containsKey("mirrorType")?args.getIntValue("mirrorType"):0){
            case 0:type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;break;
            case 1:type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable;break;
            case 2:type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable;break;
        }
        int code = livePusher.setRenderMirror(type);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setRenderMirror");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setRenderRotation(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        V2TXLiveDef.V2TXLiveRotation rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        // The index selects a rotation in quarter turns: 0 is 0 degrees, 1 is 90, 2 is 180 and 3
        // is 270. An out-of-range value such as 4 keeps 0 degrees.
        switch(args.containsKey("rotation")?args.getIntValue("rotation"):0){
            case 0:rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;break;
            case 1:rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;break;
            case 2:rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;break;
            case 3:rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;break;
        }
        int code = livePusher.setRenderRotation(rotation);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setRenderRotation");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setRuddyLevel(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        float level = args.containsKey("level")?args.getFloat("level"):0f;
        // Same float handling and 0 default as setBeautyLevel and setWhitenessLevel.
        livePusher.getBeautyManager().setRuddyLevel(level);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setRuddyLevel");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setSystemVolumeType(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        TXDeviceManager.TXSystemVolumeType type = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto;
        // 0 maps to automatic, 1 to media and 2 to VOIP volume type; other values keep automatic.
        switch(args.containsKey("type")?args.getIntValue("type"):0){
            case 0:type = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto;break;
            case 1:type = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeMedia;break;
            case 2:type = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeVOIP;break;
        }
        int code = livePusher.getDeviceManager().setSystemVolumeType(type);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setSystemVolumeType");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setVideoQuality(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // A missing "resolution" means 9. Both 9 and any unlisted value, such as 0 or 13, end up
        // at 640x360 because that is also the initial choice; 11, for example, selects 1280x720.
        int resolution = args.containsKey("resolution")?args.getIntValue("resolution"):9;
        V2TXLiveDef.V2TXLiveVideoResolution _resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;
        switch(resolution){
            case 1:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution160x160;break;
            case 2:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution270x270;break;
            case 3:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x480;break;
            case 4:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x240;break;
            case 5:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x360;break;
            case 6:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x480;break;
            case 7:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x180;break;
            case 8:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x270;break;
            case 9:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;break;
            case 10:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540;break;
            case 11:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720;break;
            case 12:_resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080;break;
        }

        // The encoder parameters start from the chosen resolution. Mode, frame rate and bitrate
        // are overwritten only when their keys are present, otherwise the constructor's values
        // stay.
        V2TXLiveDef.V2TXLiveVideoEncoderParam param = new V2TXLiveDef.V2TXLiveVideoEncoderParam(_resolution);
        if(args.containsKey("videoResolutionMode")){
            int videoResolution = args.getIntValue("videoResolutionMode");
            V2TXLiveDef.V2TXLiveVideoResolutionMode mode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
            // 0 selects landscape and 1 portrait; any other value keeps landscape.
            switch(videoResolution){
                case 0:mode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;break;
                case 1:mode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;break;
            }
            param.videoResolutionMode = mode;
        }
        if(args.containsKey("videoFps")){
            param.videoFps = args.getIntValue("videoFps");
        }
        if(args.containsKey("videoBitrate")){
            param.videoBitrate = args.getIntValue("videoBitrate");
        }
        int code = livePusher.setVideoQuality(param);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","setVideoQuality");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void setWatermark(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The watermark image comes from the app's assets. x and y default to 0 and scale to 1,
        // all passed as floats.
        String waterMark = args.containsKey("waterMark")?args.getString("waterMark"):"";
        float x = args.containsKey("x")?args.getFloat("x"):0f;
        float y = args.containsKey("y")?args.getFloat("y"):0f;
        float scale = args.containsKey("scale")?args.getFloat("scale"):1f;
        AssetManager assetManager = this.mWXSDKInstance.getContext().getAssets();
        InputStream input = null;
        try {
            // The asset is decoded and closed before the bitmap goes to the pusher. An IOException
            // prints its trace and skips the reply.
            input = assetManager.open(waterMark);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            int code = livePusher.setWatermark(bitmap,x,y,scale);
            if(callback != null){
                JSONObject json = new JSONObject();
                json.put("code",code);
                json.put("type","setWatermark");
                callback.invoke(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void setWhitenessLevel(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        float level = args.containsKey("level")?args.getFloat("level"):0f;
        // Same float handling and 0 default as the other beauty level setters.
        livePusher.getBeautyManager().setWhitenessLevel(level);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","setWhitenessLevel");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void snapshot(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Only the request's code is returned here. The image itself would arrive through the
        // observer's onSnapshotComplete, which setObserver leaves empty, so script never receives
        // the bitmap.
        int code = livePusher.snapshot();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","snapshot");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void startCamera(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // A missing "frontCamera" counts as true, so the front camera is opened by default.
        boolean enable = args.containsKey("frontCamera")?args.getBoolean("frontCamera"):true;
        int code = livePusher.startCamera(enable);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","startCamera");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void startMicrophone(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Starts capture from the microphone; the engine's return value comes back as "code".
        int code = livePusher.startMicrophone();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","startMicrophone");
            callback.invoke(json);
        }
    }

    /**
     * Unlike most methods, playCallback is not answered once. It is kept alive and fed onStart,
     * onProgress and onComplete events for this track.
     */
    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject args,JSCallback playCallback){
        if(livePusher == null){
            return;
        }
        String path = args.containsKey("path")?args.getString("path"):"";
        int loopCount = args.containsKey("loopCount")?args.getIntValue("loopCount"):0;
        int id = args.containsKey("id")?args.getIntValue("id"):0;
        // Missing keys mean an empty path, a loop count of 0, track id 0 and no publishing into
        // the stream.
        boolean publish = args.containsKey("publish")?args.getBoolean("publish"):false;
        TXAudioEffectManager.AudioMusicParam musicParam = new TXAudioEffectManager.AudioMusicParam(id,path);
        musicParam.loopCount = loopCount;
        musicParam.publish = publish;
        // Playback is started before the music observer is set for the same id.
        livePusher.getAudioEffectManager().startPlayMusic(musicParam);
        livePusher.getAudioEffectManager().setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onComplete(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type","onComplete");
                    json.put("code",errCode);
                    if(playCallback != null){
                        playCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayProgress(int id, long progressMs, long durationMs) {
                JSONObject json = new JSONObject();
                try {
                    // The event type is "onProgress" and the keys are spelled "progressMS" and
                    // "durationMS", which script must match exactly.
                    json.put("type","onProgress");
                    json.put("progressMS",progressMs);
                    json.put("durationMS",durationMs);
                    if(playCallback != null){
                        playCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    // errCode is passed through as "code", as in onComplete.
                    json.put("type","onStart");
                    json.put("code",errCode);
                    if(playCallback != null){
                        playCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void startPush(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // A missing URL sends an empty string to startPush.
        String url = args.containsKey("url")?args.getString("url"):"";
        int code = livePusher.startPush(url);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","startPush");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void startVirtualCamera(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // The still image for the virtual camera is another asset path; it is decoded and closed
        // before use, and an IOException skips the reply.
        String virtualImage = args.containsKey("virtualImage")?args.getString("virtualImage"):"";
        AssetManager assetManager = this.mWXSDKInstance.getContext().getAssets();
        InputStream stream = null;
        try {
            stream = assetManager.open(virtualImage);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            int code = livePusher.startVirtualCamera(bitmap);
            if(callback != null){
                JSONObject json = new JSONObject();
                json.put("code",code);
                json.put("type","startVirtualCamera");
                callback.invoke(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void stopCamera(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Stops the camera opened by startCamera and reports the engine's code.
        int code = livePusher.stopCamera();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","stopCamera");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void stopMicrophone(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Stops the capture started by startMicrophone.
        int code = livePusher.stopMicrophone();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","stopMicrophone");
            callback.invoke(json);
        }

    }

    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Stops the music track with the given id, 0 when absent.
        int id = args.containsKey("id")?args.getIntValue("id"):0;
        livePusher.getAudioEffectManager().stopPlayMusic(id);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("type","stopPlayMusic");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void stopPush(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Stops only the push; camera and microphone stay on until their own stop calls or
        // destroy.
        int code = livePusher.stopPush();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","stopPush");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void stopVirtualCamera(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Ends the still-image stream that startVirtualCamera began.
        int code = this.livePusher.stopVirtualCamera();
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","stopVirtualCamera");
            callback.invoke(json);
        }

    }

    @JSMethod(uiThread = true)
    public void switchCamera(JSONObject args,JSCallback callback){
        if(livePusher == null){
            return;
        }
        // Unlike startCamera, this goes through the device manager; a missing "frontCamera" again
        // means true.
        boolean enable = args.containsKey("frontCamera")?args.getBoolean("frontCamera"):true;
        int code = livePusher.getDeviceManager().switchCamera(enable);
        if(callback != null){
            JSONObject json = new JSONObject();
            json.put("code",code);
            json.put("type","switchCamera");
            callback.invoke(json);
        }
    }

}
