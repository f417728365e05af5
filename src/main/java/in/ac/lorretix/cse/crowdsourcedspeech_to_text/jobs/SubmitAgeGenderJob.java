/*
 * Sends the user's age, gender and where they heard of the app to the server in a persisted
 * background job. Nothing is posted on success. A failure reply is thrown as an HttpException:
 * client errors cancel the job and other failures retry with backoff. Any cancellation posts a
 * failed UpdateUserInfo.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.UpdateUserInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class SubmitAgeGenderJob extends Job{
    /**
     * Held as fields so the persisted job can rebuild its request after the process restarts.
     */
    private String age,gender,heardFrom;

    public SubmitAgeGenderJob(String age, String gender, String heardFrom) {
        super(new Params(Constants.LOW).requireNetwork().persist().addTags(Constants.SUBMIT_AGE_GENDER));
        this.age = age;
        this.gender = gender;
        this.heardFrom = heardFrom;
    }
    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Each value is sent as its own multipart/form-data part, together with the stored token.
        Response<ResponseBody> response = new ApiRepository().set_age_gender(
                RequestBody.create(MediaType.parse("multipart/form-data"), this.age),
                RequestBody.create(MediaType.parse("multipart/form-data"), this.gender),
                RequestBody.create(MediaType.parse("multipart/form-data"), this.heardFrom),
                DataRepository.getUserData("token")).execute();
        if(!response.isSuccessful()){
            throw new HttpException(response);
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        String message="Couldn't update information";
        if(throwable!=null && !InputValidator.isNullorEmpty(throwable.getMessage())){
            message = throwable.getMessage();
        }
        EventBus.getDefault().post(new UpdateUserInfo(null, message, false));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.d("SEND_GENDER_AGE", throwable.toString());
        if(throwable instanceof HttpException){
            HttpException e = (HttpException) throwable;

            // There is no 401 branch here, so an expired session only cancels this job and leaves
            // the session as it is.
            int code = e.response().code();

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
        // The job runs at most twice before the queue cancels it and onCancel posts the failure.
        return 2;
    }
}
