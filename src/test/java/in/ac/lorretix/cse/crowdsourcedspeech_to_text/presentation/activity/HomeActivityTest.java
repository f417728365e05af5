/*
 * Exercises the home screen for a signed-in user: the language fetch on open, tab switching, the
 * settings and tutorial menu items, fragments restored from the back stack, a token the server
 * refuses, and logout. signInWithDetails and openHome are public so other tests can reuse them.
 * Local state goes through DataRepository and DbHelper, and server-side checks reuse the stored
 * token with getUserInfo.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.LeaderBoardFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.OffersFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.ProfileFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.TaskFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppHarness {

    /** A signed-in user with gender and languages stored, so TaskFragment opens no dialogs. */
    public static void signInWithDetails() {
        signIn();
        DataRepository.setUserGender("Female");
        DataRepository.setUserPrefLanguages(Collections.singletonList("English"));
    }

    /**
     * setup drives the activity through create, start and resume, so its views and first fragment
     * exist when this returns.
     */
    public static HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Throws a NullPointerException if home_container holds no fragment, which turns an empty
     * container into a test failure.
     */
    private static Class<?> shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container).getClass();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so two calls in a row read two
     * successive launches.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fetchesLanguagesSwitchesScreensAndOpensSettingsAndTutorial() {
        signInWithDetails();
        // A stale language list is stored first, so the wait below can pass only after the
        // activity replaces it with the server's list; comparing sets ignores order.
        DataRepository.setLanguages(Collections.singletonList("Stale"));
        HomeActivity activity = openHome();
        List<String> offered = Arrays.asList("Hindi", "Marathi", "English");
        waitFor(() -> new HashSet<>(DataRepository.getLanguages()).equals(new HashSet<>(offered)));
        assertEquals(TaskFragment.class, shown(activity));

        // Tabs and expected fragments are paired by index; the last tab returns to tasks, so
        // switching back is covered too.
        int[] tabs = {R.id.tab_profile, R.id.tab_leaderboard, R.id.tab_offers, R.id.tab_tasks};
        Class<?>[] screens = {ProfileFragment.class, LeaderBoardFragment.class, OffersFragment.class, TaskFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            assertEquals(screens[i], shown(activity));
        }

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_tutorial);
        assertEquals(TutorialActivity.class.getName(), started(activity));
        // Opening settings and the tutorial starts new activities but must leave home running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void profileAndLeaderboardComeBackFromTheBackStack() {
        signInWithDetails();
        HomeActivity activity = openHome();
        FragmentManager fm = activity.getSupportFragmentManager();
        // For each tab, the shown fragment is covered by an Offers fragment pushed onto the back
        // stack, then popped. The same instance must come back resumed, not a recreated copy.
        for (int tab : new int[]{R.id.tab_profile, R.id.tab_leaderboard}) {
            activity.findViewById(tab).performClick();
            waitFor(() -> true);
            Fragment screen = fm.findFragmentById(R.id.home_container);
            fm.beginTransaction().replace(R.id.home_container, new OffersFragment()).addToBackStack(null).commit();
            waitFor(() -> true);
            fm.popBackStack();
            waitFor(() -> true);
            assertSame(screen, fm.findFragmentById(R.id.home_container));
            assertTrue(screen.isResumed());
        }
    }

    @Test
    public void refusedTokenEndsSessionAndReturnsToLogin() {
        signInWithDetails();
        // Overwrites only the token with a value the server never issued; home must finish, send
        // the user to MainActivity and reset the stored values to "---", an empty gender and no
        // languages.
        DataRepository.saveUserData(Collections.singletonMap("token", "unknown" + System.nanoTime()));
        HomeActivity activity = openHome();
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("---", DataRepository.getUserData("token"));
        assertEquals("---", DataRepository.getUserData("first_name"));
        assertEquals("", DataRepository.getUserGender());
        assertTrue(DataRepository.getUserPrefLanguages().isEmpty());
    }

    @Test
    public void logoutEndsServerSessionAndClearsLocalData() {
        signInWithDetails();
        HomeActivity activity = openHome();
        // The token is read before logout because logout clears it, and it is still needed to ask
        // the server about the session afterwards.
        String token = DataRepository.getUserData("token");
        // The English tasks stored and their audio downloaded, so no job writes after the logout.
        waitFor(() -> DbHelper.getInstance().getTasks(0).size() == 3 && DbHelper.getInstance().getTasks(3).size() == 3);
        // A 200 here shows that the session is valid before logout, so the 401 at the end comes
        // from the logout itself.
        assertEquals(200, userInfoStatus(token));

        shadowOf(activity).clickMenuItem(R.id.action_logout);

        // The local effects are checked right after the click without waiting, while the
        // server-side end of the session is awaited at the end.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("---", DataRepository.getUserData("token"));
        assertEquals("---", DataRepository.getUserData("username"));
        assertTrue(DataRepository.getUserPrefLanguages().isEmpty());
        assertEquals("", DataRepository.getUserGender());
        assertTrue(DbHelper.getInstance().getTasks(0).isEmpty());
        waitFor(() -> userInfoStatus(token) == 401);
    }

    /**
     * Returns the HTTP status of a user-info call (request code 1004) made with the given token.
     * An IOException becomes an AssertionError, so waitFor lambdas can call this without handling
     * checked exceptions.
     */
    private static int userInfoStatus(String token) {
        try {
            return new ApiRepository().getUserInfo(new CustomRequest(1004, "NoWork", token)).execute().code();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
