/*
 * Launches the entry activity under Robolectric. Without a token it shows the login fragment, and
 * with a stored token it starts home and finishes. When the test server reports version 45, launch
 * shows an update dialog instead of login and stores 45 as version_number. The dialog's positive
 * button opens the store listing, and its negative button closes the activity.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    @Test
    public void withoutTokenShowsLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null view means the login fragment is added with its view created, not only
        // registered under its tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView());
    }

    @Test
    public void storedTokenOpensHome() {
        // The value is not one the server issued; a stored token alone is enough for MainActivity
        // to move on to home.
        DataRepository.saveUserData(Collections.singletonMap("token", "abc123"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionAsksForUpdateAndLaunchStoresTheServersVersion() {
        // The property sets the version the test server reports; the finally block clears it so
        // later tests get the default.
        System.setProperty(SpeechServer.VERSION_PROPERTY, "45");
        try {
            DataRepository.saveUserData(Collections.singletonMap("version_number", "41"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
            // The server's version is saved asynchronously, so the test waits for it instead of
            // reading it at once.
            waitFor(() -> "45".equals(DataRepository.getUserData("version_number")));

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The store intent is launched later, so peek polls without consuming it, and get then
            // reads it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

            // A second launch still shows the dialog, and its negative button must finish that
            // activity.
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(second::isFinishing);
        } finally {
            System.clearProperty(SpeechServer.VERSION_PROPERTY);
        }
    }
}
