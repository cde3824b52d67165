package com.sydanex.weatherradarforecast.util.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules one weather alert notification per forecast time.
 */
public class NotificationScheduler {

    /**
     * An alarm at dt (epoch seconds) that hands title and content to the receiver. dt is also the
     * request code, so a second reminder for the same time replaces the first.
     */
    public static void setReminder(Context context, String title, String content, Class<?> cls, int dt) {
        try {
            Intent intent = new Intent(context, cls);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("id", dt);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, dt * 1000L, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
