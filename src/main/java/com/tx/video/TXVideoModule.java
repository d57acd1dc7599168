/*
 * Exposes video editing, joining, recording, upload and licence calls to Weex JavaScript. Each UI
 * call reads options from a JSON object and applies defaults. It then stores the options on the
 * SingletonCallBack instance or packs them into Intent extras before starting a screen. The JS
 * callback is also stored on that shared singleton rather than on the module, and a later call to
 * edit, join, record or upload replaces it. Upload either opens a publish screen or publishes
 * directly through a TXUGCPublish kept in a field, so that canclePublish can reach it.
 */
package com.tx.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.common.SingletonCallBack;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.videoediter.TCVideoCutActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditerActivity;
import com.tencent.liteav.demo.videoediter.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPickerActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videouploader.videopublish.TCVideoPublishActivity;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef;
import com.tencent.ugc.TXUGCBase;

import java.io.File;

public class TXVideoModule extends WXSDKEngine.DestroyableModule {
    /**
     * Set afresh by each edit call before use, so no value carries over from one call to the next.
     */
    private int _videoBitrate ;
    private int _compressResolution ;
    private int _mediaType;
    /**
     * Created only by a direct upload (consoleLog true) and null until then, which is why
     * canclePublish checks it; each direct upload replaces it with a new publisher.
     */
    private TXUGCPublish mTXugcPublish;

