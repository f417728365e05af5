/*
 * Declares six callbacks taking a task list, two ints, a single task, a message string, or
 * nothing; implementers supply every behavior.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;

import java.util.List;

public interface TaskCallback {
    void onOfflineFetchSuccess(List<Task> tasks);

    void changeRecyclerItem(int pos, int with);

    void switchToPlayer(Task task);

    void switchToRecorder(Task task);

    void showMessage(String msg);

    void showSelectLanguageDialog();
}
