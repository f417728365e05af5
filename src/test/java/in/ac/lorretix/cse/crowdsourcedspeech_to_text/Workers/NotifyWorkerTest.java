/*
 * Enqueues NotifyWorker directly as a one-time request with no initial delay. Its WorkInfo is then
 * polled while the main looper idles, until the state is SUCCEEDED. Robolectric's
 * NotificationManager shadow is used to check three things. Exactly one notification must be
 * posted, its title must be the complete_tasks_notification_title string, and its content intent
 * must target MainActivity.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.Workers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyWorkerTest extends AppHarness {

    @Test
    public void reminderNotificationOpensTheApp() {
        SpeechtotextApplication app = SpeechtotextApplication.getInstance();
        WorkManager workManager = WorkManager.getInstance(app);
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotifyWorker.class);
        workManager.enqueue(request);
        waitFor(() -> {
            try {
                // get() blocks until the WorkInfo future completes. Any checked exception is
                // rethrown as an assertion failure so waitFor stops at once.
                return workManager.getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow counts the notifications currently posted through this manager.
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.complete_tasks_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow returns the Intent the PendingIntent was built from, so its component can be
        // checked without sending it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
