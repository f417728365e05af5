/*
 * Opens the offers tab for a user who already has details and checks that the list shows
 * SpeechServer's offers in their order. The test waits until the adapter holds at least one item.
 * It then requires exactly three items and binds each position by hand to compare its text.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersFragmentTest extends AppHarness {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void showsTheServersOffers() {
        HomeActivityTest.signInWithDetails();
        HomeActivity activity = HomeActivityTest.openHome();

        activity.findViewById(R.id.tab_offers).performClick();
        // Runs the tab click's fragment transaction now, so the fragment's view can be looked up
        // right away.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.home_container)
                .getView().findViewById(R.id.list_offers);
        // The offers load asynchronously; any item means they arrived, and the exact count is
        // checked after.
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // The offers of stubs/server/stubserver/data.tsv, in its order.
        String[] offers = {
                "Complete ten tasks this week to earn a participation certificate.",
                "The three top contributors of the month are named on the leaderboard banner.",
                "Finish tasks in two languages to reach the Knight level sooner."};
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(offers.length, adapter.getItemCount());
        for (int i = 0; i < offers.length; i++) {
            // Each row is created and bound directly, so every position is checked whether or not
            // it is on screen. The holder's item view is itself the TextView.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            assertEquals(offers[i], ((TextView) row.itemView).getText().toString());
        }
    }
}
