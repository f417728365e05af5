/*
 * Requests a password reset through ApiRepository.resetPassword, off the main thread, and reports
 * the outcome on the main thread through a RepoCallback. Success and unknown-failure texts come
 * from the app's string resources. An HTTP error instead uses the message in the server's JSON
 * body.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

import android.content.Context;
import android.util.Log;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class ResetPasswordUseCase {
    private ApiRepository apiRepository;

    public ResetPasswordUseCase(Context context) {
        apiRepository = new ApiRepository();
    }

    public void resetPassword(CustomRequest request, RepoCallback callback) {
        // Both handlers run on the main thread, so the callback can update views; this method
        // returns before the request finishes.
        apiRepository.resetPassword(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseBody -> onSuccess(responseBody, callback), throwable -> onError(throwable, callback));
    }

    private void onSuccess(ResponseBody responseBody, RepoCallback callback) {
        // App strings are not part of the system resources, so the app context is used
        Context appContext = SpeechtotextApplication.getInstance().getApplicationContext();
        // Only the presence of a body is checked and its content is never read, so any non-null
        // body counts as a successful reset.
        if (responseBody != null) {
            callback.onResponse(appContext.getString(R.string.password_reset_info));
        } else {
            callback.onServerError(appContext.getString(R.string.unknown_error_occured));
        }

    }

    private void onError(Throwable t, RepoCallback callback) {
        Log.d("RESET", t.toString());

        // The body's "error" field is passed on; if the body cannot be read or parsed, the
        // HttpException's own message is used rather than a fixed string.
        if (t instanceof HttpException) {
            try {
                ResponseBody errorResponse = ((HttpException) t).response().errorBody();
                String message = new JSONObject(errorResponse.string()).getString("error");
                callback.onServerError(message);
            } catch (JSONException e) {
                callback.onServerError(t.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                callback.onServerError(t.getMessage());
                e.printStackTrace();
            }

        } else {
            callback.onServerError(t.getMessage());
        }
    }
}
