/*
 * Tests the LivePusher Weex module the way the host builds it. The app proxy's startup runs first,
 * the module is then constructed reflectively from the class the engine has for "LivePusher", and
 * it is given a WXSDKInstance. call() invokes a module method by name with the (JSONObject,
 * JSCallback) signature and returns the last reply, or null when the method answered nothing.
 * replies is cleared on every call, while events keeps everything the observer hears for the whole
 * test. Most tests start with initWithLiveMode, since before it the module does not answer.
 */
package com.tx.litelivesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeLivePusherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * replies is filled by reply and cleared in call(); events is filled by observer and never
     * cleared, so its indices keep growing across calls.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final JSCallback reply = recorder(replies);
    private final JSCallback observer = recorder(events);
    private WXSDKInstance instance;
    private NativeLivePusher pusher;

    @Before
    public void createModuleAsTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the app proxy's startup so the engine can resolve the module and component classes
        // by their registered names.
        new TXVideo_AppProxy().onCreate(app);
        instance = new WXSDKInstance(app);
        // Built through the public no-arg constructor, as the engine would build it.
        pusher = (NativeLivePusher) WXSDKEngine.getModuleClass("LivePusher").getDeclaredConstructor().newInstance();
        pusher.mWXSDKInstance = instance;
    }

    /**
     * invoke and invokeAndKeepAlive record the same way, so the tests do not tell one-shot replies
     * from repeated ones.
     */
    private static JSCallback recorder(List<JSONObject> into) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                into.add((JSONObject) data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                into.add((JSONObject) data);
            }
        };
    }

    /**
     * Takes alternating key and value; keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private JSONObject call(String method, JSONObject args) throws Exception {
        replies.clear();
        // Needs a public method taking exactly (JSONObject, JSCallback); anything the method
        // throws arrives wrapped in InvocationTargetException.
        pusher.getClass().getMethod(method, JSONObject.class, JSCallback.class).invoke(pusher, args, reply);
        // The last reply is returned because some methods, such as startPlayMusic, reply more than
        // once.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    @Test
    public void callsBeforeInitWithLiveModeAnswerNothing() throws Exception {
        // None of these methods reply before initWithLiveMode.
        for (String method : new String[]{"startPush", "startCamera", "setRenderView", "snapshot", "startPlayMusic"}) {
            assertNull(method, call(method, json("url", "rtmp://localhost/live/a")));
        }
    }

    @Test
    public void observerHearsPushStatusUntilRemoved() throws Exception {
        assertEquals("initWithLiveMode", call("initWithLiveMode", json()).getString("type"));
        replies.clear();
        // setObserver is not called through call(), so replies is cleared by hand; its second
        // argument receives the acknowledgement.
        pusher.setObserver(observer, reply);
        assertEquals("setObserver", replies.get(0).getString("type"));

        // startPush puts Connecting at events[0]; stopPush adds Disconnected at events[1].
        assertEquals(0, call("startPush", json("url", "rtmp://localhost/live/a")).getIntValue("code"));
        assertEquals("onPushStatusUpdate", events.get(0).getString("type"));
        assertEquals("V2TXLivePushStatusConnecting", events.get(0).get("status").toString());
        call("stopPush", json());
        assertEquals("V2TXLivePushStatusDisconnected", events.get(1).get("status").toString());
        // The page closes while pushing: the host's destroy stops the push.
        call("startPush", json("url", "rtmp://localhost/live/a"));
        // The second startPush added Connecting at events[2], and destroy adds Disconnected at
        // events[3].
        pusher.destroy();
        assertEquals("V2TXLivePushStatusDisconnected", events.get(3).get("status").toString());

        replies.clear();
        // After removal a further push reports nothing, so the count stays at 4.
        pusher.removeObserver(reply, null);
        assertEquals("removeObserver", replies.get(0).getString("type"));
        call("startPush", json("url", "rtmp://localhost/live/a"));
        assertEquals(4, events.size());
    }

    @Test
    public void pushUrlMustSuitTheLiveMode() throws Exception {
        call("initWithLiveMode", json());
        // With no url the push is refused with -2.
        assertEquals(-2, call("startPush", json()).getIntValue("code"));

        // The url is built from streamId, sdkAppId and userId in the layout asserted below.
        String trtc = pusher.generateTRTCPushUrl(json("streamId", "s1", "userId", "u1", "sdkAppId", 1400));
        assertEquals("trtc://cloud.tencent.com/push/s1?sdkappid=1400&userId=u1", trtc);
        // The default mode refuses that url; liveMode 1 accepts it and refuses the rtmp url
        // instead.
        assertEquals(-2, call("startPush", json("url", trtc)).getIntValue("code"));
        call("initWithLiveMode", json("liveMode", 1));
        assertEquals(0, call("startPush", json("url", trtc)).getIntValue("code"));
        assertEquals(-2, call("startPush", json("url", "rtmp://localhost/live/a")).getIntValue("code"));
    }

    @Test
    public void everyCallAnswersWithItsType() throws Exception {
        call("initWithLiveMode", json());
        String[] methods = {"startCamera", "stopCamera", "startMicrophone", "stopMicrophone", "pauseAudio",
                "resumeAudio", "pauseVideo", "resumeVideo", "setAudioRoute", "setSystemVolumeType",
                "setCameraFocusPosition", "enableCameraAutoFocus", "setAudioQuality", "setVideoQuality",
                "setRenderMirror", "setRenderRotation", "setBeautyLevel", "setBeautyStyle", "setRuddyLevel",
                "setWhitenessLevel", "setAllMusicVolume", "setMusicPlayoutVolume", "setMusicPublishVolume",
                "pausePlayMusic", "resumePlayMusic", "stopPlayMusic", "stopVirtualCamera", "stopPush"};
        for (String method : methods) {
            // Every method is called with empty arguments; each reply carries the method name as
            // "type" and either no "code" or code 0.
            JSONObject answer = call(method, json());
            assertEquals(method, answer.getString("type"));
            assertTrue(method, !answer.containsKey("code") || answer.getIntValue("code") == 0);
        }
    }

    @Test
    public void deviceCallsKeepTheirStateAndDefaults() throws Exception {
        call("initWithLiveMode", json());
        // The front camera is in use by default.
        assertEquals(true, call("isFrontCamera", json()).getBoolean("isFrontCamera"));
        // The front camera has no torch; switching with no key goes to the front camera again.
        assertEquals(false, call("enableCameraTorch", json()).getBoolean("enable"));
        // After switching to the back camera, enableCameraTorch answers true.
        call("switchCamera", json("frontCamera", false));
        assertEquals(true, call("enableCameraTorch", json()).getBoolean("enable"));
        call("switchCamera", json());
        assertEquals(true, call("isFrontCamera", json()).getBoolean("isFrontCamera"));

        call("enableCameraAutoFocus", json("enable", false));
        assertEquals(false, call("isAutoFocusEnabled", json()).getBoolean("enable"));
        // The max ratio is 5, so a ratio of 2 is in range and is accepted with 0.
        assertEquals(5f, call("getCameraZoomMaxRatio", json()).getFloatValue("ratio"), 0f);
        // A missing ratio is sent as 0, which is out of range.
        assertEquals(-2, call("setCameraZoomRatio", json()).getIntValue("code"));
        assertEquals(0, call("setCameraZoomRatio", json("ratio", 2)).getIntValue("code"));
    }

    @Test
    public void snapshotAndSeiFollowThePush() throws Exception {
        call("initWithLiveMode", json());
        // A snapshot before any push answers -3.
        assertEquals(-3, call("snapshot", json()).getIntValue("code"));
        // A missing payload type is sent as 0, which the SDK refuses.
        assertEquals(-2, call("sendSeiMessage", json("msg", "hi")).getIntValue("code"));
        call("startPush", json("url", "rtmp://localhost/live/a"));
        assertEquals(0, call("snapshot", json()).getIntValue("code"));
        // The payload type is passed under the key "code"; 242 is accepted while pushing.
        assertEquals(0, call("sendSeiMessage", json("code", 242, "msg", "hi")).getIntValue("code"));
    }

    @Test
    public void assetsFeedFilterWatermarkAndVirtualCamera() throws Exception {
        call("initWithLiveMode", json());
        // pause_publish.jpg is an asset that opens, and the filter, watermark and virtual camera
        // all accept it.
        assertEquals("setFilter", call("setFilter", json("filter", "pause_publish.jpg")).getString("type"));
        assertEquals(0, call("setWatermark", json("waterMark", "pause_publish.jpg", "x", 0.1)).getIntValue("code"));
        assertEquals(0, call("startVirtualCamera", json("virtualImage", "pause_publish.jpg")).getIntValue("code"));
        // An asset that cannot be opened gives no callback.
        assertNull(call("setFilter", json("filter", "missing.png")));
        // A watermark with no name gives no callback.
        assertNull(call("setWatermark", json()));
        assertNull(call("startVirtualCamera", json("virtualImage", "missing.png")));
    }

    @Test
    public void musicEventsReachThePlayCallback() throws Exception {
        call("initWithLiveMode", json());
        File song = tmp.newFile("song.mp3");
        // The file is empty; play events are posted to the main looper, so it is idled before
        // reading. All of them, from onStart through two onProgress to onComplete, come back
        // through the same reply callback.
        call("startPlayMusic", json("path", song.getPath(), "id", 3, "loopCount", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStart", replies.get(0).getString("type"));
        assertEquals(0, replies.get(0).getIntValue("code"));
        assertEquals("onProgress", replies.get(1).getString("type"));
        assertEquals("onProgress", replies.get(2).getString("type"));
        assertEquals("onComplete", replies.get(3).getString("type"));

        // For a file that does not exist there is one reply, with code -1.
        call("startPlayMusic", json("path", new File(tmp.getRoot(), "none.mp3").getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals(-1, replies.get(0).getIntValue("code"));

        // Stopping before the looper runs leaves only the stop answer: none of the queued play
        // events reach the callback.
        call("startPlayMusic", json("path", song.getPath(), "id", 4));
        call("stopPlayMusic", json("id", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
    }

    @Test
    public void mixTranscodingIsAnsweredAndReported() throws Exception {
        call("initWithLiveMode", json());
        // Observer set with no acknowledgement callback.
        pusher.setObserver(observer, null);
        JSONArray streams = new JSONArray();
        // One 360x640 stream at zOrder 1, mixed into a 720x1280 output.
        streams.add(json("streamId", "s1", "userId", "u1", "width", 360, "height", 640, "zOrder", 1));
        JSONObject config = json("videoWidth", 720, "videoHeight", 1280);
        assertEquals(0, call("setMixTranscodingConfig", json("liveMixStreamList", streams, "config", config)).getIntValue("code"));
        assertEquals("onSetMixTranscodingConfig", events.get(0).getString("type"));
        // Without a config the mixing is stopped and nothing is reported.
        assertEquals(0, call("setMixTranscodingConfig", json("liveMixStreamList", streams)).getIntValue("code"));
        assertEquals(1, events.size());
    }

    @Test
    public void setRenderViewUsesTheViewOfTheTXViewWithThatRef() throws Exception {
        // Creates a TX-View component reflectively with ref "video1" and no parent; createView
        // gives the host ViewGroup.
        WXComponent<?> component = (WXComponent<?>) WXSDKEngine.getComponentClass("TX-View")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData("video1", "TX-View"));
        android.view.ViewGroup host = (android.view.ViewGroup) component.createView();

        call("initWithLiveMode", json());
        // setRenderView finds the component by its ref and adds the render view as the host's only
        // child.
        JSONObject answer = call("setRenderView", json("view", "video1"));
        assertEquals("setRenderView", answer.getString("type"));
        assertEquals(0, answer.getIntValue("code"));
        assertEquals(1, host.getChildCount());
    }
}
