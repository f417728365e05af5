/*
 * Submits a completed or passed task's result as a key/value form through a persisted,
 * high-priority job that needs network. onAdded marks the task submitted in the local database and
 * announces it with SendingConversion; onRun sends the form and posts SendConversion on success. A
 * 4xx reply cancels the job, and other failures retry with backoff up to the limit of 5. Either
 * kind of cancellation puts the task back to the downloaded state. Jobs in the "submit_tasks"
 * group, shared with UploadAudioJob, run one at a time.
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
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.SendConversion;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.SendingConversion;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class SubmitTaskJob extends Job {

    private Task task;
    private String submissionType;

    public SubmitTaskJob(Task task, String submissionType) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Constants.HIGH)
                .requireNetwork()
                .persist()
                .groupBy("submit_tasks"));


        this.task = task;
        this.submissionType = submissionType;
    }

    @Override
    public void onAdded() {

        Log.d("TASK", this.task.getTaskId() + " Added");
        task.setStatus(Constants.STATE_SUBMITTED);
        DbHelper.getInstance().updateTask(task);
        // submissionType must be non-null here. Constants.SUBMIT_TASK yields "Task submitted", and
        // any other value yields "Task passed".
        String s = submissionType.equals(Constants.SUBMIT_TASK)?"submitted":"passed";
        EventBus.getDefault().post(new SendingConversion(task,"Task "+s));

    }

    @Override
    public void onRun() throws Throwable {


        Log.d("SUBMIT TASK: "+ this.task.getTaskId() , " RUNNING");

        ApiRepository api = new ApiRepository();
        Map<String, String> params = new HashMap<>();
        params.put("task_id", task.getTaskId());
        params.put("task_type", task.getTaskType());
        params.put("submission_type", submissionType);
        params.put("text",task.getText());
        params.put("audio_file_id",task.getAudioId());
        // Every form value travels as a string, so the effort count is converted; for example, 3
        // becomes "3".
        params.put("num_efforts",Integer.toString(task.getNumEfforts()));
        params.put("audio_quality",task.getAudioQuality());




        // The form, the request id and the user token are wrapped into one request object, which
        // is the single argument to submitTask.
        CustomRequest customRequest = new CustomRequest(ApiEndPoints.SUBMIT_TASK_REQUEST_ID,params,DataRepository.getUserData("token"));

        Response<ResponseBody> response = api.submitTask(customRequest).execute();

        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }else {
            System.out.print("SUCCESS");
            // SendConversion is posted only after a 2xx reply; on every failed attempt the throw
            // above skips this line.
            EventBus.getDefault().post(new SendConversion(task));
        }


    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        Log.d("JOB","CANCELLED");
        // Failed: back to the downloaded state, so the task is listed again.
        task.setStatus(Constants.STATE_DOWNLOADED);
        DbHelper.getInstance().updateTask(task);

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        // A 400–499 reply cancels and sends the task back to STATE_DOWNLOADED, while other status
        // codes and non-HTTP throwables are retried after a growing delay.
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
