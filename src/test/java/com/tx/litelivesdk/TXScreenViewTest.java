/*
 * Exercises the tx-screenview Weex component's screen push against the pusher from
 * ScreenPusherHolder under Robolectric. Setup creates the component inside an Activity-backed
 * instance, records fired events as "type params", sets a push url and registers one front-facing
 * camera. Teardown stops the push, removes any floating camera window and clears camera info. The
 * tests follow the start through its branches: without options the push is muted and starts at
 * once; audio waits on request code 2; video waits on request code 1 and then on the overlay
 * settings screen. The floating CameraFloatingView is found among the WindowManager's views.
 */
package com.tx.litelivesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.TXLivePusher;
import com.tx.video.TXVideo_AppProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import app.render.CameraFloatingView;
import app.render.ScreenPusherHolder;

@RunWith(RobolectricTestRunner.class)
public class TXScreenViewTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Raw reply objects, compared through their toString form.
     */
    private final List<Object> replies = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private TXScreenView view;
    private TXLivePusher pusher;

    @Before
    public void createComponentAsTheHost() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TXVideo_AppProxy().onCreate(activity.getApplication());
        WXSDKInstance instance = new WXSDKInstance(activity);
        // Each fired event is kept as its type, a space and its params.
        instance.setOnEventListener((ref, type, params) -> events.add(type + " " + params));
        view = (TXScreenView) WXSDKEngine.getComponentClass("tx-screenview")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData("screen", "tx-screenview"));
        view.createView();
        // The url has to be set before any start.
        view.setUrl("rtmp://localhost/live/screen");
        // The same pusher the component drives, so its state shows the effect of each component
        // call.
        pusher = ScreenPusherHolder.instance().getPusher(activity);
        // Camera 0 is front-facing; the floating-camera test expects this id to be the one opened.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void stop() {
        // Runs after every test, including ones that never started a push or opened a window.
        view.stopScreen();
        view.removeFloatView();
        ShadowCamera.clearCameraInfo();
    }

    private JSCallback callback() {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                replies.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                replies.add(data);
            }
        };
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private List<View> windows() {
        // The views added through the Activity's window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Returns the first CameraFloatingView among those views, or null.
     */
    private CameraFloatingView cameraWindow() {
        for (View window : windows()) {
            if (window instanceof CameraFloatingView) {
                return (CameraFloatingView) window;
            }
        }
        return null;
    }

    @Test
    public void startScreenPushesMutedAndFiresStatechange() {
        // Creating the component already started the record service.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TCScreenRecordService.class.getName(), service.getComponent().getClassName());

        view.startScreen(json(), callback());
        // With no audio or video option the start completes at once with ret 0, the push is muted,
        // and a statechange with code 1002 is fired; no camera window opens.
        assertEquals("{\"ret\":0}", replies.get(0).toString());
        assertTrue(pusher.isPushing());
        assertTrue(pusher.isCapturing());
        assertTrue(pusher.isMute());
        assertEquals("statechange {\"code\":1002,\"detail\":{\"EVT_MSG\":\"push begin\"}}", events.get(0));
        assertNull(cameraWindow());

        view.pausePusher();
        assertTrue(pusher.isPaused());
        view.resumePusher();
        assertFalse(pusher.isPaused());
        view.stopScreen();
        assertFalse(pusher.isPushing());
        assertFalse(pusher.isCapturing());
    }

    @Test
    public void audioWaitsForTheMicrophoneAnswer() {
        // audio 1 requests the microphone with request code 2, and nothing is answered until the
        // permission result arrives.
        view.startScreen(json("audio", 1), callback());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertTrue(replies.isEmpty());

        // Granting unmutes the pusher and finishes the start.
        view.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{GRANTED});
        assertFalse(pusher.isMute());
        assertEquals("{\"ret\":0}", replies.get(0).toString());
        assertTrue(pusher.isCapturing());
    }

    @Test
    public void floatingCameraOpensAtTheGivenPlaceWhenAllowed() {
        // With camera and overlay already allowed the start finishes at once. The window sits at
        // floatX,floatY and its first child is sized floatWidth by floatHeight.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        view.startScreen(json("video", 1, "floatview", 1, "floatX", 10, "floatY", 20,
                "floatWidth", 120, "floatHeight", 90), callback());
        CameraFloatingView camera = cameraWindow();
        assertNotNull(camera);
        assertEquals(10, camera.layoutParams.x);
        assertEquals(20, camera.layoutParams.y);
        assertEquals(120, camera.getChildAt(0).getLayoutParams().width);
        assertEquals(90, camera.getChildAt(0).getLayoutParams().height);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(pusher.isPushing());

        // Removing the window also releases the camera it opened.
        view.removeFloatView();
        assertNull(cameraWindow());
        assertTrue(shadowOf(camera.camera).isReleased());
    }

    @Test
    public void cameraAnswerAndOverlaySettingsFinishTheStart() {
        // video 1 without camera permission asks with request code 1 and does not push yet.
        view.startScreen(json("video", 1), callback());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(pusher.isPushing());

        // Camera granted, but no overlay: the overlay settings open and the start waits for them.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertFalse(pusher.isPushing());

        ShadowSettings.setCanDrawOverlays(true);
        // Returning from the settings with overlay allowed opens the camera window and finishes
        // the start.
        view.onActivityResult(TXScreenView.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        assertNotNull(cameraWindow());
        assertEquals("{\"ret\":0}", replies.get(0).toString());
        assertTrue(pusher.isCapturing());
    }

    @Test
    public void deniedCameraStillPushesTheScreen() {
        view.startScreen(json("video", 1), callback());
        // With the camera denied there is no window, but the screen push still finishes.
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});
        assertNull(cameraWindow());
        assertEquals("{\"ret\":0}", replies.get(0).toString());
        assertTrue(pusher.isCapturing());
    }

    @Test
    public void noCameraMeansNoFloatingWindowAndNoPush() {
        // With no camera registered, no window opens and no reply is given.
        ShadowCamera.clearCameraInfo();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        view.startScreen(json("video", 1), callback());
        assertNull(cameraWindow());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void pauseImgComesFromTheAssets() {
        // Both an asset that opens and a name that does not leave a pause image set on the config.
        view.setPauseImg("pause_publish.jpg");
        assertNotNull(pusher.getConfig().getPauseImg());
        view.setPauseImg("missing.jpg");
        assertNotNull(pusher.getConfig().getPauseImg());
    }

    @Test
    public void activityDestroyStopsTheRecordServiceAndThePush() {
        view.startScreen(json(), callback());
        // Activity destroy stops the push and capture and also stops the record service.
        view.onActivityDestroy();
        assertFalse(pusher.isPushing());
        assertFalse(pusher.isCapturing());
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(TCScreenRecordService.class.getName(), stopped.getComponent().getClassName());
    }
}
