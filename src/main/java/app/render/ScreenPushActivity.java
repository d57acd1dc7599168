/*
 * Runs a screen-sharing live push and its overlay controls. onCreate reads the push URL and audio
 * mode, starts the pusher and screen capture (or defers both until the microphone permission
 * arrives), then starts the screen-record service. Start results and pusher events go to the relay
 * callback as JSON. While the activity is stopped, a floating popup with camera and play/pause
 * buttons is shown if overlay permission exists. Returning to the foreground hides the popup and
 * closes the camera window. onDestroy tears everything down.
 */
package app.render;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tx.litelivesdk.TCScreenRecordService;
import com.tx.professional.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Module: 屏幕分享推流界面
 * <p>
 * 负责连接推流器UI界面交互
 */
public class ScreenPushActivity extends Activity implements View.OnClickListener, ITXLivePushListener {

    /**
     * Read from the "url" extra. When it is null or empty, no push starts, but screen capture
     * still does.
     */
    public String pushUrl;
    /**
     * From the "audio" extra, default 0. The value 0 mutes; 1 unmutes after the microphone
     * permission is granted; any other value stays muted.
     */
    public int audioMode;

    public FloatingPopup popup;
    public CameraFloatingView cameraWindow;
    public TXLivePusher pusher;
    public TXLivePushConfig pushConfig;
    public ImageView cameraIcon;
    public ImageView playIcon;
    public boolean cameraOn = false;
    /**
     * Drives the play/pause toggle in onClick. It is set true whenever capture starts, even with
     * no URL.
     */
    public boolean playing = false;

