/*
 * Drives the sign-in screen by sending credential or Google sign-in requests through use cases,
 * and turns the one success or error reply into view updates as their shared RepoCallback.
 * initializePresenter must run before any login call, since it creates both use cases and clears
 * the remember flag. A credential login keeps the user id, password and remember flag in fields so
 * the success callback can store them. A Google login leaves those fields as the last credential
 * attempt set them.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import android.content.Context;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.GoogleSignUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.LoginUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.RepoCallback;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.util.Map;

public class LoginPresenter extends Presenter<LoginView> implements RepoCallback {
    private LoginUseCase loginUseCase;
    private GoogleSignUseCase google_signupUseCase;
    private String userid;
    private String password;
    private boolean remember;

    public void initializePresenter(Context context){
        loginUseCase = new LoginUseCase(context);
        google_signupUseCase = new GoogleSignUseCase(context);
        remember = false;
    }

    public void onSignupClick(){
        getView().switchToSignup();
    }

    public void onResetClick(){
        getView().switchToReset();
    }

    public void onLoginClick(Map<String, String> map, boolean rem){
        getView().showProgress("Signing you in");
        CustomRequest params = new CustomRequest(ApiEndPoints.LOGIN_REQUEST_ID, map);
        loginUseCase.verifyLogin(params, this);
        // onResponse reads userid, password and remember, so all three must be set before that
        // callback runs.
        userid = map.get("email");
        // Falls back to the username when the email is missing or empty, so a map with username
        // "abc" and no email gives userid "abc".
        if(InputValidator.isNullorEmpty(map.get("email")))
            userid = map.get("username");
        password = map.get("password");
        remember = rem;
    }
    public void onGoogleLogin(){
        getView().hideProgress();
        getView().Googleloginfn();
    }

    public void onGoogleSuccess(Map<String,String>map){
        getView().showProgress("Signing Up using Google");
        CustomRequest params = new CustomRequest(ApiEndPoints.GOOGLE_LOGIN_REQUEST_ID,map);
        google_signupUseCase.verifyGoogleSign(params, this);
    }

    @Override
    public void onResponse(String result){
        getView().hideProgress();
        // Credentials are stored only when remember was set by onLoginClick, since
        // initializePresenter starts it as false.
        if(remember)
            DataRepository.rememberUser(userid, password);
        getView().switchToHome(result);
    }

    @Override
    public void onServerError(String result) {
        getView().hideProgress();
        getView().showError(result);
    }

}
