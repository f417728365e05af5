/*
 * Entry screen that sends the user either to the login flow or to the home screen. onCreate first
 * calls GeneralUtils.checkForUpdate and stops there when it returns true, so no layout is set in
 * that case. Otherwise it applies the saved locale, sets the layout and reads the stored token
 * from DataRepository. A usable token starts HomeActivity and finishes this activity, and a
 * LoginFragment is then placed in frameContainer under the tag "LoginFragment".
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.LoginFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.GeneralUtils;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

public class MainActivity extends AppCompatActivity {

    public static final String PREFS = "PrefsFile";
    private static final String TAG = MainActivity.class.getSimpleName();

    // instance variables for shared preference
    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;

    /**
     * On create method
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking if app needs to be updated
        if(GeneralUtils.checkForUpdate(MainActivity.this))
            return;

        // loading language settings
        DataRepository.loadLocale(this.getBaseContext());

        setContentView(R.layout.activity_main);
        // Keeps the soft keyboard closed when the screen first appears, even though the login form
        // has input fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

             /*
         * If user is already logged in and not yet logged out, open
         * Home Activity.
         */

        String token = DataRepository.getUserData("token");
        // A null or empty token and the Constants.NO_DATA sentinel all count as logged out, so
        // both checks are needed before HomeActivity is opened.
        if (!InputValidator.isNullorEmpty(token) && !token.equals(Constants.NO_DATA)) {
            Intent i = new Intent(MainActivity.this, HomeActivity.class);
            startActivity(i);
            finish();

        }

        // After a configuration change the FragmentManager restores the tagged fragment, so
        // looking it up by tag reuses that instance instead of creating a second LoginFragment.
        LoginFragment mFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
        if (mFragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, new LoginFragment(),
                            "LoginFragment").commit();
        }
        else{
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, mFragment,
                            "LoginFragment").commit();
        }

    }

    /**
     * On Resume method of Main activity
     */

    @Override
    public void onResume() {

        super.onResume();

    }

    public void onBackPressed() {
        // Pops entries from the framework fragment back stack one at a time, and only falls back
        // to the default behaviour, which closes the activity, when that stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

}