    /**
     * Kept in a field so that onDestroy stops the same service that onCreate started.
     */
    public Intent screenRecordIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_anchor);

        pushUrl = getIntent().getStringExtra("url");
        audioMode = getIntent().getIntExtra("audio", 0);

        pushConfig = new TXLivePushConfig();
        AssetManager am = getAssets();
        // If the asset cannot be opened, the config is used without a pause image.
        try {
            InputStream in = am.open("pause_publish.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            pushConfig.setPauseImg(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 启动本地推流
        pusher = new TXLivePusher(this);
        popup = new FloatingPopup(getApplicationContext(), R.layout.view_floating_default);
        popup.setPopupWindow(R.layout.popup_layout);
        cameraWindow = new CameraFloatingView(getApplicationContext());
        // The camera icon lives in the popup's view, while the play icon comes from the activity's
        // own layout.
        cameraIcon = popup.getPopupView().findViewById(R.id.btn_camera);
        playIcon = findViewById(R.id.btn_play_pause);
        popup.setOnPopupItemClickListener(this);
        // The labeled block lets a missing microphone permission skip the whole start sequence
        // with break. case 2 of onRequestPermissionsResult then repeats the sequence unmuted.
        startPush:
        {
            boolean mute = true;
            if (audioMode == 0) {
                mute = true;
            } else if (audioMode == 1) {
                // 需要录制麦克风和屏幕共享声音,动态权限申请
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    break startPush;
                } else {
                    mute = false;
                }
            }
            pusher.setMute(mute);
            // Any running push is stopped before the listener and config are set again and the
            // push restarts.
            if (pusher.isPushing()) {
                stopPush();
            }
            pusher.setPushListener(this);
            pusher.setConfig(pushConfig);
            if (pushUrl != null && pushUrl.length() > 0) {
                int result = pusher.startPusher(pushUrl);
                JSONObject json = new JSONObject();
                json.put("ret", result);
                // The start result is sent as {"ret": result}, keeping the callback alive so later
                // push events can use it.
                CallbackRelay.instance().callback.invokeAndKeepAlive(json);
            }
            pusher.startScreenCapture();
            playing = true;
        }

        // 启动需要录制屏幕的Service，适配Android 8.0
        screenRecordIntent = new Intent();
        screenRecordIntent.setClassName(this,TCScreenRecordService.class.getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(screenRecordIntent);
        } else {
            startService(screenRecordIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both overlay windows are removed here because they are separate windows that would
        // otherwise remain after the activity.
        if (popup.isShown()) {
            popup.detach();
        }

        if (cameraWindow != null) {
            if (cameraWindow.isShown()) {
                cameraWindow.closeCamera();
            }
            Camera camera = cameraWindow.camera;
            if (camera != null) {
                camera.release();
            }
            // unregisterReceiver throws if the receiver was never registered, so any failure is
            // ignored and teardown continues.
            try {
                cameraWindow.context.unregisterReceiver(cameraWindow.receiver);
            } catch (Exception ignored) {
            }
        }

        // Leaving by back or by the system must stop the push too, not only the close button.
        stopPush();
        //关闭录屏Service
        stopService(screenRecordIntent);
    }

    /**
     * The attached flag ensures the popup is added to the window manager only once. Later calls
     * only reset the click listener.
     */
    public final void showPopup() {
        if (!popup.isShown()) {
            if (!popup.attached) {
                popup.attachView(popup);
            }
            popup.attached = true;
            popup.setOnPopupItemClickListener(this);
        }
    }

    /**
     * The listener is cleared before stopPusher, so events raised while stopping are not forwarded
     * to onPushEvent. btn_close and onDestroy both call this, so it runs twice when closing.
     */
    public void stopPush() {
        pusher.stopScreenCapture();
        pusher.setPushListener(null);
        pusher.stopPusher();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is visible again, so the floating controls are hidden. The camera icon and
        // flag are reset so the next tap reopens the camera.
        if (popup.isShown()) {
            popup.detach();
        }
        if (cameraWindow != null && cameraWindow.isShown()) {
            cameraWindow.closeCamera();
            cameraIcon.setImageResource(R.mipmap.camera_off);
            cameraOn = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // For SDK above N without overlay permission, the settings screen is opened. Request code
        // 1234 is matched in onActivityResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            // 判断当前Activity是否获得了悬浮窗权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1234);
        } else {
            showPopup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            // The result code does not carry the permission, so it is checked again on return.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
                Toast.makeText(getApplicationContext(), "请在设置-权限设置里打开悬浮窗权限", Toast.LENGTH_SHORT).show();
            } else {
                showPopup();
            }
        }
    }


    @Override
    public void onPushEvent(int code, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            JSONObject detail = new JSONObject();
            // Each bundle entry is copied on its own, so a value that fails to convert drops only
            // that key. The event is sent as {"code": code, "detail": {...}}.
            for (String key : bundle.keySet()) {
                try {
                    detail.put(key, bundle.get(key));
                } catch (JSONException e) {
                    // do nothing
                }
            }
            json.put("code", code);
            json.put("detail", detail);
            CallbackRelay.instance().callback.invokeAndKeepAlive(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A camera grant only shows a toast; the camera opens on the next tap of the camera
            // button.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "打开摄像头权限成功", Toast.LENGTH_SHORT).show();
                }
                break;
            // Same start sequence as the labeled block in onCreate, but unmuted because the
            // microphone is now allowed.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pusher.setMute(false);
                    if (pusher.isPushing()) {
                        stopPush();
                    }
                    pusher.setPushListener(ScreenPushActivity.this);
                    pusher.setConfig(pushConfig);
                    if (pushUrl != null && pushUrl.length() > 0) {
                        int result = pusher.startPusher(pushUrl);
                        JSONObject json = new JSONObject();
                        json.put("ret", result);
                        CallbackRelay.instance().callback.invokeAndKeepAlive(json);
                    }
                    pusher.startScreenCapture();
                    playing = true;
                } else {
                    Toast.makeText(this, "请开启音频权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_return) {
            Toast.makeText(getApplicationContext(), "返回主界面", Toast.LENGTH_SHORT).show();
            // Starts this activity again through a PendingIntent from the application context.
            // FLAG_ACTIVITY_NEW_TASK is added because that context is not an activity.
            Intent intent = new Intent(getApplicationContext(), ScreenPushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent p = null;
            try {
                p = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                p.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.btn_play_pause) {
            // The icon shows the action the next tap will take: play_start while paused,
            // play_pause while pushing.
            if (playing) {
                pusher.pausePusher();
                playIcon.setImageResource(R.drawable.play_start);
                playing = false;
            } else {
                pusher.resumePusher();
                playIcon.setImageResource(R.drawable.play_pause);
                playing = true;
            }
        } else if (viewId == R.id.btn_camera) {
            if (cameraOn) {
                Toast.makeText(getApplicationContext(), "关闭摄像头", Toast.LENGTH_SHORT).show();
                cameraIcon.setImageResource(R.mipmap.camera_off);
                cameraWindow.closeCamera();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, the request is made and the method returns, leaving
                    // cameraOn unchanged.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    //到此结束，等待用户授权
                    return;
                }
                if (!cameraWindow.openCamera()) {
                    Toast.makeText(getApplicationContext(), "打开摄像头权限失败,请在系统设置打开摄像头权限", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "打开摄像头", Toast.LENGTH_SHORT).show();
                    cameraIcon.setImageResource(R.mipmap.camera_on);
                }
            }
            // Reached only after a close or a successful open, so cameraOn always matches the
            // camera window's state after a tap.
            cameraOn = !cameraOn;
        } else if (viewId == R.id.btn_close) {
            // The push is stopped before finish, and onDestroy then releases the overlays and the
            // service.
            stopPush();
            finish();
        }
    }


}
