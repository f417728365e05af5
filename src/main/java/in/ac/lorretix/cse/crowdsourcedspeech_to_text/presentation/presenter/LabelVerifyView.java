/*
 * Callbacks a label-verification screen implements so its presenter can toggle loading, show a
 * message and navigate back.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;

public interface LabelVerifyView extends Presenter.View {
    void showLoading();
    void hideLoading();
    void showMessage(String message);
    void switchBack();
}
