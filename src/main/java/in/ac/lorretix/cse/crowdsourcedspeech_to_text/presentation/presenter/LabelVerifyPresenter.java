/*
 * Forwards label-verification actions from the view to a use case it creates itself. Pass and
 * submit put the view into its loading state before handing the task over. Saving task state goes
 * straight to the use case and does not touch the view.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.LabelVerifyUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;

public class LabelVerifyPresenter extends Presenter<LabelVerifyView> {

    private LabelVerifyUseCase labelVerifyUseCase;

    public LabelVerifyPresenter(){
        labelVerifyUseCase = new LabelVerifyUseCase();
    }

    public void onPass(Task task){
        getView().showLoading();
        labelVerifyUseCase.passTask(task);
    }

    public void onSubmit(Task task){
        getView().showLoading();
        labelVerifyUseCase.submitTask(task);
    }

    public void onSaveTaskState(Task task){
        labelVerifyUseCase.saveTaskState(task);
    }
}
