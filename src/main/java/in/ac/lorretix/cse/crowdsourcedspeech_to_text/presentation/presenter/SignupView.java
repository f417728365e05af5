/*
 * Callbacks for the sign-up screen; setFieldError takes a field index from 0 to 5, in the order
 * the presenter assigns them.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;

public interface SignupView extends Presenter.View{
    void setFieldError(int index, String message);
    void switchToLogin();
    void showProgress(String message);
    void hideProgress();
    void showError(String message);
}
