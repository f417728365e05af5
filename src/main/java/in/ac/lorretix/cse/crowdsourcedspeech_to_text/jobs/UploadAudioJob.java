/*
 * Uploads a recorded audio file together with the task's fields and a comment as one multipart
 * request. It runs as a persisted, network-bound job in the "submit_tasks" group, shared with
 * SubmitTaskJob, so the two run one at a time. onAdded marks the task submitted in the database
 * and posts SendingConversion; onRun builds the text parts, attaches the file and sends everything
 * in one blocking call. The local file is deleted and SendConversion is posted only after a 2xx
 * reply. A 4xx reply cancels at once, other failures retry with backoff up to 5 runs, and onCancel
 * returns the task to the downloaded state.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.SendConversion;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.SendingConversion;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class UploadAudioJob extends Job {

    private Task task;
    private String submissionType;
    /**
     * Path of the recorded file on the device. It is read only when onRun sends the request, so
     * the file must still exist at that point, including on retries.
     */
    private String mFileName;
    /**
     * Sent as the comment part; the empty default is overwritten by whatever the constructor
     * receives.
     */
    private String commentMsg ="";

    public UploadAudioJob(Task task, String submissionType, String fileName, String mComment) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Constants.HIGH)
                .requireNetwork()
                .persist()
                .groupBy("submit_tasks"));


        this.task = task;
        this.submissionType = submissionType;
        this.mFileName = fileName;
        this.commentMsg = mComment;

    }

    @Override
    public void onAdded() {

        Log.d("TASK", this.task.getTaskId() + " Added");
        // Setting STATE_SUBMITTED as soon as the job is queued keeps the task out of the
        // downloaded state until the job either succeeds or is cancelled.
        task.setStatus(Constants.STATE_SUBMITTED);
        DbHelper.getInstance().updateTask(task);
        EventBus.getDefault().post(new SendingConversion(task, "Task Submitted Submitted"));

    }

    @Override
    public void onRun() throws Throwable {


        Log.d("SUBMIT TASK: " + this.task.getTaskId(), " RUNNING");

        ApiRepository api = new ApiRepository();

        MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data");


        RequestBody taskIdBody = RequestBody.create(MEDIA_TYPE, task.getTaskId());
        RequestBody taskTypeBody = RequestBody.create(MEDIA_TYPE, task.getTaskType());
        RequestBody textBody = RequestBody.create(MEDIA_TYPE, task.getText());
        RequestBody audioFileIdBody = RequestBody.create(MEDIA_TYPE, task.getAudioId());
        RequestBody numEffortsBody = RequestBody.create(MEDIA_TYPE, Integer.toString(task.getNumEfforts()));
        RequestBody submissionTypeBody = RequestBody.create(MEDIA_TYPE, submissionType);

        RequestBody commentBody = RequestBody.create(MEDIA_TYPE, commentMsg);
        String token = DataRepository.getUserData("token");

        MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/mpeg");
        File audioContent = new File(mFileName);


        // OkHttp reads the file only when the request body is written during execute(), so a
        // missing file fails there rather than here.
        RequestBody body = RequestBody.create(MEDIA_TYPE_AUDIO, audioContent);


        Response<ResponseBody> response = api.uploadAudioTask(
                taskIdBody
                , taskTypeBody
                , submissionTypeBody
                , textBody
                , audioFileIdBody
                , numEffortsBody
                , MultipartBody.Part.createFormData("audio", audioContent.getName(), body)
                , token
                , commentBody
        ).execute();

        if (!response.isSuccessful()) {
            throw new HttpException(response);
        } else {


            // Deleting only after a 2xx reply keeps the recording on disk for every retry that
            // follows a failed attempt.
            audioContent.delete();

            EventBus.getDefault().post(new SendConversion(task));
        }


    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        Log.d("JOB", "CANCELLED");
        // Failed: back to the downloaded state, so the task is listed again.
        task.setStatus(Constants.STATE_DOWNLOADED);
        DbHelper.getInstance().updateTask(task);

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        if (throwable instanceof HttpException) {
            final int code = ((HttpException) throwable).response().code();
            if (code < 400 || code > 499) {
                return RetryConstraint.createExponentialBackoff(runCount, 1000);
            } else {

                return RetryConstraint.CANCEL;
            }
        } else {
            return RetryConstraint.createExponentialBackoff(runCount, 1000);
        }

    }

    @Override
    protected int getRetryLimit() {
        return 5;
    }
}
