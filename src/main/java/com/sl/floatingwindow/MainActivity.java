/*
 * Lets uni-app JavaScript show, retitle, query and close a floating button run by
 * FloatingButtonService, and the module acts as its own ServiceConnection. buttonShow copies the
 * title and colours into the service's static fields, then calls openService. On Android 6.0 and
 * later, openService checks the draw-over-apps permission and sends the user to the overlay
 * settings when it is missing. onActivityResult then resumes the open once the permission is
 * granted. Closing unbinds and stops the service, guarded by the service's isStarted flag.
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

public class MainActivity extends UniDestroyableModule implements ServiceConnection {

  static int x, y;
  /**
   * Kept so buttonClose stops the same service that openService started; only a type-0 open sets
   * it.
   */
  Intent intentB;

  @Override
  public void destroy() {
    // Teardown reuses the close path, so the service is unbound and stopped when the module goes
    // away.
    buttonClose(true);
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
    // The request code doubles as the service type: settings was launched with code 0, so a
    // granted return reopens type 0 with check false, which skips a second prompt.
    openService(requestCode, false);
  }

  public void openService(int type, boolean check) {
    // Launching settings and binding both need an Activity, so any other context makes this call
    // do nothing.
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
          0);
        return;
      }
    }

    //打开服务
    if (type == 0) {
      // bindService with BIND_AUTO_CREATE creates the service, and startService keeps it alive
      // until stopService; buttonClose undoes both.
      intentB = new Intent(this.mUniSDKInstance.getContext(), FloatingButtonService.class);
      ((Activity) this.mUniSDKInstance.getContext()).bindService(intentB, this, Context.BIND_AUTO_CREATE);
      ((Activity) this.mUniSDKInstance.getContext()).startService(intentB);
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
  public void buttonBack(UniJSCallback callback) {
    FloatingButtonService.callback = callback;
  }

  @UniJSMethod(uiThread = true)
  public void buttonClose(boolean isDestroy) {
    // hidd, unbindService and stopService run only while the service reports itself started.
    if (!FloatingButtonService.isStarted) {
      return;
    }
    FloatingButtonService.hidd();
    ((Activity) this.mUniSDKInstance.getContext()).unbindService(this);
    ((Activity) this.mUniSDKInstance.getContext()).stopService(intentB);
  }

  @UniJSMethod(uiThread = true)
  public void buttonHide() {
    this.buttonClose(false);
  }

  @UniJSMethod(uiThread = false)
  public boolean buttonIsShow() {
    return FloatingButtonService.status;
  }

  @UniJSMethod(uiThread = true)
  public void buttonTitle(String title) {
    FloatingButtonService.title = title;
    // A running service is shown again so the new title appears; otherwise the title waits for the
    // next buttonShow.
    if (FloatingButtonService.isStarted) {
      FloatingButtonService.show();
    }
  }

  @UniJSMethod(uiThread = true)
  public void buttonShow(String title, String bg, String color) {
    FloatingButtonService.title = title;
    FloatingButtonService.bg = bg;
    FloatingButtonService.color = color;
    openService(0, true);
  }

  private void showToast(String text) {
    Toast.makeText(this.mUniSDKInstance.getContext(), text, Toast.LENGTH_SHORT)
      .show();
  }

  int index = 0;

  @UniJSMethod(uiThread = true)
  public void gotoNativePage() {
    this.init(50, 100);
    showToast("开始");
    // The title ends in the current index, 0 on the first call and 1 on the next.
    this.buttonShow("2022-04-25 09:39:" + index, "#e0333333", "#ffffff");
    index++;
    showToast("结束");
  }

}
