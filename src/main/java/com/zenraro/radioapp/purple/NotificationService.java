/*
 * Acts on two intent actions. The start action builds an ongoing notification that shows the
 * station_name preference and reopens MainActivity when tapped, then puts the service in the
 * foreground with it. The stop action removes that notification and stops the service. Any other
 * action, including a null intent, does nothing.
 */
package com.zenraro.radioapp.purple;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zenraro.radioapp.purple.Turkey.R;

/**
 * Keeps the playing station in a foreground notification that opens MainActivity.
 */
public class NotificationService extends Service {

    private static final String CHANNEL_ID = "playback";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.zenraro.radioapp.purple.action.startforeground".equals(action)) {
            Notification.Builder builder;
            // Android 8.0 and later need a channel for every notification. Creating the same
            // channel id again does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            Intent openIntent = new Intent(this, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(Utils.getString(this, "station_name"))
                    .setSmallIcon(R.drawable.ic_play)
                    .setContentIntent(contentIntent)
                    .setOngoing(true);
            // Id 1 is reused, so another start replaces the notification already shown.
            startForeground(1, builder.build());
        } else if ("com.zenraro.radioapp.purple.action.stopforeground".equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
