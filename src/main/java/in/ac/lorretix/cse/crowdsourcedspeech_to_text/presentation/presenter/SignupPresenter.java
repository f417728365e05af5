/*
 * Validates the sign-up form and sends it to the server through a use case, acting as that use
 * case's callback. onSignupClick only checks the fields and reports errors against field indexes.
 * The request itself goes out in onAgree, which the screen calls on its own. A success reply shows
 * the success text through showError, hides progress and returns to login. A failure shows the
 * server's text instead.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.RepoCallback;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.SignupUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.util.Map;

public class SignupPresenter extends Presenter<SignupView> implements RepoCallback{

    private final SignupUseCase signupUseCase;

    public SignupPresenter(){
        signupUseCase = new SignupUseCase();
    }

    /**
     * Hides progress only when validation fails; on success the view is left unchanged and the
     * caller decides what follows from the returned flag.
     */
    public boolean onSignupClick(Map<String, String> map){
        boolean pass = validate(map);
        if(!pass){
            getView().hideProgress();
        }
        return pass;
    }

    public void onAgree(Map<String, String> map) {
        getView().showProgress(SpeechtotextApplication.getRes().getString(R.string.Signing_up));
        CustomRequest params = new CustomRequest(ApiEndPoints.SIGNUP_REQUEST_ID, map);
        signupUseCase.verifySignup(params, this);

    }

    public void onLoginClick(){
        getView().switchToLogin();
    }


    /**
     * Runs every check rather than stopping at the first failure, so all bad fields are flagged
     * together. Field indexes are 0 first_name, 1 last_name, 2 email, 3 username, 4 password and 5
     * confirm_password. Index 4 can be set twice, and the empty-password message is set after the
     * mismatch message.
     */
    private boolean validate(Map<String, String>  map){
        boolean pass = true;
        if(InputValidator.isNullorEmpty(map.get("confirm_password"))){
            pass = false;
            getView().setFieldError(5, SpeechtotextApplication.getRes().getString(R.string.field_cannot_be_empty));
        }

        // Calls equals on the password value, so the map must hold a non-null "password" entry.
        // For example, password "" with confirm "x" flags a mismatch, then the empty check below
        // flags index 4 again.
        if(!map.get("password").equals(map.get("confirm_password"))){
            pass = false;
            getView().setFieldError(4, SpeechtotextApplication.getRes().getString(R.string.password_mismatch));
        }
        if(InputValidator.isNullorEmpty(map.get("password"))) {
            pass = false;
            getView().setFieldError(4, SpeechtotextApplication.getRes().getString(R.string.field_cannot_be_empty));
        }

        if(InputValidator.isNullorEmpty(map.get("username"))) {
            pass = false;
            getView().setFieldError(3, SpeechtotextApplication.getRes().getString(R.string.field_cannot_be_empty));
        }
        if(InputValidator.isNullorEmpty(map.get("email"))) {
            pass = false;
            getView().setFieldError(2, SpeechtotextApplication.getRes().getString(R.string.field_cannot_be_empty));
        }
        if(InputValidator.isNullorEmpty(map.get("last_name"))) {
            pass = false;
            getView().setFieldError(1, SpeechtotextApplication.getRes().getString(R.string.field_cannot_be_empty));
        }
        if(InputValidator.isNullorEmpty(map.get("first_name"))) {
            pass = false;
            getView().setFieldError(0, SpeechtotextApplication.getRes().getString(R.string.field_cannot_be_empty));
        }
        return pass;
    }

    @Override
    public void onResponse(String result) {
        // The success text goes through showError because SignupView has no other message
        // callback.
        getView().showError(SpeechtotextApplication.getRes().getString(R.string.successful_signup_msg));
        getView().hideProgress();
        getView().switchToLogin();

    }

    @Override
    public void onServerError(String result) {
        getView().hideProgress();
        getView().showError(result);
    }
}
