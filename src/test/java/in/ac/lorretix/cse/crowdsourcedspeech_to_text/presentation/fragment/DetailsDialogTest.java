/*
 * Covers the dialog that asks a signed-in user with no stored gender for age, gender and where
 * they heard of the app. openDialog launches the home screen and keeps the latest dialog. enter
 * fills the age and optionally checks a gender button, and done presses the positive button and
 * returns the toast it caused. The tests cover the order of validation messages, the fields that
 * reach SpeechServer, and the rule that offline submissions collapse into a single queued job.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.birbit.android.jobqueue.JobManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsDialogTest extends AppHarness {

    /**
     * Set by openDialog and shared by enter, done and the test bodies, so openDialog must run
     * first.
     */
    private Dialog dialog;

    /** Home for a new user (no gender stored): the details dialog opens over the task list. */
    private void openDialog() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> true);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void enter(String age, int gender) {
        ((EditText) dialog.findViewById(R.id.ageInput)).setText(age);
        // A gender of 0 leaves the radio group untouched; any other value is a radio button view
        // id. A button checked by an earlier call stays checked, because nothing here unchecks it.
        if (gender != 0) {
            ((RadioButton) dialog.findViewById(gender)).setChecked(true);
        }
    }

    private String done() {
        // Cleared first so the returned text comes only from this press; null means the press
        // raised no toast.
        ShadowToast.reset();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void doneSendsAgeGenderAndHeardFrom() {
        // The returned user id is the key under which SpeechServer keeps the details this test
        // reads back.
        String user = signIn();
        openDialog();
        enter("30", R.id.rdbFemale);
        ((Spinner) dialog.findViewById(R.id.heardFromspinner)).setSelection(2);
        done();
        assertFalse(dialog.isShowing());
        assertEquals("Female", DataRepository.getUserGender());
        // With no preferred languages stored, their dialog follows.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // The upload happens asynchronously, so the test waits for the age key before reading the
        // other fields.
        waitFor(() -> SpeechServer.details(user).containsKey("user_age"));
        Map<String, String> details = SpeechServer.details(user);
        assertEquals("30", details.get("user_age"));
        assertEquals("Female", details.get("user_gender"));
        // The spinner's selected index, 2, is what gets sent, as its decimal string.
        assertEquals("2", details.get("user_heardFrom"));
    }

    @Test
    public void doneChecksAgeAndGender() {
        signIn();
        openDialog();
        // The steps follow the validation order: an empty age is reported first, then a missing
        // gender, then an age out of range.
        enter("", 0);
        assertEquals(dialog.getContext().getString(R.string.enter_age), done());
        enter("30", 0);
        assertEquals(dialog.getContext().getString(R.string.select_the_gender), done());
        // Both 4 and 100 are rejected with the range message while 5 is accepted, so 5 sits inside
        // the accepted range and 4 just below it.
        enter("4", R.id.rdbMale);
        assertEquals(dialog.getContext().getString(R.string.enter_age_between), done());
        enter("100", R.id.rdbMale);
        assertEquals(dialog.getContext().getString(R.string.enter_age_between), done());
        assertTrue(dialog.isShowing());
        enter("5", R.id.rdbMale);
        // An accepted entry raises no toast and closes the dialog.
        assertEquals(null, done());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewSubmissionReplacesTheQueuedOne() throws Exception {
        signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline, so submitted jobs stay queued where
        // they can be counted.
        shadowOf(cm).setActiveNetworkInfo(null);
        openDialog();
        JobManager jobs = SpeechtotextApplication.getInstance().getJobManager();
        // The count is taken on a pool thread through supplyAsync and awaited with get(), giving
        // the baseline the final assertion compares against.
        int before = CompletableFuture.supplyAsync(jobs::count).get();
        enter("30", R.id.rdbFemale);
        done();
        enter("31", R.id.rdbFemale);
        done();
        // Offline, both submissions wait; the second cancels the first by its tag.
        assertEquals(before + 1, (int) CompletableFuture.supplyAsync(jobs::count).get());
    }
}
