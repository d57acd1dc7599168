package com.sl.floatingwindow;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.render.FloatingView;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Overlay service of imgMainActivity: a draggable image at imgMainActivity.x/y, loaded from the
 * URL in img (http, https or file) and shown w×h, its corners rounded by corner; a tap is passed to callback.
 */
public class FloatingImageDisplayService extends Service {

  /** True from onCreate to onDestroy. */
  public static boolean isStarted = false;
  /** True while the image window is on the screen. */
  public static boolean status = false;
  public static UniJSCallback callback;
  public static String img;
  public static int w, h, corner;

  private static FloatingImageDisplayService service;
  static FloatingView window;
  static ImageView imageView;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
    imageView = new ImageView(this);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    window.addView(imageView);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    if (!status) {
      window.savedX = imgMainActivity.x;
      window.savedY = imgMainActivity.y;
      window.attachView(window);
      status = true;
    }
    final String url = img;
    final int radius = corner;
    // The image is read off the main thread, since an http URL may not be opened on it.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try (InputStream in = new URL(url).openStream()) {
          final Bitmap bitmap = BitmapFactory.decodeStream(in);
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (bitmap != null && service != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                drawable.setCornerRadius(radius);
                imageView.setImageDrawable(drawable);
              }
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
    return START_NOT_STICKY;
  }

  /** Takes the image window off the screen. */
  public static void hide() {
    if (status) {
      window.windowManager.removeView(window);
      status = false;
    }
  }

  @Override
  public void onDestroy() {
    hide();
    service = null;
    isStarted = false;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
