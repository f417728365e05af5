/*
 * Checks the password reset use case against the test server: a signed-up user's address gets the
 * localized reset message, and an unknown address gets the server's error text. Each reset result
 * is compared as a two-slot array of message then error, with the unused slot null.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

import static org.junit.Assert.assertArrayEquals;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordUseCaseTest extends AppHarness {

    /**
     * Sends request code 1003 with only the email field, and returns what the use case passes to
     * its callback, through call, as a message/error pair.
     */
    private static String[] reset(String email) {
        return call(cb -> new ResetPasswordUseCase(SpeechtotextApplication.getInstance())
                .resetPassword(new CustomRequest(1003, Map.of("email", email)), cb));
    }

    @Test
    public void knownEmailGetsResetInfoUnknownGetsServerError() {
        // The nanoTime suffix gives each run a fresh username, so the signup cannot collide with a
        // user left by an earlier run.
        String username = "reset" + System.nanoTime();
        // The reset below uses username + "@example.org", so this signup must register that
        // address and finish before the first reset.
        call(cb -> new SignupUseCase().verifySignup(new CustomRequest(1002, signupFields(username, "pw")), cb));

        assertArrayEquals(new String[]{SpeechtotextApplication.getInstance().getString(R.string.password_reset_info), null},
                reset(username + "@example.org"));
        assertArrayEquals(new String[]{null, "No user is registered with that email address."},
                reset("nobody" + username + "@example.org"));
    }
}
