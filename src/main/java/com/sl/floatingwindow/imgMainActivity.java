/*
 * Lets uni-app JavaScript show, query and close a floating image run by
 * FloatingImageDisplayService, and the module acts as its own ServiceConnection. imageShow copies
 * the image address, width, height and corner value into the service's static fields, then calls
 * openService with type 1. On Android 6.0 and later, a missing draw-over-apps permission sends the
 * user to the overlay settings, and onActivityResult finishes the open once the permission is
 * granted. Closing hides the image, then unbinds and stops the service.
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

public class imgMainActivity extends UniDestroyableModule implements ServiceConnection {

  static int x, y;
  /**
   * Held so imageClose stops the same service that openService started; only a type-1 open sets
   * it.
   */
  Intent intentImg;
  @Override
  public void destroy() {
    // Teardown goes through imageClose, so a shown image is hidden and the service is released
    // along with the module.
    imageClose(true);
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
    // Settings was launched with the type as its request code, so a granted return of 1 reopens
    // the image with check false.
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
    if (type == 1) {
      // Binding with BIND_AUTO_CREATE creates the service, and startService keeps it running after
      // unbind until imageClose calls stopService.
      intentImg = new Intent(this.mUniSDKInstance.getContext(), FloatingImageDisplayService.class);
      ((Activity) this.mUniSDKInstance.getContext()).bindService(intentImg, this, Context.BIND_AUTO_CREATE);
      ((Activity) this.mUniSDKInstance.getContext()).startService(intentImg);
    }
  }
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  @UniJSMethod(uiThread = true)
  public void init(int _x, int _y) {
    x = _x;
    y = _y;
  }

  @UniJSMethod(uiThread = true)
  public void imageBack(UniJSCallback callback) {
    FloatingImageDisplayService.callback = callback;
  }

  @UniJSMethod(uiThread = true)
  public void imageClose(boolean isDestroy) {
    // hide, unbindService and stopService run only while the service reports itself started.
    if (!FloatingImageDisplayService.isStarted) {
      return;
    }
    FloatingImageDisplayService.hide();
    ((Activity) this.mUniSDKInstance.getContext()).unbindService(this);
    ((Activity) this.mUniSDKInstance.getContext()).stopService(intentImg);
  }

  @UniJSMethod(uiThread = true)
  public void imageHide() {
    this.imageClose(false);
  }

  @UniJSMethod(uiThread = false)
  public boolean imageIsShow() {
    // uiThread false lets this boolean go straight back to the JS caller as a return value.
    return FloatingImageDisplayService.status;
  }

  @UniJSMethod(uiThread = true)
  public void imageShow(String title, int w, int h, int corner) {
    FloatingImageDisplayService.img = title;
    FloatingImageDisplayService.w = w;
    FloatingImageDisplayService.h = h;
    FloatingImageDisplayService.corner = corner;
    openService(1, true);
  }

  private void showToast(String text) {
    Toast.makeText(this.mUniSDKInstance.getContext(), text, Toast.LENGTH_SHORT)
      .show();
  }

  int index = 0;
  @UniJSMethod(uiThread = true)
  public void gotoNativePage() {
    this.init(50, 600);
    showToast("开始");
    // An even index picks the second address and an odd index the first, so repeated calls
    // alternate: index 0 gives the second, index 1 the first. Each is shown at 540 by 258 with
    // corner 0.
    this.imageShow(
      (index%2==1)
        ?"https://www.sogou.com/web/img/logo115_50.png"
        :"https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png",
      540,
      258,
      0);
    index++;
    showToast("结束");
  }
}
