/*
 * Exercises switching the app's display language from the login screen and from the settings
 * screen, plus the translation of language-name lists. Each switch opens a list dialog and clicks
 * an entry through the Robolectric shadow. It then waits until the controller holds a new activity
 * instance, because the change recreates the screen. The assertions check the stored language, the
 * JVM default Locale and the resources' configuration. The switch changes the process-wide default
 * Locale, so the captured field and the @After hook restore it for later tests.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.SettingsActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.LanguageUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest extends AppHarness {
    /**
     * Read when JUnit builds the test instance, which happens anew for each test and before its
     * body changes the default.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** Picks the given entry of the latest language dialog and waits for the screen to be recreated. */
    private static void choose(ActivityController<? extends Activity> controller, int which) {
        // Holds the current instance so that recreation can be detected by reference inequality.
        Activity shown = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(which);
        // Returns only once the controller yields a different activity, so any view lookups after
        // this must go through controller.get() again, not through a saved reference.
        waitFor(() -> controller.get() != shown);
    }

    @Test
    public void loginLanguageButtonSwitchesToHindi() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        controller.get().findViewById(R.id.change_lang_btn).performClick();

        // Entry 1 of the language dialog is the one the following assertions expect to switch the
        // app to "hi".
        choose(controller, 1);
        assertEquals("hi", DataRepository.getAppLanguage());
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("hi", controller.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("लॉग इन", ((Button) controller.get().findViewById(R.id.login_button)).getText().toString());
    }

    private static Preference languagePreference(Activity settings) {
        // The settings screen uses a framework PreferenceFragment under the tag
        // "PreferenceFragment", so it is found through getFragmentManager, not the support
        // manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("PreferenceFragment");
        return fragment.findPreference("select_app_language");
    }

    @Test
    public void settingsLanguageSwitchesBackToEnglish() {
        // Hindi is stored before the screen is built, so it starts in Hindi and the title check
        // proves the stored language was applied.
        DataRepository.setAppLanguage("hi");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Preference pref = languagePreference(controller.get());
        assertEquals("ऐप की भाषा", pref.getTitle().toString());
        // Fires the click listener directly to open the language dialog, without needing a
        // laid-out preference row.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);

        choose(controller, 0);
        assertEquals("en", DataRepository.getAppLanguage());
        assertEquals("en", Locale.getDefault().getLanguage());
        // Looks the preference up on the recreated activity, since pref still belongs to the old
        // instance.
        assertEquals("App language", languagePreference(controller.get()).getTitle().toString());
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageListsAreShownInHindi() {
        List<String> names = Arrays.asList("English", "Tamil", "Kashmiri");
        // For "hi" each English name maps to its Hindi form in the same order. For "en" the very
        // same list object comes back, which assertSame checks by identity.
        assertEquals(Arrays.asList("अंग्रेजी", "तमिल", "कश्मीरी"), LanguageUtils.ChangeLanguage(names, "hi"));
        assertSame(names, LanguageUtils.ChangeLanguage(names, "en"));
    }
}
