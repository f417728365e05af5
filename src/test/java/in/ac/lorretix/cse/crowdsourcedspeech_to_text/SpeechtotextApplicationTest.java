/*
 * Checks what application startup leaves behind. There must be a non-null jobManager field,
 * exactly one enqueued unique work named "NotifiyUser" tagged with NotifyWorker's class name, and
 * a NetworkChangeReceiver registered for CONNECTIVITY_ACTION. notifyWork both fetches that work
 * and asserts it is the single entry still enqueued, so each call doubles as a check.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.NetworkChangeReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechtotextApplicationTest extends AppHarness {

    private static WorkInfo notifyWork(SpeechtotextApplication app) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotifiyUser").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        return infos.get(0);
    }

    @Test
    public void startBuildsJobsSchedulesReminderAndListensForConnectivity() throws Exception {
        SpeechtotextApplication app = SpeechtotextApplication.getInstance();

        // The field is read by reflection under this exact name, so renaming it breaks the test.
        Field jobManager = SpeechtotextApplication.class.getDeclaredField("jobManager");
        jobManager.setAccessible(true);
        assertNotNull(jobManager.get(app));

        WorkInfo first = notifyWork(app);
        // WorkManager tags each request with its worker's fully qualified class name.
        assertTrue(first.getTags().contains("in.ac.lorretix.cse.crowdsourcedspeech_to_text.Workers.NotifyWorker"));
        // A second process start keeps the queued reminder (and its 7-day delay).
        app.onCreate();
        assertEquals(first.getId(), notifyWork(app).getId());

        // Robolectric's shadow lists every receiver registered on the application together with
        // its intent filter.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof NetworkChangeReceiver
                        && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
    }
}
