/*
 * Handles each start intent on the IntentService worker thread by posting one low-importance
 * notification whose number is the requested badge count.
 */
package io.flutter.plugins.Badge;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

/**
 * Shows "badgeCount" as the number of a notification, which is where the MIUI launcher reads a
 * badge from.
 */
public class BadgeIntentService extends IntentService {
    private static final String CHANNEL_ID = "badge";
    /**
     * One fixed id, so each new count replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs for every intent. Creating a channel that already exists with the same id does
        // nothing, so the channel is in place before the first notify.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setNumber(intent.getIntExtra("badgeCount", 0))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
