package com.sl.floatingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;

import app.render.FloatingView;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Overlay service of videoMainActivity: a draggable w×h video at videoMainActivity.x/y that plays
 * src from percent per cent of its length. Its views are made with context, the module's own. The
 * callback hears taps and the end of playback.
 */
public class FloatingVideoService extends Service {

  /** True from onCreate to onDestroy. */
  public static boolean isStarted = false;
  /** True while the video window is on the screen. */
  public static boolean status = false;
  public static UniJSCallback callback;
  public static Context context;
  public static String src;
  public static int w, h, percent;

  static FloatingView window;
  static VideoView videoView;

  @Override
  public void onCreate() {
    super.onCreate();
    isStarted = true;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (status) {
      hide();
    }
    window = new FloatingView(context) {
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        send("click");
        return true;
      }
    };
    videoView = new VideoView(context);
    window.addView(videoView, new FrameLayout.LayoutParams(w, h));
    final int startPercent = percent;
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        videoView.seekTo((int) ((long) mp.getDuration() * startPercent / 100));
        videoView.start();
      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        send("complete");
      }
    });
    videoView.setVideoURI(Uri.parse(src));
    window.savedX = videoMainActivity.x;
    window.savedY = videoMainActivity.y;
    window.attachView(window);
    status = true;
    return START_NOT_STICKY;
  }

  private static void send(String type) {
    if (callback != null) {
      JSONObject data = new JSONObject();
      data.put("type", type);
      callback.invokeAndKeepAlive(data);
    }
  }

  /** Milliseconds played; 0 when nothing shows. */
  public static int getCurrentPosition() {
    return status ? videoView.getCurrentPosition() : 0;
  }

  /** Pauses and goes back to the start. */
  public static void stop() {
    if (status) {
      videoView.pause();
      videoView.seekTo(0);
    }
  }

  /** Stops playing and frees the player; the window stays until hide. */
  public static void release() {
    if (status) {
      videoView.stopPlayback();
    }
  }

  /** Stops playing and takes the window off the screen. */
  public static void hide() {
    if (status) {
      videoView.stopPlayback();
      window.windowManager.removeView(window);
      status = false;
    }
  }

  @Override
  public void onDestroy() {
    hide();
    isStarted = false;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