    /**
     * Chooses a screen from filePath, edit and mediaType. A non-empty filePath opens the editor
     * when edit is true, or the cut screen when the file exists. An empty filePath opens the
     * picker for mediaType 1, the join chooser for 0, and nothing for any other value. Shared
     * options are written to the singleton before any early return, so they stay set even when no
     * screen starts.
     */
    @JSMethod(uiThread = true)
    public void edit(final JSONObject data, final JSCallback callback) {
        final Context that = mWXSDKInstance.getContext();
        SingletonCallBack.getInstance().setCallBack(callback);
        String musicAddress = "";
        if(data.containsKey("musicAddress"))musicAddress = data.getString("musicAddress");
        SingletonCallBack.getInstance().musicAddress = musicAddress;

        Boolean showMusicOption = true;
        if(data.containsKey("showMusicOption")) showMusicOption = data.getBoolean("showMusicOption");
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;

        // Default used when maxDuration is absent; a present key replaces it, and fastjson's
        // getIntValue gives 0 for a null value.
        SingletonCallBack.getInstance().maxDuration = 100000000;
        if(data.containsKey("maxDuration")) SingletonCallBack.getInstance().maxDuration = data.getIntValue("maxDuration");

        // -1 is written when the key is absent, so a value left by an earlier call cannot leak
        // into this one.
        SingletonCallBack.getInstance().pickerMinDuration = -1;
        if(data.containsKey("pickerMinDuration")) SingletonCallBack.getInstance().pickerMinDuration = data.getIntValue("pickerMinDuration");

        SingletonCallBack.getInstance().pickerMaxDuration = -1;
        if(data.containsKey("pickerMaxDuration")) SingletonCallBack.getInstance().pickerMaxDuration = data.getIntValue("pickerMaxDuration");


        Boolean saveAlert = true;
        if(data.containsKey("saveAlert")) saveAlert = data.getBoolean("saveAlert");
        SingletonCallBack.getInstance().saveAlert = saveAlert;


        String filePath = "";
        if(data.containsKey("filePath")) filePath = data.getString("filePath");
        Boolean edit = false;
        if(data.containsKey("edit")) edit = data.getBoolean("edit");

        // Only a positive videoBitrate is kept; for example videoBitrate -500 leaves 0 in the
        // extras.
        _videoBitrate = 0;
        if(data.containsKey("videoBitrate")){
            int videoBitrate = data.getIntValue("videoBitrate");
            if(videoBitrate>0)_videoBitrate = videoBitrate;
        }

        // compressResolution is taken as given with 3 as the default, without the positive check
        // the bitrate gets.
        _compressResolution = 3;
        if(data.containsKey("compressResolution")){
            _compressResolution = data.getIntValue("compressResolution");
        }

        _mediaType = 1;
        if(data.containsKey("mediaType")){
            _mediaType = data.getIntValue("mediaType");
        }

        Intent mIntent;

        if(!filePath.equals("")){
            if(edit){
                mIntent = new Intent(that, TCVideoEditerActivity.class);
            }else{
                // Without edit, a missing file ends the call quietly: the callback is already
                // stored but no screen starts and it is not invoked here.
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }
                mIntent = new Intent(that, TCVideoCutActivity.class);
            }
            // The editor and cut screens get the same path, resolution and bitrate extras.
            mIntent.putExtra("key_video_editer_path", filePath);
            mIntent.putExtra("resolution", _compressResolution);
            mIntent.putExtra("record_config_bite_rate", _videoBitrate);
        }else{
            if (_mediaType == 1) {
                mIntent = new Intent(that, TCVideoPickerActivity.class);
                mIntent.putExtra("resolution", _compressResolution);
                mIntent.putExtra("record_config_bite_rate", _videoBitrate);
                mIntent.putExtra("record_config_edit", edit);
            } else if (_mediaType == 0) {
                mIntent = new Intent(that, TCVideoJoinChooseActivity.class);
                mIntent.putExtra("TYPE", 3);
            } else {
                return;
            }
        }
        that.startActivity(mIntent);

    }

    /**
     * Stores the callback and opens the join chooser with TYPE 3; the data argument is not read.
     */
    @JSMethod(uiThread = true)
    public void join(final JSONObject data, final JSCallback callback) {
        SingletonCallBack.getInstance().setCallBack(callback);
        Intent mIntent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
        mIntent.putExtra("TYPE", 3);
        mWXSDKInstance.getContext().startActivity(mIntent);
    }

    /**
     * Only acts on a publisher made by a direct upload; before any upload, or after a
     * publish-screen upload, it does nothing.
     */
    @JSMethod(uiThread = true)
    public void canclePublish() {

        if (mTXugcPublish != null) mTXugcPublish.canclePublish();
    }

    /**
     * Writes display flags into the singleton and recording settings into extras for the record
     * screen; each absent key keeps the default set just before its check.
     */
    @JSMethod(uiThread = true)
    public void record(final JSONObject data, final JSCallback callback) {
        final Context that = mWXSDKInstance.getContext();
        SingletonCallBack.getInstance().setCallBack(callback);

        boolean touchFocus = true;
        if (data.containsKey("touchFocus")) touchFocus = data.getBoolean("touchFocus");

        String musicAddress = "";
        if(data.containsKey("musicAddress"))musicAddress = data.getString("musicAddress");
        SingletonCallBack.getInstance().musicAddress = musicAddress;

        Boolean showMusicOption = true;
        if(data.containsKey("showMusicOption")) showMusicOption = data.getBoolean("showMusicOption");
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;

        Boolean showRatio = true;
        if(data.containsKey("showRatio")) showRatio = data.getBoolean("showRatio");
        SingletonCallBack.getInstance().showRatio = showRatio;

        Boolean showBeauty = true;
        if(data.containsKey("showBeauty")) showBeauty = data.getBoolean("showBeauty");
        SingletonCallBack.getInstance().showBeauty = showBeauty;

        Boolean showAudioEffect = true;
        if(data.containsKey("showAudioEffect")) showAudioEffect = data.getBoolean("showAudioEffect");
        SingletonCallBack.getInstance().showAudioEffect = showAudioEffect;

        Boolean showSpeed = true;
        if(data.containsKey("showSpeed")) showSpeed = data.getBoolean("showSpeed");
        SingletonCallBack.getInstance().showSpeed = showSpeed;

        Boolean showDelete = true;
        if(data.containsKey("showDelete")) showDelete = data.getBoolean("showDelete");
        SingletonCallBack.getInstance().showDelete = showDelete;

        Boolean saveAlert = true;
        if(data.containsKey("saveAlert")) saveAlert = data.getBoolean("saveAlert");
        SingletonCallBack.getInstance().saveAlert = saveAlert;

        Boolean isEnterprise = false;
        if(data.containsKey("isEnterprise")) isEnterprise = data.getBoolean("isEnterprise");
        SingletonCallBack.getInstance().isEnterprise = isEnterprise;


        // edit defaults to true here, whereas the edit method defaults it to false.
        boolean goEditer = true;
        if (data.containsKey("edit")) goEditer = data.getBoolean("edit");

        String quality = "";
        if (data.containsKey("quality")) quality = data.getString("quality");

        // Known ratio strings map to codes 0 to 4; an unknown string keeps the default 1, the same
        // code as VIDEO_ASPECT_RATIO_3_4.
        int ratio = 1;
        if (data.containsKey("ratio")) {
            String ratio_str = data.getString("ratio");
            if (ratio_str.equals("VIDEO_ASPECT_RATIO_9_16")) {
                ratio = 0;
            } else if (ratio_str.equals("VIDEO_ASPECT_RATIO_3_4")) {
                ratio = 1;
            } else if (ratio_str.equals("VIDEO_ASPECT_RATIO_1_1")) {
                ratio = 2;
            } else if (ratio_str.equals("VIDEO_ASPECT_RATIO_16_9")) {
                ratio = 3;
            } else if (ratio_str.equals("VIDEO_ASPECT_RATIO_4_3")) {
                ratio = 4;
            }
        }

        // min and max are multiplied by 1000 at the extras, so the defaults 5 and 60 are sent as
        // 5000 and 60000.
        int min = 5;
        if (data.containsKey("min")) min = data.getIntValue("min");

        int max = 60;
        if (data.containsKey("max")) max = data.getIntValue("max");

        // A recognised quality gives a code that is sent in place of the custom settings; an empty
        // or unknown quality gives -1, which selects the custom branch below.
        int quality_code;
        if (quality.equals("standard")) {
            quality_code = 0;
        } else if (quality.equals("medium")) {
            quality_code = 2;
        } else if (quality.equals("high")) {
            quality_code = 3;
        } else {
            quality_code = -1;
        }

        int resolution = 1;
        int bitRate = 6500;
        int fps = 30;
        int gop = 3;
        // These custom values only reach the Intent when quality_code is -1; with a recognised
        // quality they are read but not sent.
        if (data.containsKey("custom")) {
            JSONObject custom = data.getJSONObject("custom");
            if (custom.containsKey("resolution")) resolution = custom.getIntValue("resolution");
            if (custom.containsKey("bps")) bitRate = custom.getIntValue("bps");
            if (custom.containsKey("fps")) fps = custom.getIntValue("fps");
            if (custom.containsKey("gop")) gop = custom.getIntValue("gop");
        }

        Intent mIntent = new Intent(that, TCVideoRecordActivity.class);
        mIntent.putExtra("record_config_min_duration", min * 1000);
        mIntent.putExtra("record_config_max_duration", max * 1000);
        mIntent.putExtra("record_config_aspect_ratio", ratio);
        mIntent.putExtra("record_config_go_editer", goEditer);

            // 设置视频推荐质量
            if(quality_code!=-1){
                mIntent.putExtra("record_config_recommend_quality", quality_code);
            }else{
                mIntent.putExtra("record_config_resolution", resolution);
                mIntent.putExtra("record_config_bite_rate", bitRate);
                mIntent.putExtra("record_config_fps", fps);
                mIntent.putExtra("record_config_gop", gop);
            }
        // Orientation is sent as 1 on every call; no option changes it.
        mIntent.putExtra("record_config_home_orientation", 1);

        mIntent.putExtra("record_config_touch_focus", touchFocus);

        that.startActivity(mIntent);
    }

    /**
     * Reads upload options with defaults for any absent key. When consoleLog is false it hands
     * them to the publish screen. Otherwise it starts a TXUGCPublish whose listener reports
     * progress and the result through the stored callback.
     */
    @JSMethod(uiThread = true)
    public void upload(final JSONObject data, final JSCallback callback) {
        final Context that = mWXSDKInstance.getContext();
        SingletonCallBack.getInstance().setCallBack(callback);

        Boolean consoleLog = false;
        if(data.containsKey("consoleLog")) consoleLog = data.getBoolean("consoleLog");


        String fileName = "";
        // userid defaults to customId and becomes the custom key on both paths: an Intent extra or
        // the publisher constructor argument.
        String userid = "customId";
        String signature = "";
        String coverPath = "";
        String videoPath = "";



        if(data.containsKey("fileName")){
            fileName = data.getString("fileName");
        }
        if(data.containsKey("userid")){
            userid = data.getString("userid");
        }
        if(data.containsKey("signature")){
            signature = data.getString("signature");
        }
        if(data.containsKey("coverPath")){
            coverPath = data.getString("coverPath");
        }
        if(data.containsKey("videoPath")){
            videoPath = data.getString("videoPath");
        }

        // Without consoleLog the publish screen is opened; otherwise the video is uploaded directly
        if (!consoleLog) {

            Intent intent = new Intent(that, TCVideoPublishActivity.class);
            intent.putExtra("coverpath", coverPath);
            intent.putExtra("key_video_editer_path", videoPath);
            intent.putExtra("video_upload_file_name", fileName);
            intent.putExtra("CUSTOM_KEY", userid);
            intent.putExtra("SIGNATURE", signature);
            that.startActivity(intent);

        } else {

            // A new publisher is made for each direct upload and kept in the field for
            // canclePublish.
            mTXugcPublish = new TXUGCPublish(that, userid);
            mTXugcPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {

                // invokeAndKeepAlive keeps the JS callback usable, so the same callback receives
                // every progress event and then the completion result.
                @Override
                public void onPublishProgress(long uploadBytes, long totalBytes) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type","onPublishProgress");
                        data.put("uploadBytes", uploadBytes);
                        data.put("totalBytes",totalBytes);
                        SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(data);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // Sends one of three shapes. retCode 0 sends type, URLs, videoId, code and msg. A
                // failure whose message names UnknownHostException or ConnectException sends only
                // msg. Any other failure sends code and msg. Neither failure shape carries a type
                // field.
                @Override
                public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                    JSONObject data ;
                    if (result.retCode == 0) {
                        data = new JSONObject();
                        try {
                            data.put("type","onPublishComplete");
                            data.put("playUrl",result.videoURL);
                            data.put("code", result.retCode);
                            data.put("videoId", result.videoId);
                            data.put("msg", result.descMsg);
                            data.put("coverUrl", result.coverURL);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(data);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    } else if(result.descMsg.contains("java.net.UnknownHostException") || result.descMsg.contains("java.net.ConnectException")){

                        data = new JSONObject();
                        try {
                            data.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(data);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else{
                        data = new JSONObject();
                        try {
                            data.put("code", result.retCode);
                            data.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(data);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
            param.signature = signature;
            param.videoPath = videoPath;
            param.coverPath = coverPath;
            // An empty or null fileName becomes a fixed default name only on this path; the
            // publish-screen path passes fileName unchanged.
            if(TextUtils.isEmpty(fileName))fileName = "测试";
            param.fileName = fileName;
            mTXugcPublish.publishVideo(param);

        }


    }

    /**
     * Runs off the UI thread and returns the licence info string to JavaScript as the call's
     * result.
     */
    @JSMethod(uiThread = false)
    public String getLicenceInfo() {
        final Context that = mWXSDKInstance.getContext();
        String info = TXUGCBase.getInstance().getLicenceInfo(that);
        return info;
    }
    /**
     * Passes licenceURL and key with the instance context to TXUGCBase; an absent key reaches it
     * as null from getString.
     */
    @JSMethod(uiThread = true)
    public void setLicence(final JSONObject data){
        final Context that = mWXSDKInstance.getContext();

        String licenseUrl = data.getString("licenceURL");
        String key = data.getString("key");
        TXUGCBase.getInstance().setLicence(that,licenseUrl,key);
    }
    /**
     * Empty: the module releases nothing itself when destroyed.
     */
    @Override
    public void destroy() {

    }
}
