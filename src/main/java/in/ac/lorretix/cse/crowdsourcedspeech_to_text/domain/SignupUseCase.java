/*
 * Registers a user through ApiRepository.signup on a new thread and reports the outcome on the
 * main thread through a RepoCallback. Success and internal-failure texts come from the app's
 * string resources. An HTTP error's text is read from the server's JSON body.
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

public class SignupUseCase {
    private ApiRepository api;

    public SignupUseCase() {
        api = new ApiRepository();
    }

    public void verifySignup(CustomRequest request, RepoCallback callback) {
        // Returns at once; one of onSuccess or onError later runs on the main thread and makes
        // exactly one callback call.
        api.signup(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseBody -> onSuccess(responseBody, callback), throwable -> onError(throwable, callback));
    }

    private void onSuccess(ResponseBody responseBody, RepoCallback callback) {
        // App strings are not part of the system resources, so the app context is used
        Context appContext = SpeechtotextApplication.getInstance().getApplicationContext();
        // Any non-null body means success; its content is not inspected.
        if (responseBody != null) {
            callback.onResponse(appContext.getString(R.string.success));
        } else {
            callback.onServerError(appContext.getString(R.string.internal_app_error));
        }
    }

    private void onError(Throwable t, RepoCallback callback) {
        Log.d("ERRORSIGNUP", t.toString());
        if (t instanceof HttpException) {
            Context appContext = SpeechtotextApplication.getInstance().getApplicationContext();
            try {
                ResponseBody errorResponse = ((HttpException) t).response().errorBody();
                // Signup errors are read from the "message" key, not the "error" key the login and
                // reset flows use; a missing key, non-JSON body or unreadable body falls back to
                // the internal_app_error string.
                String message = new JSONObject(errorResponse.string()).getString("message");
                callback.onServerError(message);
            } catch (JSONException e) {
                callback.onServerError(appContext.getString(R.string.internal_app_error));
                e.printStackTrace();
            } catch (IOException e) {
                callback.onServerError(appContext.getString(R.string.internal_app_error));
                e.printStackTrace();
            }
        } else {
            callback.onServerError(t.getMessage());
        }

    }
}
