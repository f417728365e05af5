/*
 * Screen callbacks the task presenter drives: loading and refresh indicators, messages, moving a
 * list item, language selection, opening a task, and replacing the list.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;

import java.util.List;

public interface TaskView extends Presenter.View {
    void showLoading();
    void showMessage(String message);
    void changeRecyclerItem(int position, int newPosition);
    void showSelectLanguageDialog();
    void switchToPlayer(Task task);
    void switchToRecorder(Task task);
    void updateTracks(List<Task> tasks);
    void hideRefreshing();
}
