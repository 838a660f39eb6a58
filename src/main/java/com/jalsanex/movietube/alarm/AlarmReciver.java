/*
 * Posts a reminder notification that opens SplashActivity when tapped. showAlarm posts it right
 * away. scheduleAlarm sets a one-shot AlarmManager broadcast back to this receiver one hour later,
 * carrying the title and body as extras, and onReceive passes those extras to showAlarm.
 */
package com.jalsanex.movietube.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalsanex.movietube.R;
import com.jalsanex.movietube.SplashActivity;

/** The subscription reminder: shown now, or scheduled with AlarmManager to this receiver. */
public class AlarmReciver extends BroadcastReceiver {
    /**
     * Every reminder uses this fixed id, so a new one replaces the last one shown instead of
     * adding another.
     */
    static final int NOTIFICATION_ID = 1001;
    static final String CHANNEL_ID = "reminder";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour. The long suffix keeps the product in long
     * arithmetic.
     */
    static final long DELAY_MS = 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        showAlarm(context, intent.getStringExtra("title"), intent.getStringExtra("body"));
    }

    public void showAlarm(Context context, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from API 26 on. Creating a channel whose id already
            // exists does not add a second channel, so this can run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping the notification starts SplashActivity, not a specific screen. FLAG_IMMUTABLE is
        // required for PendingIntents on API 31 and above.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.noti)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void scheduleAlarm(Context context, String title, String body) {
        Intent intent = new Intent(context, AlarmReciver.class).putExtra("title", title).putExtra("body", body);
        // Request code 0 is the same on every call and FLAG_UPDATE_CURRENT updates the extras, so
        // a second call reuses the same PendingIntent. AlarmManager.set then replaces the earlier
        // alarm, and only the latest reminder stays pending.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts from the wall clock and can wake the device. Since API 19, set is
        // inexact, so delivery can come after the one-hour mark.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAY_MS, pending);
    }
}
