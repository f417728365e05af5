/*
 * Logs a user in with ApiRepository.login, running the request on a new thread and handing its
 * outcome back on the Android main thread. onSuccess flattens the returned AppUser into a string
 * map of profile fields and task counters and saves it through DataRepository together with the
 * user's languages. It then passes the username to the RepoCallback. onError turns any failure
 * into a single message for the same callback.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

import android.content.Context;
import android.util.Log;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppUser;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class LoginUseCase {
    private ApiRepository apiRepository;
    public LoginUseCase(Context context) {
        apiRepository = new ApiRepository();
    }

    public void verifyLogin(CustomRequest request, RepoCallback callback) {
        // Returns immediately; exactly one of onSuccess or onError later runs on the main thread,
        // and either ends in one call on the callback.
        apiRepository.login(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(appuser -> onSuccess(appuser, callback), t -> onError(t, callback));
    }

    /**
     * A null user counts as a failure and reaches onServerError with a fixed text, so onResponse
     * is only called after the user's data has been stored.
     */
    private void onSuccess(AppUser user, RepoCallback callback) {
        if (user != null) {
            Map<String, String> userdata = new HashMap<>();
            userdata.put("first_name", user.getFirstName());
            userdata.put("last_name", user.getLastName());
            userdata.put("username", user.getUsername());
            userdata.put("email", user.getEmail());
            userdata.put("token", user.getToken());
            userdata.put("tasks_done", user.getTasksDone());
            userdata.put("level", user.getLevel());
            userdata.put("rank", user.getRank());
            userdata.put("score", user.getScore());
            userdata.put("score_avg",user.getScoreAvg());

            userdata.put("conversions",user.getAudioConversion());
            userdata.put("conversion_passes",user.getAudioConversionPasses());
            userdata.put("verifications",user.getAudioVerfication());
            userdata.put("verification_passes",user.getAudioVerficationPasses());
            userdata.put("text_conversions",user.getTextConversion());
            userdata.put("text_conversion_passes",user.getTextConversionPasses());
            userdata.put("text_verifications",user.getTextVerfication());
            userdata.put("text_verification_passes",user.getTextVerficationPasses());
            userdata.put("user_rating", user.getRating());

            // Saving happens before onResponse so that screens reached from the callback find the
            // token and counters already stored.
            DataRepository.saveUserData(userdata);
            DataRepository.setLanguages(user.getLanguages());
            System.out.println(user.getLanguages().toString());
            callback.onResponse(user.getUsername());
        } else {
            callback.onServerError("Unknown Error Occurred");
        }
    }

    /**
     * An HTTP error's body is expected to be JSON with an "error" string, which is passed on as
     * is; if the body cannot be read, or parsing fails or finds no such key, the fixed "Internal
     * Application Error" text is sent instead. Network and other failures pass the throwable's
     * message, which can be null.
     */
    private void onError(Throwable t, RepoCallback callback) {
        Log.d("LOGIN", t.toString());
        if (t instanceof HttpException) {
            try {
                ResponseBody errorResponse = ((HttpException) t).response().errorBody();
                String message = new JSONObject(errorResponse.string()).getString("error");
                callback.onServerError(message);
            } catch (JSONException e) {
                callback.onServerError("Internal Application Error");
                e.printStackTrace();
            } catch (IOException e) {
                callback.onServerError("Internal Application Error");
                e.printStackTrace();
            }
        } else {
            callback.onServerError(t.getMessage());
        }
    }
}
