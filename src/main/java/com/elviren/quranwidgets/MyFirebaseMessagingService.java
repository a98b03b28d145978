/*
 * Turns each incoming push message into a local notification that opens BMainActivity when tapped.
 * onMessageReceived builds the notification from the message's notification title and body, makes
 * sure the channel exists, and posts it under a fixed id.
 */
package com.elviren.quranwidgets;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Works only for messages that carry a notification payload; requireNonNull throws when
        // getNotification() returns null.
        String title = Objects.requireNonNull(remoteMessage.getNotification()).getTitle();
        String message = remoteMessage.getNotification().getBody();

        Intent main_intent = new Intent(this, BMainActivity.class);
        main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent be used once; CLEAR_TOP brings an existing
        // BMainActivity to the top instead of stacking another copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, main_intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large_icon);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.fire_channel_id));
        notification.setContentTitle(title);
        notification.setContentText(message).setAutoCancel(true);
        notification.setContentIntent(pendingIntent);
        notification.setSmallIcon(R.drawable.notification_small_icon);
        notification.setLargeIcon(icon);
        // These defaults take effect below Android O; from O on, sound and vibration follow the
        // channel's settings.
        notification.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        initChannels(getApplicationContext(), manager);
        // Because the id is fixed at 2, each new message replaces the previous notification
        // instead of adding another.
        manager.cancel(2);
        manager.notify(2, notification.build());
    }

    /**
     * Channels exist only from Android O, so earlier versions return at once. From O on, the
     * channel must exist before notify is called. Creating a channel that already exists does not
     * duplicate it, so this can run for every message.
     */
    private void initChannels(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                getString(R.string.fire_channel_id),
                context.getResources().getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);

        channel.setDescription(context.getResources().getString(R.string.fire_channel_description));

        notificationManager.createNotificationChannel(channel);
    }
}
