/*
 * Covers the preferred-language and fluent-language dialogs that the home screen shows a user with
 * a stored gender but no languages. choose is public and static so other tests can drive the same
 * dialogs. It checks matching items in the latest multi-choice dialog, presses the positive button
 * and asserts the dialog closed. The first choose answers the preferred dialog and the second the
 * fluent one, in that order. Choices are stored locally and sent to SpeechServer, and offline a
 * repeat submission replaces the queued one.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.birbit.android.jobqueue.JobManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class PreferredLanguagesTest extends AppHarness {

    /** Checks the named language in the latest (multi-choice) dialog and presses Ok. */
    public static void choose(String language) {
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every row whose item equals the name is clicked, and in a multi-choice list a click
            // toggles its check, so naming an already-checked language would uncheck it.
            if (language.equals(items.getItemAtPosition(i))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(dialog.isShowing());
    }

    private HomeActivity openHome() {
        // With a gender stored, the details dialog is skipped, so the first dialog is the
        // preferred-language one.
        DataRepository.setUserGender("Female");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void firstVisitAsksPreferredThenFluentAndSendsBoth() {
        String user = signIn();
        openHome();
        choose("Hindi");
        choose("Hindi");
        assertEquals(Collections.singletonList("Hindi"), DataRepository.getUserPrefLanguages());
        assertEquals(Collections.singletonList("Hindi"), DataRepository.getUserFluentLanguages());
        // The upload is asynchronous, so the test waits for the preferred languages to reach the
        // server before reading both fields.
        waitFor(() -> SpeechServer.details(user).containsKey("pref_lang"));
        // One chosen language arrives as its name followed by ";".
        assertEquals("Hindi;", SpeechServer.details(user).get("pref_lang"));
        assertEquals("Hindi;", SpeechServer.details(user).get("fluent_lang"));
    }

    @Test
    public void aNewChoiceReplacesTheQueuedSubmission() throws Exception {
        signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = openHome();
        JobManager jobs = SpeechtotextApplication.getInstance().getJobManager();
        int before = CompletableFuture.supplyAsync(jobs::count).get();
        choose("Hindi");
        choose("Hindi");
        // The button reopens the preferred-language dialog, and the fluent one follows it again,
        // hence two more choose calls.
        home.findViewById(R.id.button_preflanguages).performClick();
        choose("Marathi");
        choose("Marathi");
        // Offline, both submissions wait; the second cancels the first by its tag.
        assertEquals(before + 1, (int) CompletableFuture.supplyAsync(jobs::count).get());
    }
}
