/*
 * Broadcasts connectivity changes to the application and checks that the receiver toasts the
 * no_internet message only after the active network is gone.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest extends AppHarness {

    @Test
    public void lostConnectionIsToldToTheUser() {
        SpeechtotextApplication app = SpeechtotextApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With a network still active, this broadcast must show no toast; the always-true wait
        // gives queued work one pass before the count is read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());

        // A null active network stands in for lost connectivity; exactly one toast must follow the
        // next broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
