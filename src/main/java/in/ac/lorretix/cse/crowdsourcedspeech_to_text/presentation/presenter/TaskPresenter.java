/*
 * Keeps the task list screen in step with a use case and with EventBus events. The presenter
 * registers on the default bus when built and unregisters when its view is finalized. A download
 * event or fetch result reloads offline tasks, and a SendConversion event starts a remote fetch.
 * As the use case's TaskCallback, it passes list, navigation and message requests straight to the
 * view. The loaded offline list arrives back through onOfflineFetchSuccess.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter;

import android.util.Log;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.TaskCallback;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.TaskUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.DownloadTrackEvent;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.FetchTasks;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.SendConversion;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.Presenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskPresenter extends Presenter<TaskView>
        implements TaskCallback {

    private TaskUseCase taskUseCase;

    public TaskPresenter(){
        // The use case gets this presenter as its callback, so its results return through the
        // overrides below.
        taskUseCase = new TaskUseCase(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void finalizeView() {
        super.finalizeView();
        // The constructor registered with the process-wide default bus; without this call the bus
        // keeps the presenter referenced and still delivers events to it.
        EventBus.getDefault().unregister(this);
        if(taskUseCase != null)
            taskUseCase.destroy();
    }

    /**
     * ThreadMode.MAIN delivers these handlers on the Android main thread, so they can update the
     * view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadTrackEvent event) {
        getOfflineTracks();
        Log.d("Downloaded Track event", "Downloaded");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SendConversion conversion) {
        Log.d("SERVER", "SYNCED");
        getRemoteTasks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchTasks tasks){
        getView().hideRefreshing();
        // Both branches reload offline tasks; a failure also shows its message, but only while
        // isForeground is true.
        if(!tasks.isSuccess()){
            getOfflineTracks();
            if(isForeground.get()){
                getView().showMessage(tasks.getMessage());
            }
        }
        else{
            getOfflineTracks();
        }
    }

    public void getOfflineTracks(){
        taskUseCase.getOfflineTasks();
    }

    public void getRemoteTasks(){
        taskUseCase.getRemoteTasks();
    }

    @Override
    public void changeRecyclerItem(int position, int newPosition) {
        getView().changeRecyclerItem(position, newPosition);
    }

    @Override
    public void showSelectLanguageDialog() {
        getView().showSelectLanguageDialog();
    }

    @Override
    public void showMessage(String message) {
        getView().showMessage(message);
    }

    @Override
    public void switchToPlayer(Task task) {
        getView().switchToPlayer(task);
    }

    @Override
    public void switchToRecorder(Task task) {
        getView().switchToRecorder(task);
    }

    @Override
    public void onOfflineFetchSuccess(List<Task> tasks) {
        Log.d("FETCH SUCCESS", "Offline Callback");
        getView().updateTracks(tasks);
    }
}
