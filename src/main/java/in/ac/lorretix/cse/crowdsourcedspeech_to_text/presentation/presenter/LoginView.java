/*
 * Screen callbacks the login presenter uses to navigate, toggle progress, report errors and start
 * Google sign-in; switchToHome receives the server reply.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;

public interface LoginView extends Presenter.View{
    void switchToSignup();
    void switchToReset();
    void switchToHome(String result);
    void switchToTutorial();
    void showProgress(String message);
    void hideProgress();
    void showError(String message);
    void Googleloginfn();
}
