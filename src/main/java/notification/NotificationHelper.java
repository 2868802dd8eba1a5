/*
 * Posts one upload progress notification under the id given to the constructor. Each
 * buildNotification call replaces it and cancel removes it. On Android 8 and later the constructor
 * first registers a low-importance channel, because notifications there are only shown on an
 * existing channel.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veltazo.R;
import com.veltazo.notifications.CancelActionReceiver;

/**
 * The progress notification of UploadingService. Its Cancel action goes to CancelActionReceiver,
 * which asks the service to stop.
 */
public class NotificationHelper {

    /**
     * A fixed id, so each new helper reuses the same channel instead of adding another.
     */
    private static final String CHANNEL_ID = "photo_uploading";

    private final Context context;
    private final int notificationId;

    public NotificationHelper(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.upload_notification_channel), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Shows (or updates) the notification with processed of total photos done, and returns it.
     */
    public Notification buildNotification(int total, int processed) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
        // Android 12 and later require the mutability flag.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, CancelActionReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Progress is processed of total. With total 5 and processed 2, the bar stands at 2/5 and
        // the text gets 2 and 5 in that order. Ongoing means it cannot be swiped away, and
        // only-alert-once keeps updates silent.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloud_upload_white)
                .setContentTitle(context.getString(R.string.upload_notification_title))
                .setContentText(context.getString(R.string.upload_notification_progress, processed, total))
                .setProgress(total, processed, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, context.getString(R.string.cancel), cancelIntent)
                .build();
        // Reusing notificationId replaces the earlier notification instead of stacking a new one.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        return notification;
    }

    public void cancel() {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
