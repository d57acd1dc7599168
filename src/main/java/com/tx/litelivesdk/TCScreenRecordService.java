/*
 * Shows a notification so the service can run in the foreground while the screen is captured, and
 * drops it on destroy. From API 26 a low-importance channel is created first, because such
 * notifications must name a channel; older releases build the notification without one.
 */
package com.tx.litelivesdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Foreground service that keeps the app alive while the screen is captured. Started with
 * startForegroundService from API 26, so it calls startForeground as soon as it starts.
 */
public class TCScreenRecordService extends Service {

    private static final String CHANNEL_ID = "screen_record";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Later start commands create the channel again under the same id, which Android
            // treats as an update rather than a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("正在录屏推流")
                .build();
        // Runs on each start command before returning. The fixed id means a repeated start
        // replaces the same notification.
        startForeground(NOTIFICATION_ID, notification);
        // If the process is killed, the system does not restart this service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification when the service leaves the foreground.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
