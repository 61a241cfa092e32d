package com.ralvibex.digitals.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvibex.digitalis.R;

/**
 * Receives the reminder alarms that MyCPDFragment.pushReminder schedules and shows a notification
 * holding the CPD's title (extra "name").
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "cpd_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "CPD reminders", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.reminder_list)
                .setContentTitle("CPD reminder")
                .setContentText(name)
                .setAutoCancel(true);

        // Each reminder gets its own id so that a later one does not replace an earlier one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
