/*
 * Checks the login screen's reset path in a Robolectric MainActivity. Tapping reset_button opens
 * the reset screen, whose WebView must have loaded the password-reset URL with JavaScript on.
 * Tapping its login_button must bring the login screen back. Fragments are found by tag, so the
 * tags used here must match the ones the app gives them.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest extends AppHarness {

    @Test
    public void resetScreenShowsResetPageAndReturnsToLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        waitFor(() -> true);
        fm.findFragmentByTag("LoginFragment").getView().findViewById(R.id.reset_button).performClick();
        waitFor(() -> true);

        View reset = fm.findFragmentByTag("ResetPasswordFragment").getView();
        WebView page = reset.findViewById(R.id.reset_pass_webview);
        assertEquals("https://speechtotext.example/password_reset/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        reset.findViewById(R.id.login_button).performClick();
        waitFor(() -> true);
        // Resumed means the login fragment is in front again, and a null lookup means the reset
        // fragment was removed rather than only hidden.
        assertTrue(fm.findFragmentByTag("LoginFragment").isResumed());
        assertNull(fm.findFragmentByTag("ResetPasswordFragment"));
    }
}
