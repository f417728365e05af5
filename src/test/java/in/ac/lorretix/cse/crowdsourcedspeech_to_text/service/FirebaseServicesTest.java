/*
 * Starts the app's two Firebase services through Robolectric, whose controllers run onCreate and
 * then onStartCommand. A push message arrives as Intent extras (title, message) and must become
 * notification 10 on the adminChannel channel, and that channel must exist. A token refresh must
 * save the current FirebaseInstanceId token in the default shared preferences under
 * firebase_token.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest extends AppHarness {

    @Test
    public void pushMessageIsShownOnTheAdminChannel() {
        SpeechtotextApplication app = SpeechtotextApplication.getInstance();
        Intent message = new Intent(app, ClapFireBaseMessagingService.class)
                .putExtra("title", "New tasks")
                .putExtra("message", "Fifty Tamil clips are waiting");
        // startCommand(0, 1) passes flags 0 and start id 1, which hands the Intent's extras to the
        // service's message callback.
        Robolectric.buildService(ClapFireBaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null when nothing was posted under id 10, and the next line
        // would then throw NullPointerException.
        Notification notification = shadowOf(nm).getNotification(10);
        assertEquals("New tasks", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fifty Tamil clips are waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("adminChannel", notification.getChannelId());
        assertNotNull(nm.getNotificationChannel("adminChannel"));
    }

    @Test
    public void refreshedTokenIsStored() {
        SpeechtotextApplication app = SpeechtotextApplication.getInstance();
        Robolectric.buildService(ClapFireBaseInstanceIDService.class,
                new Intent(app, ClapFireBaseInstanceIDService.class)).create().startCommand(0, 1);

        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("firebase_token", null);
        assertNotNull(stored);
        // The token is read after the service's create step, which attaches the context that
        // getToken takes its preferences from.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored);
    }
}
