/*
 * Turns each incoming Firebase message into a system notification built from the "title" and
 * "message" entries of its data map. On Android O and later it first creates the channel the
 * builder refers to, because notifications on those versions are shown only through a channel.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;

public class ClapFireBaseMessagingService extends FirebaseMessagingService {

    private NotificationManager notificationManager;
    private static String ADMIN_CHANNEL_ID ="adminChannel";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setupChannels();
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A missing data key yields a null title or text. setAutoCancel removes the notification
        // when the user taps it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_stat_ic_notification)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses the fixed id 10, so a new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(10, notificationBuilder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels(){
        CharSequence adminChannelName = "adminChannel";
        String adminChannelDescription = "adminChannel";

        // Creating a channel whose id already exists does not add a second one, so running this
        // for every message keeps a single "adminChannel". After creation, Android lets the user,
        // not the app, change the importance.
        NotificationChannel adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_LOW);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        // notificationManager is assigned in onMessageReceived just before this method is called.
        if(notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
