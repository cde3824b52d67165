/*
 * Builds and posts a notification from the "title", "content" and "id" extras of the broadcast it
 * receives. On Android 8 and later it first registers its channel. It then attaches a
 * PendingIntent that opens the splash screen, and the notification cancels itself when tapped. Any
 * exception is printed and the broadcast ends without a notification.
 */
package com.sydanex.weatherradarforecast.util.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sydanex.weatherradarforecast.ActivitySplash;
import com.sydanex.weatherradarforecast.R;

/**
 * Posts the weather alert that NotificationScheduler set; tapping it opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "weather_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on every broadcast adds nothing.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Request code 0 and no flags, so every alert shares one PendingIntent for the splash
            // screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ActivitySplash.class), 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("content"))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            // The id extra is the forecast time that NotificationScheduler stored, so two alerts
            // for the same time replace each other; a missing id falls back to 0.
            manager.notify(intent.getIntExtra("id", 0), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
