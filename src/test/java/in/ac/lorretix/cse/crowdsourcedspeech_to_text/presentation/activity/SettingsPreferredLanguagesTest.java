/*
 * Opens settings for a signed-in user, clicks the entry keyed select_pref_language, and picks
 * Marathi with PreferredLanguagesTest's helper. It then checks both the locally stored preferred
 * and fluent languages and the details the server received.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;
import android.widget.ListView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.PreferredLanguagesTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferredLanguagesTest extends AppHarness {

    @Test
    public void settingsEntryChangesAndSendsTheLanguages() {
        String user = signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The always-true wait lets the preference fragment attach and fill its list before it is
        // searched.
        waitFor(() -> true);
        ListView entries = settings.getFragmentManager().findFragmentByTag("PreferenceFragment")
                .getView().findViewById(android.R.id.list);
        // Rows are matched by preference key rather than by a fixed position; getChildAt(i)
        // assumes the row is on screen.
        for (int i = 0; i < entries.getCount(); i++) {
            if ("select_pref_language".equals(((Preference) entries.getItemAtPosition(i)).getKey())) {
                entries.performItemClick(entries.getChildAt(i), i, entries.getItemIdAtPosition(i));
            }
        }
        // choose is called twice with the same language, and the result must still be a single
        // Marathi entry.
        PreferredLanguagesTest.choose("Marathi");
        PreferredLanguagesTest.choose("Marathi");
        assertEquals(Collections.singletonList("Marathi"), DataRepository.getUserPrefLanguages());
        assertEquals(Collections.singletonList("Marathi"), DataRepository.getUserFluentLanguages());
        // The update reaches the server asynchronously; the server keeps each language followed by
        // ";", so one language gives "Marathi;".
        waitFor(() -> SpeechServer.details(user).containsKey("pref_lang"));
        assertEquals("Marathi;", SpeechServer.details(user).get("pref_lang"));
        assertEquals("Marathi;", SpeechServer.details(user).get("fluent_lang"));
    }
}
