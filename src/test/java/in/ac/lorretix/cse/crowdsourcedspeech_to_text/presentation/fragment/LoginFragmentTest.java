/*
 * Tests the login screen hosted by MainActivity: login by email with remembered credentials, empty
 * fields, a wrong password, and the sign-in-with-account flow. newUser registers a fresh account
 * through SignupUseCase under a name made unique by System.nanoTime, so runs never collide. launch
 * builds the activity and finds the fragment tagged "LoginFragment", and logIn fills and submits
 * its form. Success means HomeActivity starts next, the login activity finishes, and
 * DataRepository holds the user fields, a token and languages. Failure means the token stays "---"
 * and nothing starts.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.SignupUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AppHarness {
    /**
     * Reassigned on each launch, so any helper that reads it needs launch to have run first.
     */
    private MainActivity activity;
    /**
     * Root view of the login fragment, which every field lookup starts from.
     */
    private View screen;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        screen = activity.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
    }

    private static String newUser(String password) {
        String username = "login" + System.nanoTime();
        // The account is created through the signup use case with request code 1002 before any
        // screen exists, and its username is returned for the login step.
        call(cb -> new SignupUseCase().verifySignup(new CustomRequest(1002, signupFields(username, password)), cb));
        return username;
    }

    private void logIn(String userId, String password, boolean remember) {
        ((EditText) screen.findViewById(R.id.userid)).setText(userId);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.remember)).setChecked(remember);
        screen.findViewById(R.id.login_button).performClick();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private String nextStarted() {
        // The next screen starts only after the asynchronous login answer. peek waits without
        // consuming it, then getNextStartedActivity consumes and reads it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInByEmailStoresUserAndRemembersCredentials() {
        String username = newUser("pw1");
        launch();
        // Logs in with the email form of the identity, so the stored username shows that the
        // server resolved email to account.
        logIn(username + "@example.org", "pw1", true);

        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        assertEquals(username, DataRepository.getUserData("username"));
        assertEquals("Asha", DataRepository.getUserData("first_name"));
        // "---" is what the token holds after a failed login, so any other value means a token was
        // stored.
        assertNotEquals("---", DataRepository.getUserData("token"));
        assertFalse(DataRepository.getLanguages().isEmpty());

        // After the session ends, the next login screen is pre-filled.
        DataRepository.invalidateSession();
        launch();
        assertEquals(username + "@example.org", field(R.id.userid).getText().toString());
        assertEquals("pw1", field(R.id.password).getText().toString());
    }

    @Test
    public void emptyFieldsAndWrongPasswordStayOnLogin() {
        String username = newUser("right");
        launch();
        logIn("", "", true);
        assertEquals("This field cannot be empty", String.valueOf(field(R.id.userid).getError()));
        assertEquals("This field cannot be empty", String.valueOf(field(R.id.password).getError()));
        assertNull("no request (no progress)", ShadowDialog.getLatestDialog());

        logIn(username, "wrong", true);
        // The rejection arrives asynchronously, so the test waits for the toast before checking
        // it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to log in with provided credentials.", ShadowToast.getTextOfLatestToast());
        // The progress dialog shown during the request is dismissed once the failure comes back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("---", DataRepository.getUserData("token"));
        // Nothing is remembered even though the remember box was checked, because the login
        // failed.
        assertEquals("", DataRepository.getSavedUser()[0]);
    }

    @Test
    public void googleSignInCreatesUserAndLogsInCancelStays() {
        launch();
        screen.findViewById(R.id.google_sign_in_button).performClick();
        // The button starts a sign-in request activity; its result is fed back to the activity
        // through receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.getAction());
        // A cancelled result starts nothing and leaves the login screen open.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A unique local part keeps each run's account new on the server.
        String local = "asha" + System.nanoTime();
        screen.findViewById(R.id.google_sign_in_button).performClick();
        request = shadowOf(activity).getNextStartedActivity();
        // The expected stored values follow from these extras: the username is the email's local
        // part and the last name is the display name's second word.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("display_name", "Asha Rao").putExtra("email", local + "@example.org"));

        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        assertEquals(local, DataRepository.getUserData("username"));
        assertEquals("Rao", DataRepository.getUserData("last_name"));
        assertEquals(local + "@example.org", DataRepository.getUserData("email"));
        assertNotEquals("---", DataRepository.getUserData("token"));
        assertFalse(DataRepository.getLanguages().isEmpty());
    }
}
