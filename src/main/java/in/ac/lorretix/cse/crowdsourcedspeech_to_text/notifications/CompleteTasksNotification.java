/*
 * Shows a single notification on the "mychannel" channel that opens MainActivity when tapped, and
 * can remove it again. createNotification creates the channel on Android O and later if it is not
 * yet registered, builds the notification and hands it to notify. notify posts it under the tag
 * "CompleteTasks" with id 0, and cancel removes it by the same tag and id. Below ECLAIR, both
 * methods fall back to an id taken from the tag's hash code, so they still match each other.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;

public class CompleteTasksNotification {

    /**
     * Fetched on the first createNotification call and reused afterwards; notify and cancel look
     * the manager up again from their own context.
     */
    private static NotificationManager notifManager;

    private static final String NOTIFICATION_TAG = "CompleteTasks";

    /**
     * The same id names the channel and is passed to the builder. On Android O and later a
     * notification whose channel is not registered is not shown, which is why the channel is
     * created before building.
     */
    private static String CHANNEL_ID = "mychannel";
    private static String CHANNEL_TITLE = "mychannel";

    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancels any notifications of this type previously shown.
     */
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

    public static void createNotification(final Context context) {
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        // getNotificationChannel returns null for an unknown id, so the channel is created only on
        // the first call and later calls skip this block.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notifManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            notifManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        PendingIntent pendingIntent;
        final Intent mainIntent = new Intent(context, MainActivity.class);


        // Bring an existing MainActivity to the front instead of starting a new one
        mainIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Request code 0 and no flags, so the pending intent starts MainActivity with the intent
        // flags set above.
        pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);



        		// DEFAULT_ALL covers sound, vibration and lights.
        		// Auto-cancel removes the notification once it is tapped.
        		builder.setContentTitle(context.getString(R.string.complete_tasks_notification_title))
						.setSmallIcon(R.mipmap.ic_stat_ic_notification)
						.setContentText(context.getString(R.string.complete_tasks_notification_subtitle))
				.setDefaults(Notification.DEFAULT_ALL)
		.setAutoCancel(true)
				.setContentIntent(pendingIntent)

								.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.complete_tasks_notification_placeholder_text_template)))
						.setTicker(context.getString(R.string.complete_tasks_notification_title))
                    ;




        Notification notification = builder.build();
        // Posted with the tag and id 0 that cancel removes, so a later call replaces the shown
        // notification instead of adding another.
        notify(context, notification);
    }


}
