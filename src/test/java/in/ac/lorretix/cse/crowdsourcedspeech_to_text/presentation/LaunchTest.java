package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation;

import static org.junit.Assert.assertNotNull;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

    @Test
    public void withoutTokenShowsLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        assertNotNull(((LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginFragment")).getView());
    }
}
