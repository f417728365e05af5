/*
 * Downloads the audio for one task in a persisted background job that needs a network, and tracks
 * progress in the task's stored status. onRun marks the task as downloading, posts a start event,
 * fetches the file and saves it under the directory for the task type. It then marks the task as
 * downloaded and posts a completion event. Failures go through shouldReRunOnThrowable, and on
 * cancellation onCancel puts the task back to assigned and posts a failed DownloadTrackEvent.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.DownloadTrackEvent;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.GeneralUtils;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class DownloadAudioJob extends Job{
    private String audioId,taskId;

    public DownloadAudioJob(String audioId, String taskId) {
        // The audio id is used as both tag and single id, so adding another job for the same audio
        // while one is pending does not queue a duplicate; the shared group makes downloads run
        // one at a time.
        super(new Params(Constants.MID).requireNetwork().persist().addTags(audioId).setSingleId(audioId).groupBy("download_audio"));
        this.audioId = audioId;
        this.taskId = taskId;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        DbHelper dbHelper = DbHelper.getInstance();
        Task task = dbHelper.getTask(taskId);
        task.setStatus(Constants.STATE_DOWNLOADING);
        String type = Constants.TEXT_TYPE;
        // Label tasks request the audio type of the file; every other task type requests the text
        // type.
        if(task.getTaskType().equals(Constants.TASK_LABEL)){
            type = Constants.AUDIO_TYPE;
        }
        Log.d("Download Audio", task.getTaskType());

        // The downloading status is stored and announced before the blocking network call, so
        // subscribers can show progress while it runs.
        dbHelper.updateTask(task);
        EventBus.getDefault().post(new DownloadTrackEvent(task, "Download Started\n"+audioId, true));
        CustomRequest customRequest = new CustomRequest(ApiEndPoints.AUDIOFILE_REQUEST_ID, audioId, DataRepository.getUserData("token"));
        Response<ResponseBody> response = new ApiRepository().getAudioFile(customRequest, type).execute();
        // Any non-2xx reply is thrown as an HttpException so that shouldReRunOnThrowable can
        // decide on its status code.
        if(!response.isSuccessful()){
            throw new HttpException(response);
        }
        // The downloaded status reaches the database only after saveAudioFile returns, so a failed
        // save leaves the stored status at downloading.
        task.setStatus(Constants.STATE_DOWNLOADED);
        String audioDir = GeneralUtils.getAudioDir(task.getTaskType());
        DataRepository.saveAudioFile(response.body(),audioId,audioDir);
        dbHelper.updateTask(task);
        EventBus.getDefault().post(new DownloadTrackEvent(task, "Download Complete\n"+audioId, true));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        String message = "Download Cancelled";
        if(throwable!=null && !InputValidator.isNullorEmpty(throwable.getMessage())){
            message = throwable.getMessage();
        }

        Log.d("DOWNLOADJOB", String.valueOf(message));
        DbHelper dbHelper = DbHelper.getInstance();
        Task task = dbHelper.getTask(taskId);
        // Resetting the task to assigned lets a later FetchTasksJob run queue a new download for
        // it.
        task.setStatus(Constants.STATE_ASSIGNED);
        dbHelper.updateTask(task);
        EventBus.getDefault().post(new DownloadTrackEvent(task, message, false));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.d("PASS", throwable.toString());
        if(throwable instanceof HttpException){
            HttpException e = (HttpException) throwable;

            int code = e.response().code();
            // Client errors from 400 to 499 cancel at once; anything else, such as 503, retries
            // with backoff, waiting 1000 ms after the first failed run.
            if(code<400 || code >499){
                return RetryConstraint.createExponentialBackoff(runCount, 1000);
            }
            else{
                return RetryConstraint.CANCEL;
            }
        }
        // Failures that are not HTTP replies, such as network errors from execute, also retry with
        // backoff.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected int getRetryLimit() {
        // With a limit of 2 the job runs at most twice; then the queue cancels it and onCancel
        // runs.
        return 2;
    }
}
