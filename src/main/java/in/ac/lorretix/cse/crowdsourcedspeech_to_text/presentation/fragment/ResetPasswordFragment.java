/*
 * Opens a password-reset web page in a WebView with JavaScript enabled. Each time a page finishes
 * loading, the page's clickFunction() is invoked. The login button and a successful RepoCallback
 * response both return to the login screen, using the back stack when it has entries and a
 * LoginFragment transaction otherwise. A server error only shows its message and leaves the user
 * on this screen.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.RepoCallback;

public class ResetPasswordFragment extends Fragment implements View.OnClickListener, RepoCallback {

    private View view;
    WebView webView = null;
    ProgressDialog progressDialog = null;

    public ResetPasswordFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reset, container, false);
        webView = view.findViewById(R.id.reset_pass_webview);
        webView.loadUrl("https://speechtotext.example/password_reset/");
        webView.getSettings().setJavaScriptEnabled(true);
        // onPageFinished fires for every page the WebView finishes, including pages reached by
        // later navigation, so the script call repeats for each of them.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:clickFunction()");
            }
        });
        setListeners();
        return view;
    }

    // Set Listeners
    private void setListeners() {
        view.findViewById(R.id.login_button).setOnClickListener(this);
    }

    // Button Click Listeners
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.login_button:
                switchToLoginView();
                break;
        }
    }

    private void switchToLoginView() {
        // If there is a back stack entry, popping returns to the screen that opened this one;
        // otherwise the login screen is put in place directly.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            // An existing LoginFragment found under its tag is reused; a new one is made only if
            // none exists. The same tag is passed to replace so later lookups find it.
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
    public void onResponse(String data) {
        // On success the message is shown, any progress dialog is closed, and the user is sent
        // back to login.
        Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        switchToLoginView();
    }

    @Override
    public void onServerError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
