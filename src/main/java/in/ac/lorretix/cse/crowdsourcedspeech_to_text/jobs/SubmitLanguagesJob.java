/*
 * Sends the user's preferred and fluent languages to the server as two multipart text parts, using
 * a persisted background job that waits for network. onRun makes one blocking call and turns any
 * non-2xx reply into an HttpException. shouldReRunOnThrowable then cancels on 4xx codes and
 * retries everything else with backoff, up to the limit set in getRetryLimit. When the job is
 * cancelled, onCancel posts an UpdateUserInfo event carrying either the failure message or a
 * fallback string.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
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

public class SubmitLanguagesJob extends Job {

    /**
     * Both values are kept as fields so they are serialized with the persisted job and still
     * available if it runs after an app restart.
     */
    private String pref_lang;
    private String fluent_lang;

    public SubmitLanguagesJob(String pref_lang, String fluent_lang) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Constants.LOW)
                .requireNetwork()
                .persist()
                .addTags(Constants.SUBMIT_LANGUAGES));

        this.pref_lang = pref_lang;
        this.fluent_lang = fluent_lang;
    }

    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {

        ApiRepository api = new ApiRepository();

        MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data");

        RequestBody prefLangBody = RequestBody.create(MEDIA_TYPE, pref_lang);
        RequestBody fluentLangBody = RequestBody.create(MEDIA_TYPE, fluent_lang);

        // execute() blocks the job thread until the reply arrives; a network failure throws here
        // and goes to the non-HTTP retry branch.
        Response<ResponseBody> response = api.set_user_languages(prefLangBody,fluentLangBody,DataRepository.getUserData("token")).execute();

        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }

    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        String message = getApplicationContext().getString(R.string.couldnot_Send_lang);
        if (throwable != null) {
            // Retrofit's HttpException message reads like "HTTP 400 Bad Request", so a rejected
            // request posts that text instead of the resource string.
            if(!InputValidator.isNullorEmpty(throwable.getMessage()))
                message = throwable.getMessage();
        }
        EventBus.getDefault().post(new UpdateUserInfo(null,message,false));

    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.d("SEND_LANGUAGES", throwable.toString());
        if (throwable instanceof HttpException) {
            final int code = ((HttpException) throwable).response().code();
            // Only codes 400–499 cancel at once. For 404 the job goes straight to onCancel, while
            // 500, 503 or a 3xx code retry after a delay that starts at 1000 ms and grows with
            // runCount.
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
        return 2;
    }

}
