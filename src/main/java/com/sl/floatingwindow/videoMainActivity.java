/*
 * Lets uni-app JavaScript play a video in a floating window run by FloatingVideoService and
 * control it, and the module acts as its own ServiceConnection. init stores the coordinates and
 * the JS callback. videoShow writes the source, size and first into the service's static fields
 * and closes any window already showing. It then calls openService, which checks the
 * draw-over-apps permission on Android 6.0 and later before binding and starting the service.
 * Position, stop and release calls reach the service only while its isStarted flag is set.
 */
package com.sl.floatingwindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class videoMainActivity extends UniDestroyableModule implements ServiceConnection {

  static int x, y;
  Intent intentV;
  @Override
  public void destroy() {
    // The callback is cleared before closing, so the service's static field holds no reference to
    // this module's JS callback after teardown.
    FloatingVideoService.callback = null;
    videoClose(true);
    Log.d("MainActivity", "destroy");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(this.mUniSDKInstance.getContext())) {
        // SYSTEM_ALERT_WINDOW permission not granted...
        Toast.makeText(
          this.mUniSDKInstance.getContext(),
          "授权失败",
          Toast.LENGTH_SHORT)
          .show();
        return;
      }
    }
    // Settings was launched with the type as its request code, so a granted return of 2 reopens
    // the video without a second permission check.
    openService(requestCode, false);
  }


  public void openService(int type, boolean check) {
    if (this.mUniSDKInstance == null || !(this.mUniSDKInstance.getContext() instanceof Activity)) return;
    if (check && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(this.mUniSDKInstance.getContext())) {
        // SYSTEM_ALERT_WINDOW permission not granted...
        Toast.makeText(
          this.mUniSDKInstance.getContext(),
          "当前无权限，请授权",
          Toast.LENGTH_SHORT)
          .show();
        ((Activity) this.mUniSDKInstance.getContext()).startActivityForResult(
          new Intent(
            android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + this.mUniSDKInstance.getContext().getPackageName())),
          type);
        return;
      }
    }

    //打开服务
    if (type == 2) {
      // The host context is written to a static field on the service before binding.
      FloatingVideoService.context = this.mUniSDKInstance.getContext();
      // Binding with BIND_AUTO_CREATE creates the service, and startService keeps it alive until
      // videoClose calls stopService.
      intentV = new Intent(this.mUniSDKInstance.getContext(), FloatingVideoService.class);
      ((Activity) this.mUniSDKInstance.getContext()).bindService(intentV, this, Context.BIND_AUTO_CREATE);
      ((Activity) this.mUniSDKInstance.getContext()).startService(intentV);
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  @UniJSMethod(uiThread = true)
  public void init(int _x, int _y, UniJSCallback callback) {
    x = _x;
    y = _y;
    FloatingVideoService.callback = callback;
  }

  @UniJSMethod(uiThread = false)
  public int videoPosition() {
    if (FloatingVideoService.isStarted) {
      return FloatingVideoService.getCurrentPosition();
    }
    // Returns 0 when the service is not started, so the caller always gets a number.
    return 0;
  }

  @UniJSMethod(uiThread = false)
  public boolean videoIsShow() {
    return FloatingVideoService.status;
  }

  @UniJSMethod(uiThread = true)
  public void videoClose(boolean isDestroy) {
    // hide, unbindService and stopService run only while the service reports itself started.
    if (!FloatingVideoService.isStarted) {
      return;
    }
    FloatingVideoService.hide();
    ((Activity) this.mUniSDKInstance.getContext()).unbindService(this);
    ((Activity) this.mUniSDKInstance.getContext()).stopService(intentV);
  }

  @UniJSMethod(uiThread = true)
  public void videoHide() {
    this.videoClose(false);
  }

  @UniJSMethod(uiThread = true)
  public void stop() {
    if (FloatingVideoService.isStarted) {
      FloatingVideoService.stop();
    }
  }

  @UniJSMethod(uiThread = true)
  public void release() {
    if (FloatingVideoService.isStarted) {
      FloatingVideoService.release();
    }
  }

  @UniJSMethod(uiThread = true)
  public void videoShow(String src, int w, int h, int first) {
    FloatingVideoService.src = src;
    FloatingVideoService.w = w;
    FloatingVideoService.h = h;
    FloatingVideoService.percent = first;
    // A window already showing is closed first, so each call unbinds and stops the old service
    // before openService binds a new one.
    if(FloatingVideoService.status==true){
      videoClose(true);
    }
    openService(2, true);
  }

  private void showToast(String text) {
    Toast.makeText(this.mUniSDKInstance.getContext(), text, Toast.LENGTH_SHORT)
      .show();
  }

  int index = 0;
  @UniJSMethod(uiThread = true)
  public void gotoNativePage() {
    // No callback is set here, and a 150 by 300 window is requested with first set to 5.
    this.init(50, 100, null);
    showToast("开始");
    this.videoShow("https://media.example/demo/sample-video.mp4",
      150,
      300,
      5);
    index++;
    showToast("结束");
  }

}
