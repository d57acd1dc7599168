/*
 * Drives ScreenPushActivity under Robolectric from the script's side. Each test starts it through
 * the module registered as TX-LivePusher with a recording callback. It then checks the pusher
 * state, the permission requests, the overlay popup and the foreground record service through the
 * activity's public fields. Replies to the script are collected as strings in relayed, so their
 * order and text can be compared. Each test gets one fake camera, which is cleared afterwards.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tx.litelivesdk.LivePusher;
import com.tx.litelivesdk.TCScreenRecordService;
import com.tx.professional.R;
import com.tx.video.TXVideo_AppProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenPushActivityTest {

    /**
     * Filled by the callback in arrival order. JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> relayed = new ArrayList<>();
    private Application app;

    @Before
    public void register() {
        app = RuntimeEnvironment.getApplication();
        new TXVideo_AppProxy().onCreate(app);
        // Default CameraInfo has facing 0, which is back-facing. CameraFloatingView therefore
        // finds no front camera and keeps camera 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void clearCameras() {
        // ShadowCamera info is static, so it is cleared after each test.
        ShadowCamera.clearCameraInfo();
    }

    /** Starts the screen push as script does, through the module registered as "TX-LivePusher". */
    private ActivityController<ScreenPushActivity> start(int audio) throws Exception {
        // A plain activity serves as the page, so the intent that startScreen fires can be read
        // from it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LivePusher module = (LivePusher) WXSDKEngine.getModuleClass("TX-LivePusher").getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSONObject options = new JSONObject();
        options.put("url", "rtmp://localhost/live/screen");
        options.put("audio", audio);
        module.startScreen(options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                relayed.add(data.toString());
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                relayed.add(data.toString());
            }
        });
        // startScreen only starts the activity. The test builds the activity from that same
        // intent, with its url and audio extras, and runs it through create, start and resume.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ScreenPushActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScreenPushActivity.class, intent).setup();
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Sent through dispatchTouchEvent, so FloatingView's own touch handling sees the events as
        // it would see a finger.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void startScreenOpensTheActivityThatPushes() throws Exception {
        ActivityController<ScreenPushActivity> controller = start(0);
        ScreenPushActivity activity = controller.get();
        assertEquals("rtmp://localhost/live/screen", activity.pushUrl);
        // With audio 0 the push starts during setup with no prompt. The script first sees the
        // event with code 1002, then a reply with ret 0, in that order.
        assertEquals("[{\"code\":1002,\"detail\":{\"EVT_MSG\":\"push begin\"}}, {\"ret\":0}]", relayed.toString());
        assertTrue(activity.pusher.isPushing());
        assertTrue(activity.pusher.isCapturing());
        assertTrue(activity.pusher.isMute());
        assertNotNull(activity.pusher.getConfig().getPauseImg());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TCScreenRecordService.class.getName(), service.getComponent().getClassName());
        // Back or the system ends the activity: the push ends with it.
        controller.destroy();
        assertFalse(activity.pusher.isPushing());
        assertFalse(activity.pusher.isCapturing());
    }

    @Test
    public void microphoneAnswerDecidesTheAudioPush() throws Exception {
        ScreenPushActivity activity = start(1).get();
        // Audio 1 asks for the microphone with request code 2 and holds the push until the answer
        // comes.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.pusher.isPushing());

        // A denial shows a toast and leaves the push unstarted. The same request code can then be
        // answered again.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启音频权限", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pusher.isPushing());

        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.pusher.isPushing());
        assertFalse(activity.pusher.isMute());
        // Checked with contains, so other replies around it do not affect the result.
        assertTrue(relayed.contains("{\"ret\":0}"));
    }

    @Test
    public void leavingAsksForOverlayThenShowsThePopupUntilBack() throws Exception {
        // Overlays are not allowed, so leaving the activity has to send the user to the system
        // settings page.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<ScreenPushActivity> controller = start(0);
        ScreenPushActivity activity = controller.get();
        // Pause and stop act as leaving the app while the push runs.
        controller.pause().stop();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Answered with request code 1234. A cancel while overlays are still off gives a toast and
        // no popup.
        activity.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertEquals("请在设置-权限设置里打开悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.popup.attached);

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays now allowed, the answer attaches the popup.
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        assertTrue(activity.popup.attached);
        assertTrue(activity.popup.isShown());

        // Coming back removes the popup, so it shows only while the activity is out of sight.
        controller.restart().resume();
        assertFalse(activity.popup.isShown());
        assertFalse(activity.popup.attached);
    }

    @Test
    public void popupIsDraggedAndTappedOpenAndItsCameraItemToggles() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ScreenPushActivity> controller = start(0);
        ScreenPushActivity activity = controller.get();
        controller.pause().stop();
        FloatingPopup popup = activity.popup;

        touch(popup, MotionEvent.ACTION_DOWN, 100, 100);
        touch(popup, MotionEvent.ACTION_MOVE, 130, 150);
        touch(popup, MotionEvent.ACTION_UP, 130, 150);
        // The window starts at 0,0 and moves by the finger's travel: 130 − 100 = 30 and 150 − 100
        // = 50. An up that follows a move is not a tap, so the popup stays closed.
        assertEquals(30, popup.layoutParams.x);
        assertEquals(50, popup.layoutParams.y);
        assertFalse(popup.getPopupView().isShown());
        // A down and an up at the same point is a tap, which opens the popup below the button.
        touch(popup, MotionEvent.ACTION_DOWN, 130, 150);
        touch(popup, MotionEvent.ACTION_UP, 130, 150);
        assertTrue(popup.getPopupView().isShown());

        ImageView cameraItem = popup.getPopupView().findViewById(R.id.btn_camera);
        cameraItem.performClick();
        // The first click asks for the camera with request code 1 and leaves the camera off,
        // because the permission is not yet granted.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.cameraOn);

        // Once the permission is granted, each click toggles the camera window and swaps the
        // item's icon between camera_on and camera_off.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cameraItem.performClick();
        assertTrue(activity.cameraOn);
        assertTrue(activity.cameraWindow.isShown());
        assertEquals(R.mipmap.camera_on, shadowOf(cameraItem.getDrawable()).getCreatedFromResId());
        cameraItem.performClick();
        assertFalse(activity.cameraOn);
        assertFalse(activity.cameraWindow.isShown());
        assertEquals(R.mipmap.camera_off, shadowOf(cameraItem.getDrawable()).getCreatedFromResId());

        popup.getPopupView().findViewById(R.id.btn_return).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenPushActivity.class.getName(), back.getComponent().getClassName());
        // NEW_TASK is needed because the intent is started from the application context, which is
        // not an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void playPauseTogglesThePushAndCloseEndsIt() throws Exception {
        ActivityController<ScreenPushActivity> controller = start(0);
        ScreenPushActivity activity = controller.get();
        ImageView play = activity.findViewById(R.id.btn_play_pause);
        // Each click flips pause. The icon shows what the next click will do, so it is play_start
        // while paused.
        play.performClick();
        assertTrue(activity.pusher.isPaused());
        assertEquals(R.drawable.play_start, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(activity.pusher.isPaused());
        assertEquals(R.drawable.play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.popup.getPopupView().findViewById(R.id.btn_close).performClick();
        assertFalse(activity.pusher.isPushing());
        assertTrue(activity.isFinishing());
        controller.destroy();
        // The stop of the record service is checked only after destroy has run.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(TCScreenRecordService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void recordServiceRunsInTheForeground() {
        // startCommand with flags 0 and start id 1.
        ServiceController<TCScreenRecordService> service = Robolectric.buildService(TCScreenRecordService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.destroy();
        // stopForeground in onDestroy marks the service's shadow as stopped in the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
