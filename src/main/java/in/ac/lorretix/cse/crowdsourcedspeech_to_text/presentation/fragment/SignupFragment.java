/*
 * Collects sign-up details in six fields and hands validation and submission to SignupPresenter,
 * which replies through the SignupView methods here. A Sign up tap copies the inputs into the
 * shared fields map. If the presenter accepts them, a terms dialog opens, and Agree passes that
 * same map to presenter.onAgree. The presenter drives progress, errors, per-field messages and the
 * final switch to login. onCreate must run before the view is used, because it creates the
 * progress dialog and binds the presenter to this view.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.SignupPresenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.SignupView;

import java.util.HashMap;
import java.util.Map;

public class SignupFragment extends Fragment implements View.OnClickListener, SignupView {

    private ProgressDialog progressDialog;
    private View view;
    private EditText etFirstName, etLastName, etEmail, etUserName, etPassword, etConfirmPassword;
    private Button agreeButton, cancelButton;
    /**
     * Created with the fragment and bound to it in onCreate through setView.
     */
    private SignupPresenter presenter = new SignupPresenter();
    private Dialog termsDialog = null;
    /**
     * Holds the values captured at the last Sign up tap. Agree sends exactly these, so input only
     * reaches the presenter through a Sign up tap.
     */
    Map<String, String> fields = new HashMap<String, String>();

    public SignupFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(progressDialog==null) {
            progressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the user can't close it while a request is running; only
            // hideProgress does.
            progressDialog.setCancelable(false);
        }
        presenter.setView(this);
        presenter.start();
        Log.d("GOOGLEAPI", "GOOGLE SIGN IN API CREATED");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_signup, container, false);
        initViews();
        setListeners();
        return view;
    }

    // Initialize all views
    private void initViews() {
        etFirstName = view.findViewById(R.id.firstname);
        etLastName = view.findViewById(R.id.lastname);
        etEmail = view.findViewById(R.id.email);
        etUserName = view.findViewById(R.id.username);
        etPassword = view.findViewById(R.id.password);
        etConfirmPassword = view.findViewById(R.id.confirmpassword);
        setupTermsDialog();
    }

    private void setupTermsDialog() {
        // initViews runs on every onCreateView, so this guard keeps one terms dialog per fragment
        // instance and binds its button listeners only once.
        if (termsDialog != null)
            return;
        termsDialog = new Dialog(getContext(), R.style.theme_full_width);
        termsDialog.setContentView(R.layout.dialog_terms);
        // Back can't close the dialog; it closes through Cancel or through showError.
        termsDialog.setCancelable(false);
        agreeButton = termsDialog.findViewById(R.id.button_agree);
        cancelButton = termsDialog.findViewById(R.id.button_cancel);
        // The dialog buttons share this fragment's onClick, so the one switch handles both screen
        // and dialog buttons.
        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    // Set Listeners
    private void setListeners() {
        view.findViewById(R.id.login_button).setOnClickListener(this);
        view.findViewById(R.id.signup_button).setOnClickListener(this);
    }

    // Button Click Listeners
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                presenter.onLoginClick();
                break;

            case R.id.signup_button:
                String firstName = etFirstName.getText().toString();
                String lastName = etLastName.getText().toString();
                String username = etUserName.getText().toString();
                String email = etEmail.getText().toString();
                String password = etPassword.getText().toString();
                String password2 = etConfirmPassword.getText().toString();

                Log.d("SIGNUP", email);

                fields.put("first_name", firstName);
                fields.put("last_name", lastName);
                fields.put("username", username);
                fields.put("email", email);
                fields.put("password", password);
                fields.put("confirm_password", password2);

                // Only a true result opens the terms dialog; the isShowing check keeps a repeat
                // tap from showing it again.
                if (presenter.onSignupClick(fields)) {
                    if (termsDialog != null && !termsDialog.isShowing())
                        termsDialog.show();
                }

                break;

            case R.id.button_agree:
                presenter.onAgree(fields);
                break;

            case R.id.button_cancel:
                if (termsDialog != null && termsDialog.isShowing())
                    termsDialog.dismiss();
                break;
        }
    }

    @Override
    public void showError(String error) {
        // Closes the terms dialog first so the user can see the message and correct the fields.
        if (termsDialog != null && termsDialog.isShowing())
            termsDialog.dismiss();
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress(String progress) {
        // The message is updated even when the dialog is already visible, so the presenter can
        // change the text mid-request.
        progressDialog.setMessage(progress);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void switchToLogin() {
        // Toggle the soft keyboard
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // Same routing as the reset screen: pop the back stack when possible, otherwise reuse or
        // create the tagged LoginFragment.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            LoginFragment fragment = (LoginFragment)getActivity().getSupportFragmentManager()
                    .findFragmentByTag("LoginFragment");
            if (fragment == null)
                fragment = new LoginFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.left_enter, R.anim.right_exit)
                    .replace(R.id.frameContainer, fragment, "LoginFragment")
                    .commit();
        }
    }

    @Override
    public void setFieldError(int field, String error) {
        // Field index follows form order: 0 first name, 1 last name, 2 email, 3 username, 4
        // password, 5 confirm. For example, 2 marks and focuses email. Any other index sets no
        // error, but the keyboard is still toggled below.
        switch (field) {
            case 0: etFirstName.setError(error);
                etFirstName.requestFocus();
                break;
            case 1: etLastName.setError(error);
                etLastName.requestFocus();
                break;
            case 2: etEmail.setError(error);
                etEmail.requestFocus();
                break;
            case 3: etUserName.setError(error);
                etUserName.requestFocus();
                break;
            case 4: etPassword.setError(error);
                etPassword.requestFocus();
                break;
            case 5: etConfirmPassword.setError(error);
                etConfirmPassword.requestFocus();
                break;
        }
        // Toggle the soft keyboard
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
