/*
 * Downloads the signed-in user's profile and statistics in a persisted background job and caches
 * them locally. onRun copies each score and count from the reply into a string map saved with
 * saveUserData, stores the user's languages and posts a successful UpdateUserInfo. Any
 * cancellation posts a failed UpdateUserInfo with the error message or a default text. A 401 reply
 * also ends the session.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppUser;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.InvalidateSession;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.UpdateUserInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Response;

public class FetchUserInfoJob extends Job{
    public FetchUserInfoJob() {
        // Persisted, so a queued refresh survives a process restart and runs once a network is
        // available; the tag is a literal string, not a Constants entry.
        super(new Params(Constants.LOW).requireNetwork().persist().addTags("FETCH_USER_INFO"));
    }
    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        CustomRequest customRequest = new CustomRequest(ApiEndPoints.PROFILE_REQUEST_ID,"NoWork", DataRepository.getUserData("token"));
        Response<AppUser> response = new ApiRepository().getUserInfo(customRequest).execute();
        if(!response.isSuccessful()){
            throw new HttpException(response);
        }
        AppUser user = response.body();
        // The keys chosen here are the names under which each value is saved, so they must match
        // the names used wherever the values are read back.
        Map<String,String> map = new HashMap<>();
        map.put("score", user.getScore());
        map.put("score_avg", user.getScoreAvg());
        map.put("tasks_done", user.getTasksDone());
        map.put("rank", user.getRank());
        map.put("level", user.getLevel());
        map.put("conversions", user.getAudioConversion());
        map.put("conversion_passes", user.getAudioConversionPasses());
        map.put("verifications", user.getAudioVerfication());
        map.put("verification_passes", user.getAudioVerficationPasses());
        map.put("text_conversions", user.getTextConversion());
        map.put("text_conversion_passes", user.getTextConversionPasses());
        map.put("text_verifications", user.getTextVerfication());
        map.put("text_verification_passes", user.getTextVerficationPasses());
        map.put("user_rating",user.getRating());
        DataRepository.saveUserData(map);
        // The profile also carries languages, so this refresh overwrites the same stored language
        // list that FetchLanguagesjob writes.
        DataRepository.setLanguages(user.getLanguages());
        EventBus.getDefault().post(new UpdateUserInfo(user, "Data Refreshed", true));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Unlike FetchTasksJob, this posts for every cancel reason, including a cancel decided in
        // shouldReRunOnThrowable.
        String message  =  "Couldn't update info";
        if(throwable!=null && !InputValidator.isNullorEmpty(throwable.getMessage())){
            message = throwable.getMessage();
        }
        EventBus.getDefault().post(new UpdateUserInfo( null, message, false));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.d("USERINFOFETCH", throwable.toString());
        if(throwable instanceof HttpException){
            HttpException e = (HttpException) throwable;

            int code = e.response().code();
            // A 401 invalidates the session and broadcasts InvalidateSession before the
            // client-error branch cancels the job.
            if(code ==401){
                DataRepository.invalidateSession();
                EventBus.getDefault().post(new InvalidateSession(throwable.getMessage()));
            }
            // Example: a 502 retries after 1000 ms on the first failure, while a 403 cancels and
            // onCancel posts the failure.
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
        // At most two runs; a second failure cancels the job for reaching the limit, and onCancel
        // reports it.
        return 2;
    }
}
