/*
 * Tests the signup form in MainActivity, which is reached by tapping the login screen's
 * signup_button (openSignup). submit fills the six fields in FIELDS order and taps signup.
 * agreeToTerms taps agree in the terms dialog and waits for a toast, which carries the outcome.
 * The first test signs up, then logs in with the same credentials through LoginUseCase. The second
 * first registers a username through SignupUseCase, then checks empty fields, a password mismatch
 * and the taken name. openSignup must run before submit or error, since both read form.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.LoginUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.SignupUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupFragmentTest extends AppHarness {
    /**
     * The order must match submit's arguments: first name, last name, email, username, password,
     * confirm password. submit reads values[i] for each entry, so passing fewer than six values
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] FIELDS = {R.id.firstname, R.id.lastname, R.id.email, R.id.username,
            R.id.password, R.id.confirmpassword};
    private MainActivity activity;
    private FragmentManager fm;
    private View form;

    private void openSignup() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        waitFor(() -> true);
        fm.findFragmentByTag("LoginFragment").getView().findViewById(R.id.signup_button).performClick();
        waitFor(() -> true);
        form = fm.findFragmentByTag("SignupFragment").getView();
    }

    private void submit(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        form.findViewById(R.id.signup_button).performClick();
    }

    /**
     * String.valueOf turns a missing error (null) into the text "null", so an assertion on a field
     * without an error fails instead of throwing.
     */
    private String error(int id) {
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    private Dialog agreeToTerms() {
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.button_agree).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return terms;
    }

    @Test
    public void agreedSignupCreatesUserAndReturnsToLogin() {
        openSignup();
        // The nanoTime suffix gives each run a username and email that no earlier signup has
        // taken.
        String username = "signup" + System.nanoTime();
        submit("Asha", "Rao", username + "@example.org", username, "pw", "pw");
        agreeToTerms();

        assertEquals(activity.getString(R.string.successful_signup_msg), ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertTrue(fm.findFragmentByTag("LoginFragment").isResumed());
        assertNull(fm.findFragmentByTag("SignupFragment"));
        Map<String, String> login = new HashMap<>();
        login.put("username", username);
        login.put("password", "pw");
        // The login use case reports through a callback, and the first value it passes back is
        // expected to be the username that logged in.
        assertEquals(username, call(cb -> new LoginUseCase(SpeechtotextApplication.getInstance())
                .verifyLogin(new CustomRequest(1001, login), cb))[0]);
    }

    @Test
    public void invalidFormsShowFieldErrorsAndTakenUsernameShowsServerMessage() {
        String taken = "taken" + System.nanoTime();
        // The username is registered before the form is used, and the form later sends a different
        // email ("other" prefix), so only the username collides.
        call(cb -> new SignupUseCase().verifySignup(new CustomRequest(1002, signupFields(taken, "pw")), cb));
        openSignup();
        String empty = activity.getString(R.string.field_cannot_be_empty);

        submit("", "", "", "", "", "");
        for (int id : FIELDS) {
            assertEquals(empty, error(id));
        }
        // Empty fields stop the form before the terms dialog: no dialog has been shown yet in this
        // test, so the latest one is still null.
        assertNull("no terms dialog", ShadowDialog.getLatestDialog());

        submit("Asha", "Rao", "mismatch@example.org", "mismatch", "one", "two");
        assertEquals(activity.getString(R.string.password_mismatch), error(R.id.password));
        assertNull("no terms dialog", ShadowDialog.getLatestDialog());

        // After agreeing, the server's duplicate-username text is shown as a toast, the terms
        // dialog is dismissed, and the signup screen stays in front.
        submit("Asha", "Rao", "other" + taken + "@example.org", taken, "pw", "pw");
        Dialog terms = agreeToTerms();
        assertEquals("A user with that username already exists.", ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isShowing());
        assertTrue(fm.findFragmentByTag("SignupFragment").isResumed());
    }
}
