/*
 * Handles Firebase instance-ID token refreshes by reading the current token and storing it under
 * "firebase_token" in the app's default shared preferences. It then passes the token to
 * sendRegistrationToServer.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ClapFireBaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFireBaseIIDService";

    @Override
    public void onTokenRefresh(){
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("firebase_token", refreshedToken);
        // apply writes to disk asynchronously, but the in-memory preferences hold the new token as
        // soon as it returns.
        editor.apply();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token){
    }
}
