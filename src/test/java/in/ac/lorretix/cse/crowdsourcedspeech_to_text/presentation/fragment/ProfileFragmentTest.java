/*
 * Checks that the profile tab first shows the stats saved locally and then the server's values for
 * the same user. It also checks that the scoring and rating info buttons open dialogs with the
 * matching explanation strings. text and stars read a TextView's text and a RatingBar's rating
 * from under a root view.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivityTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AppHarness {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static float stars(View root, int id) {
        return ((RatingBar) root.findViewById(id)).getRating();
    }

    @Test
    public void showsStoredValuesThenTheServersAndExplainsScoreAndRating() {
        HomeActivityTest.signInWithDetails();
        // Values left from an earlier session; the server knows this new user as a Padawan with
        // nothing done.
        Map<String, String> stored = new HashMap<>();
        stored.put("level", "Knight");
        stored.put("tasks_done", "9");
        stored.put("user_rating", "4.5");
        stored.put("text_verifications", "3");
        stored.put("verifications", "2");
        stored.put("text_conversion_passes", "1");
        stored.put("verification_passes", "4");
        DataRepository.saveUserData(stored);
        HomeActivity activity = HomeActivityTest.openHome();

        activity.findViewById(R.id.tab_profile).performClick();
        // Runs the tab's fragment transaction now, so the profile view can be read before any
        // server answer.
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
        assertEquals("Asha Rao", text(view, R.id.profile_name));
        assertEquals("Knight", text(view, R.id.user_level));
        // The level is also shown as stars: 3 for the stored level and, once the server answers, 2
        // for its level.
        assertEquals(3f, stars(view, R.id.ratingBar), 0f);
        assertEquals("9", text(view, R.id.tasks_done));
        assertEquals(4.5f, stars(view, R.id.UserRatingBar), 0f);
        // Both scores are sums of stored counts: 3 text verifications plus 2 verifications gives
        // 5, and 1 text-conversion pass plus 4 verification passes gives 5.
        assertEquals("5", text(view, R.id.score_verif));
        assertEquals("5", text(view, R.id.score_passes));

        // Waits until the server's level replaces the stored one; the remaining fields are
        // expected to have changed by then too.
        waitFor(() -> text(view, R.id.user_level).equals("Padawan"));
        assertEquals(2f, stars(view, R.id.ratingBar), 0f);
        assertEquals("0", text(view, R.id.tasks_done));
        assertEquals(0f, stars(view, R.id.UserRatingBar), 0f);
        assertEquals("0", text(view, R.id.score_verif));
        assertEquals("0", text(view, R.id.score_passes));
        assertEquals("0", text(view, R.id.text_score_conv_));

        int[] buttons = {R.id.button_scoring_info, R.id.button_rating_info};
        int[] texts = {R.string.score_info, R.string.rating_info};
        // Buttons and strings are paired by index, so both arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The explanation is read from the framework message view inside the dialog's window.
            assertEquals(activity.getString(texts[i]), text(dialog.getWindow().getDecorView(), android.R.id.message));
        }
    }
}
