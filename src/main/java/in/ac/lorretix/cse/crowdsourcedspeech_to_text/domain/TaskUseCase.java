/*
 * Connects a screen's callback to the local task database and the background job queue.
 * getOfflineTasks reads the locally stored tasks on a new thread and hands them to the callback on
 * the main thread. getRemoteTasks and getLanguages do not return data themselves. They replace any
 * earlier job with the same tag by a fresh FetchTasksJob or FetchLanguagesjob, and those jobs
 * report back through EventBus rather than through this class. destroy drops the offline query
 * subscription.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.FetchLanguagesjob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.FetchTasksJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class TaskUseCase {
    /**
     * Receives offline results on the main thread; it is null when the no-argument constructor is
     * used, and then onOfflineSuccess and onOfflineListError only log.
     */
    private TaskCallback callback;
    /**
     * Holds the offline query subscription so destroy can drop it; the no-argument constructor
     * leaves it null, which makes getOfflineTasks subscribe to nothing.
     */
    private CompositeDisposable disposables;
    private ApiRepository apiRepository;

    public TaskUseCase(TaskCallback callback) {
        this.callback = callback;
        disposables = new CompositeDisposable();
        apiRepository = new ApiRepository();
    }

    public TaskUseCase() {
        apiRepository = new ApiRepository();
    }


    public void getOfflineTasks(){
        // fromCallable defers the database read until subscription, so it runs on the new thread
        // chosen below and not on the caller's thread.
        Observable<List<Task>> listObservable = Observable.fromCallable(new Callable<List<Task>>() {
            @Override
            public List<Task> call() throws Exception {
                DbHelper dbHelper = DbHelper.getInstance();
                Log.d("DB","GET TRACKS");
                return dbHelper.getTasks(Constants.GET_LOCAL);
            }
        });

        if (disposables != null) {
            disposables.add(listObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tasks -> onOfflineSuccess(tasks), e -> onOfflineListError(e)));
        }
    }

    public void getRemoteTasks(){
        Map<String,String> param = new HashMap<>();
        List<String> languagePrefs = DataRepository.getUserPrefLanguages();
        // An empty preference list prompts the user to pick languages, but the fetch below is
        // still queued with that empty list.
        if(languagePrefs.isEmpty()){
            callback.showSelectLanguageDialog();
        }
        // The server receives the list's toString form, for example [a, b] for two preferences.
        param.put("language_list",languagePrefs.toString());
        JobManager jobManager = SpeechtotextApplication.getInstance().getJobManager();
        // Cancelling every job tagged FETCH_TASKS before adding a new one lets the newest request
        // replace earlier ones.
        jobManager.cancelJobsInBackground(null, TagConstraint.ANY,Constants.FETCH_TASKS);
        jobManager.addJobInBackground(new FetchTasksJob(param));
    }

    public void getLanguages(){
        JobManager jobManager = SpeechtotextApplication.getInstance().getJobManager();
        jobManager.cancelJobsInBackground(null, TagConstraint.ANY,Constants.FETCH_LANGUAGES);
        jobManager.addJobInBackground(new FetchLanguagesjob());
    }

    private void onOfflineSuccess(List<Task> tasks) {
        Log.d("LABELPRESENTER","OFFLINE TRACKS");
        if (callback != null) {
            callback.onOfflineFetchSuccess(tasks);
        }
    }

    private void onOfflineListError(Throwable e) {
        Log.d("OFFLINE LIST ERROR",String.valueOf(e.getMessage()));
        if (callback != null) {
            callback.showMessage(e.getMessage());
        }
    }

    /**
     * clear, unlike dispose, leaves the composite usable, so subscriptions can still be added
     * after destroy.
     */
    public void destroy(){
        if(disposables!=null)
            disposables.clear();
    }
}
