/*
 * Refreshes the task list from the server and brings the local database in line with it. onRun
 * sends the language fields and stores both the assigned and the new tasks. It then deletes local
 * assigned tasks, with their audio files, that the reply no longer lists, and queues a
 * DownloadAudioJob for each task that is still assigned and has no known job. Results go out as
 * FetchTasks events: the first failure is posted from shouldReRunOnThrowable and a failure at the
 * retry limit from onCancel. A 401 reply also invalidates the session.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.CancelReason;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Tasks;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.FetchTasks;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.InvalidateSession;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.GeneralUtils;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class FetchTasksJob extends Job{
    /**
     * Form fields sent with the request; TaskUseCase passes a single language_list entry.
     */
    private Map<String, String> fields;

    public FetchTasksJob(Map<String, String> fields) {
        // Not persisted and tagged FETCH_TASKS, so TaskUseCase can cancel an older refresh before
        // adding a new one.
        super(new Params(Constants.MID).requireNetwork().addTags(Constants.FETCH_TASKS));
        this.fields = fields;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        CustomRequest customRequest = new CustomRequest(ApiEndPoints.TASKLIST_REQUEST_ID,fields, DataRepository.getUserData("token"));
        Response<Tasks> response = new ApiRepository().getRemoteTaskList(customRequest).execute();
        // The body is read before the status check, but a non-2xx reply still throws before the
        // body is used.
        Tasks tasks = response.body();
        if(!response.isSuccessful()){
            throw new HttpException(response);
        }
        // A 2xx reply with no body ends the run without touching the database or posting any
        // event.
        if(tasks==null)
            return;
        Log.d("Num Tasks", " "+tasks.getAssignedTasks().size());
        DbHelper dbHelper = DbHelper.getInstance();
        // Both lists are stored before the local assigned tasks are read back, so the list read
        // below already includes what was just added.
        dbHelper.addTasks(tasks.getAssignedTasks());
        dbHelper.addTasks(tasks.getNewTasks());
        List<Task> currentTasks = dbHelper.getTasks(Constants.GET_ASSIGNED);

        Log.d("Num Tasks"," "+currentTasks.size());
        // Appending the new tasks to the assigned list in place builds the full set of tasks the
        // server still lists; the Tasks posted at the end carries this merged list.
        tasks.getAssignedTasks().addAll(tasks.getNewTasks());
        List<Task> currentRemoteTasks = tasks.getAssignedTasks();
        // Drop local tasks the server no longer lists, along with their audio
        for(Task t: currentTasks){
            boolean stillCurrent = false;
            // Each local task is compared by id with every remote task, so 20 local and 30 remote
            // tasks take 600 comparisons.
            for(Task k:currentRemoteTasks){
                if(k.getTaskId().equals(t.getTaskId())){
                    stillCurrent = true;
                }
            }
            if(!stillCurrent){
                dbHelper.deleteTask(t);
                String audioDir = GeneralUtils.getAudioDir(t.getTaskType());
                DataRepository.deleteAudioFile(t.getAudioId(),audioDir);
            }
        }
        JobManager jobManager = SpeechtotextApplication.getInstance().getJobManager();
        // The assigned tasks are read again so that deleted ones are skipped; a download is queued
        // only for a task still in the assigned state whose audio id has no job the manager knows
        // of, which keeps a pending download from being queued twice.
        for(Task st: dbHelper.getTasks(Constants.GET_ASSIGNED)){
            if(st.getStatus() == Constants.STATE_ASSIGNED && jobManager.getJobStatus(st.getAudioId())== JobStatus.UNKNOWN){
                jobManager.addJobInBackground(new DownloadAudioJob(st.getAudioId(),st.getTaskId()));
                Log.d("Download", st.getAudioId());
            }
        }
        // Success is posted only after the downloads are queued, and subscribers read the
        // refreshed list from the event.
        EventBus.getDefault().post(new FetchTasks(tasks, true, "Tasks Updated"));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // A job cancelled while running ends with no failure event, and one cancelled by
        // shouldReRunOnThrowable has already posted its failure there.
        if(cancelReason== CancelReason.CANCELLED_WHILE_RUNNING || cancelReason== CancelReason.CANCELLED_VIA_SHOULD_RE_RUN)
            return;
        String message = "Couldn't Refresh List";
        if(throwable!=null && !InputValidator.isNullorEmpty(throwable.getMessage())){
            message = throwable.getMessage();
        }
        EventBus.getDefault().post(new FetchTasks(null, false, message));

    }



    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Only the first failed run posts a failure event, so subscribers hear of the failure
        // while a retry may still be pending, and not again on every run.
        if(runCount == 1) {
            EventBus.getDefault().post(new FetchTasks(null, false, throwable.getMessage()));
        }
        if(throwable instanceof HttpException){
            HttpException e = (HttpException) throwable;

            int code = e.response().code();
            Log.d("FAILED", String.valueOf(code));
            // A 401 clears the session and broadcasts InvalidateSession, then falls into the
            // client-error branch below and cancels.
            if(code ==401){
                DataRepository.invalidateSession();
                EventBus.getDefault().post(new InvalidateSession(throwable.getMessage()));
            }
            // Example: a 500 on the first run retries after 1000 ms; a 404 cancels, and onCancel
            // then posts nothing because the failure was already posted above.
            if(code<400 || code >499){
                return RetryConstraint.createExponentialBackoff(runCount, 1000);
            }
            else{
                return RetryConstraint.CANCEL;
            }
        }
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected int getRetryLimit() {
        // The job runs at most twice; if the second run fails, the queue cancels it for reaching
        // the limit and onCancel posts the failure message.
        return 2;
    }
}
