/*
 * Checks the leaderboard tab. It first shows the rank and tasks-done values saved locally, then
 * replaces them and fills the ranking list from the server. The expected row count is fetched
 * directly with ApiRepository.getRankList, and the test waits until the adapter holds that many
 * rows and the rank text has changed. It then binds the row at the user's server rank by hand and
 * checks it shows this user.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivityTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardFragmentTest extends AppHarness {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void listsTheServersRankingWithTheUsersRankAndTasksDone() throws Exception {
        HomeActivityTest.signInWithDetails();
        Map<String, String> stored = new HashMap<>();
        // Local values are chosen to differ from the server's (rank 0, 77 tasks), so a change in
        // the shown text proves the server answer arrived.
        stored.put("rank", "0");
        stored.put("tasks_done", "77");
        DataRepository.saveUserData(stored);
        HomeActivity activity = HomeActivityTest.openHome();

        activity.findViewById(R.id.tab_leaderboard).performClick();
        // Runs the tab's pending fragment transaction now, so the fragment and its view exist for
        // the lookups below.
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
        assertEquals("Rank\n0", text(view, R.id.user_rank_fragment_ranking));
        assertEquals("Tasks done\n77", text(view, R.id.tasks_done_fragment_ranking));

        // A synchronous call to the same ranking endpoint gives the number of users the list
        // should end up with.
        int users = new ApiRepository().getRankList(null).execute().body().getUserList().size();
        RecyclerView list = view.findViewById(R.id.rv_ranking);
        waitFor(() -> list.getAdapter().getItemCount() == users
                && !text(view, R.id.user_rank_fragment_ranking).equals("Rank\n0"));
        // Hidden failure text confirms the load succeeded rather than ending in the error state.
        assertEquals(View.GONE, view.findViewById(R.id.text_failed).getVisibility());
        assertEquals("Tasks done\n0", text(view, R.id.tasks_done_fragment_ranking));

        // The row at the user's rank, as the server now ranks them, is this user's.
        int rank = Integer.parseInt(text(view, R.id.user_rank_fragment_ranking).substring(5));
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder directly with view type 0, so the row can be checked even if
        // the list never laid it out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // The rank comes from dropping the five characters of "Rank\n". Ranks start at 1 and
        // positions at 0, so rank 3 binds position 2.
        adapter.bindViewHolder(row, rank - 1);
        assertEquals(String.valueOf(rank), text(row.itemView, R.id.ranking_rank));
        assertEquals("Asha Rao", text(row.itemView, R.id.ranking_name));
        assertEquals("0", text(row.itemView, R.id.ranking_tasks_done));
    }
}
