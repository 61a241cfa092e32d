/*
 * Sends one broadcast addressed to AlarmReceiver with a "name" extra, drains the main looper so
 * the receiver runs, then checks through Robolectric's notification shadow that exactly one
 * notification was posted. That notification must carry the extra as its text and
 * AlarmReceiver.CHANNEL_ID as its channel.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvibex.digitals.services.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 24: the reminder alarm's broadcast posts a notification with the CPD's title. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void reminderBroadcastPostsNotificationWithTheTitle() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("name", "Audit of asthma reviews"));
        // Broadcast delivery is posted to the main looper, so it has to be drained before any
        // notification can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // An exact count of one also catches a receiver that posts twice for one broadcast.
        assertEquals(1, posted.size());
        assertEquals("Audit of asthma reviews", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The channel is compared with the receiver's own constant, so renaming the channel does
        // not break the test.
        assertEquals(AlarmReceiver.CHANNEL_ID, posted.get(0).getChannelId());
    }
}
