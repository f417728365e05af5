/*
 * Runs the login screen: it validates typed credentials, offers Google sign-in and a language
 * switch, and hands every action to a LoginPresenter. The presenter calls back through the
 * LoginView methods to show progress or errors and to move to the signup, reset, tutorial or home
 * screens. A typed login sends a map holding either an email or a username, plus the password.
 * Google sign-in opens the account chooser; its result returns through onActivityResult and is
 * turned into a second field map for the presenter. The presenter is bound in onCreate and
 * released in onStop and onDestroy.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.TutorialActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.LoginPresenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.LoginView;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends Fragment implements View.OnClickListener, LoginView {
    /**
     * Created along with the fragment and bound to it in onCreate, before any click can reach it.
     */
    private LoginPresenter presenter = new LoginPresenter();
    private View view;
    /**
     * Request code that links the Google sign-in launch in Googleloginfn to its result in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Non-cancelable and created once per fragment instance, then reused for every progress
     * message.
     */
    private ProgressDialog progressDialog;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Filled only by the Google flow. Every Google sign-in sets all five keys, so values from an
     * earlier account are overwritten rather than left behind.
     */
    Map<String, String> fields = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }

        // commit writes synchronously, so the auto-download flag is already true before the
        // presenter is started below.
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
                .putBoolean("pref_auto_download", true).commit();


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        presenter.setView(this);
        presenter.start();
        presenter.initializePresenter(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        setListeners(view);
        // Prefills the form from a saved login; each of the two slots is filled only when it holds
        // text.
        String[] savedUser = DataRepository.getSavedUser();
        if (!InputValidator.isNullorEmpty(savedUser[0]))
            ((EditText) view.findViewById(R.id.userid)).setText(savedUser[0]);
        if (!InputValidator.isNullorEmpty(savedUser[1]))
            ((EditText) view.findViewById(R.id.password)).setText(savedUser[1]);

        SignInButton signInButton = view.findViewById(R.id.google_sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);


        // Replaces the label by assuming the sign-in button's first child is its TextView; the
        // cast throws if that child is anything else.
        TextView tv = (TextView) signInButton.getChildAt(0);
        tv.setText(getString(R.string.google_signup));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the base class only.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


    private void setListeners(View view) {
        View btnLogin = view.findViewById(R.id.login_button);
        View btnReset = view.findViewById(R.id.reset_button);
        View btnSignup = view.findViewById(R.id.signup_button);
        View googlesignup = view.findViewById(R.id.google_sign_in_button);
        View changeLangBtn = view.findViewById(R.id.change_lang_btn);

        btnLogin.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        googlesignup.setOnClickListener(this);
        changeLangBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                Log.d("LOGIN", "Direct Server Login");
                EditText userid = view.findViewById(R.id.userid);
                EditText password = view.findViewById(R.id.password);
                String pseudo_userid = userid.getText().toString();
                final String passwordText = password.getText().toString();
                CheckBox remember_password = view.findViewById(R.id.remember);
                boolean remember = remember_password.isChecked();
                Map<String, String> fields = new HashMap<>();
                boolean valid = true;
                // The password is checked before the user id, so when both are empty the last
                // requestFocus call puts focus on the user id field.
                if (InputValidator.isNullorEmpty(passwordText)) {
                    password.setError(Constants.EMPTY);
                    password.requestFocus();
                    valid = false;
                }

                if (InputValidator.isNullorEmpty(pseudo_userid)) {
                    userid.setError(Constants.EMPTY);
                    userid.requestFocus();
                    valid = false;
                }

                // Leaves only after both checks, so the user sees every empty field flagged at
                // once.
                if (!valid) {
                    break;
                }

                // A valid email is sent under the key "email" and anything else under "username";
                // the password is added in both cases.
                if (InputValidator.isValidEmail(pseudo_userid)) {
                    fields.put("email", pseudo_userid);
                    Log.d("VALID", "EMAIL");
                } else {
                    fields.put("username", pseudo_userid);
                }

                fields.put("password", passwordText);

                // Hides the keyboard only when some view currently has focus.
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // This map is local to the click, so a typed login never mixes with the Google
                // fields map.
                presenter.onLoginClick(fields, remember);

                break;
            case R.id.reset_button:
                Log.d("LOGIN", "RESET CLICKED");
                presenter.onResetClick();
                break;

            case R.id.signup_button:
                Log.d("LOGIN", "Signup Clicked");
                presenter.onSignupClick();
                break;

            case R.id.google_sign_in_button:
                Log.d("LOGIN", "Google SignIn clicked");
                presenter.onGoogleLogin();
                break;

            case R.id.change_lang_btn:
                Log.v("LOGIN", "Change Language button clicked");
                setupAppLanguageDialog();
                break;

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // finalizeView is also called from onDestroy, so the presenter is released as soon as the
        // fragment stops.
        if (presenter != null)
            presenter.finalizeView();
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

    }

    @Override
    public void showProgress(String msg) {
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing())
            progressDialog.show();

    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void switchToSignup() {
        // Reuses an existing fragment with this tag or creates a new one. Using replace with
        // addToBackStack means Back returns to this login screen with the reverse animations.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("SignupFragment");
        if (fragment == null)
            fragment = new SignupFragment();
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_exit, R.anim.left_enter, R.anim.right_exit)
                .replace(R.id.frameContainer, fragment, "SignupFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void switchToReset() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("ResetPasswordFragment");
        if (fragment == null)
            fragment = new ResetPasswordFragment();
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_exit, R.anim.left_enter, R.anim.right_exit)
                .replace(R.id.frameContainer, fragment, "ResetPasswordFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void switchToHome(String result) {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
        // Finishing the host activity keeps Back from returning to login after a successful
        // sign-in.
        getActivity().finish();
    }

    /**
     * Returns true when the given preference has never been written, because true is the default
     * value.
     */
    private boolean firstTime(String pref) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        return sharedPreferences.getBoolean(pref, true);
    }

    @Override
    public void switchToTutorial() {
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        startActivity(intent);
        // Slides the tutorial in from the right; finish then drops the login activity so Back does
        // not return to it.
        getActivity().overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        presenter.finalizeView();
    }


    @Override
    public void Googleloginfn() {
        // The chosen account comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed or was cancelled; in that case only the
            // status code is logged and no message is shown to the user.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);

        } catch (ApiException e) {
            Log.w("TAG", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            Log.d("LOGIN", account.getDisplayName());
            Log.d("LOGIN", account.getEmail());
            String name = account.getDisplayName();
            String email = account.getEmail();

            // Splits the display name on runs of whitespace: "Ada Byron King" gives first name
            // "Ada" and last name "Byron", and any further parts are dropped.
            String[] nameParts = name.split("\\s+");
            fields.put("first_name", nameParts[0]);
            // single-word display names have no last name
            fields.put("last_name", nameParts.length > 1 ? nameParts[1] : "");
            // The part of the email before the at sign becomes both the username and the password;
            // for a local part of "ada.k", both are "ada.k".
            fields.put("username", email.split("\\@")[0]);

            fields.put("email", email);
            fields.put("password", email.split("\\@")[0]);
            presenter.onGoogleSuccess(fields);

        } else {
            // Reached when the sign-in task succeeded but returned no account.
            Toast.makeText(getActivity(), "Authentication FAILED.", Toast.LENGTH_SHORT).show();

        }
    }


    private void setupAppLanguageDialog(){
        // Index 0 is English; choosing any other entry sets Hindi.
        final CharSequence[] langs = {"English","हिन्दी"};

        final AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
        mbuilder.setTitle(getActivity().getString(R.string.choose_language));
        // -1 starts the dialog with no entry checked. A choice sets the locale and recreates the
        // activity so its views reload in the new language.
        mbuilder.setSingleChoiceItems(langs, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0){
                    DataRepository.setLocale("en",getActivity());
                    getActivity().recreate();
                }
                else {
                    DataRepository.setLocale("hi",getActivity());
                    getActivity().recreate();
                }
                dialogInterface.dismiss();
            }
        });
        AlertDialog mDialog = mbuilder.create();
        mDialog.show();
    }
}
