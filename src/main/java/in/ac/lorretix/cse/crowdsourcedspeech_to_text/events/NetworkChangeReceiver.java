/*
 * Each broadcast is turned into a NetworkUtil status check. A toast appears only for
 * TYPE_NOT_CONNECTED, so a switch between Wi-Fi and mobile shows nothing.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.NetworkUtil;

/**
 * Registered by SpeechtotextApplication for connectivity changes; tells the user when the
 * connection is lost.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs on every broadcast received, so each one that arrives while offline shows
        // a further toast.
        if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
