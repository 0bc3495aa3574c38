/*
 * Posts and removes the murotal player's single ongoing notification. The constructor gets the
 * notification manager and, on Android O and later, registers the low-importance channel that the
 * builder needs. createNotification builds a notification that shows the given title and reopens
 * AudioPlayerMurotal when tapped. completed removes it. Both use one fixed id, so each
 * createNotification replaces the notification that is already shown.
 */
package wd.pkh.alhadi.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import wd.pkh.alhadi.AudioPlayerMurotal;
import wd.pkh.alhadi.R;

/**
 * The status bar notification of the murotal player: it shows the title that is playing and opens
 * the player when tapped.
 */
public class MyNotification {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "murotal";

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    public MyNotification(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists updates it
        // rather than adding a second one, so building several instances is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void createNotification(String title) {
        // SINGLE_TOP lets a tap reach a player that is already on top through onNewIntent, instead
        // of stacking a new instance.
        Intent intent = new Intent(mContext, AudioPlayerMurotal.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require every PendingIntent to state whether it is mutable.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID)
                : new Notification.Builder(mContext);
        // Ongoing stops the user from swiping it away, so completed is the way it is removed.
        Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(title)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void completed() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
