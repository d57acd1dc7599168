package com.sl.floatingwindow;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import app.render.FloatingView;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Overlay service of MainActivity: a draggable button at MainActivity.x/y whose title and colours
 * come from the static fields below; a tap is passed to callback.
 */
public class FloatingButtonService extends Service {

  /** True from onCreate to onDestroy. */
  public static boolean isStarted = false;
  /** True while the button is on the screen. */
  public static boolean status = false;
  public static UniJSCallback callback;
  public static String title = "";
  public static String bg = "#e0333333";
  public static String color = "#ffffff";

  private static FloatingButtonService service;
  static FloatingView window;
  static TextView button;

  @Override
  public void onCreate() {
    super.onCreate();
    service = this;
    isStarted = true;
    window = new FloatingView(this) {
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        if (callback != null) {
          JSONObject data = new JSONObject();
          data.put("type", "click");
          callback.invokeAndKeepAlive(data);
        }
        return true;
      }
    };
    button = new TextView(this);
    button.setGravity(Gravity.CENTER);
    button.setPadding(24, 12, 24, 12);
    window.addView(button);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    show();
    return START_NOT_STICKY;
  }

  /** Puts the stored title and colours on the button, and the button on the screen. */
  public static void show() {
    if (service == null) {
      return;
    }
    button.setText(title);
    button.setBackgroundColor(Color.parseColor(bg));
    button.setTextColor(Color.parseColor(color));
    if (!status) {
      window.savedX = MainActivity.x;
      window.savedY = MainActivity.y;
      window.attachView(window);
      status = true;
    }
  }

  /** Takes the button off the screen. */
  public static void hidd() {
    if (status) {
      window.windowManager.removeView(window);
      status = false;
    }
  }

  @Override
  public void onDestroy() {
    hidd();
    service = null;
    isStarted = false;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
