/*
 * Hands a notification push message to the messaging service, as the library would, and checks
 * what reaches the notification manager. The service posts notification id 2 on the
 * fire_channel_id channel, copies the title and body from the message, and gives the notification
 * a content intent that opens the main screen.
 */
package com.elviren.quranwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message handed to the service as the messaging library does. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aNotificationMessagePostsNotificationTwoThatOpensTheMainScreen() {
        Bundle data = new Bundle();
        // These are the library's notification payload keys; gcm.n.e set to 1 marks the message as
        // a notification, so the title and body below become the notification's own.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New pages");
        data.putString("gcm.n.body", "Read today's pages");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(context.getString(R.string.fire_channel_id), notification.getChannelId());
        assertEquals("New pages", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read today's pages", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(BMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
