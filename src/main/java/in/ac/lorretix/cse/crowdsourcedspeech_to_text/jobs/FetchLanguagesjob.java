/*
 * Fetches the list of available languages from the server in a background job and stores it
 * through DataRepository. A 401 reply ends the session and broadcasts InvalidateSession. Other
 * client errors cancel the job without any event, because onCancel posts nothing. Server and
 * network failures retry immediately, up to the retry limit.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.LanguageList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.InvalidateSession;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class FetchLanguagesjob extends Job{
    public FetchLanguagesjob() {
        // Not persisted, so a pending fetch is lost if the process ends; the FETCH_LANGUAGES tag
        // lets TaskUseCase cancel an earlier fetch before adding a new one.
        super(new Params(Constants.LOW).requireNetwork().addTags(Constants.FETCH_LANGUAGES));
    }
    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // This request sends the fixed string NoWork as its payload, along with the stored token.
        CustomRequest customRequest = new CustomRequest(ApiEndPoints.GET_LANGUAGES_REQUEST_ID,"NoWork", DataRepository.getUserData("token"));
        Response<LanguageList> response = new ApiRepository().getLanguages(customRequest).execute();
        if(!response.isSuccessful()){
            throw new HttpException(response);
        }
        // The body is read only after the status is known to be 2xx.
        DataRepository.setLanguages(response.body().getLanguages());
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.d("PASS", throwable.toString());
        if(throwable instanceof HttpException){
            HttpException e = (HttpException) throwable;

            int code = e.response().code();
            // The session is invalidated first, and the check below then cancels the job because
            // 401 falls in the client-error range.
            if(code ==401){
                DataRepository.invalidateSession();
                EventBus.getDefault().post(new InvalidateSession(throwable.getMessage()));
            }
            if(code<400 || code >499){
                // RETRY re-runs with no delay, unlike the exponential backoff in the other jobs.
                return RetryConstraint.RETRY;
            }
            else{
                return RetryConstraint.CANCEL;
            }
        }
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return 2;
    }
}
