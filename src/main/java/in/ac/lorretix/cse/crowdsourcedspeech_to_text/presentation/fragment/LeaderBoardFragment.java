/*
 * Shows the leaderboard. The user's own rank and task count come from locally stored user data,
 * while the ranked list is fetched from the server each time the fragment resumes. onResume starts
 * a background load whose result is written to the shared rankList field and handed to the
 * RecyclerView adapter on the main thread. It also queues a job to refresh the user info. That
 * job's outcome arrives as an UpdateUserInfo event through EventBus, which the fragment listens to
 * from view creation until destruction, and each event rewrites the rank and task labels.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.birbit.android.jobqueue.TagConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.RankList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.UpdateUserInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.FetchUserInfoJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters.RankingAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class LeaderBoardFragment extends Fragment {

    private RecyclerView recyclerViewRankList;
    private TextView userRank = null;
    private TextView tasksDone = null;
    private TextView loadFail = null;
    /**
     * Written by the background task and read in onPostExecute on the main thread; null means the
     * latest load failed.
     */
    private RankList rankList = null;
    private RankingAdapter adapter = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        recyclerViewRankList = view.findViewById(R.id.rv_ranking);
        tasksDone = view.findViewById(R.id.tasks_done_fragment_ranking);
        userRank = view.findViewById(R.id.user_rank_fragment_ranking);
        loadFail = view.findViewById(R.id.text_failed);
        userRank.setText("Rank\n"+DataRepository.getUserData("rank"));
        tasksDone.setText("Tasks done\n"+DataRepository.getUserData("tasks_done"));

        // The view can be recreated while the same fragment instance is still registered. The
        // check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setupRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen refetches both the list and the user
        // info.
        loadRankList();
        addJob();
    }

    private void setupRecyclerView(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewRankList.setLayoutManager(mLayoutManager);
        adapter = new RankingAdapter();
        recyclerViewRankList.setAdapter(adapter);
    }

    private void loadRankList(){
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage(getString(R.string.fetching_leaderboard));
                // Because the dialog is cancelable, the user can dismiss it early; the fetch keeps
                // running and still refreshes the list when it finishes.
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                ApiRepository apiRepository = new ApiRepository();
                // A failed load shows the failure text instead of an earlier list
                rankList = null;
                try {
                    // Synchronous Retrofit call, which is allowed because doInBackground runs off
                    // the main thread. An unsuccessful HTTP status or any thrown exception leaves
                    // rankList null.
                    Response<RankList> rankListResponse = apiRepository.getRankList(null).execute();
                    if(!rankListResponse.isSuccessful()){
                        return null;
                    }
                    rankList = rankListResponse.body();
                }catch (Exception ignored){}
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                refreshRankList();
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserInfo userInfo) {
        // A failed refresh shows its message, but the labels below are rewritten either way from
        // whatever DataRepository currently holds.
        if(userInfo!= null && !userInfo.isSuccess()){
            Toast.makeText(getContext(), userInfo.getMessage(), Toast.LENGTH_SHORT).show();
        }
        userRank.setText("Rank\n"+DataRepository.getUserData("rank"));
        tasksDone.setText("Tasks done\n"+DataRepository.getUserData("tasks_done"));
    }

    private void addJob(){
        // Cancels any job tagged FETCH_USER_INFO before queuing a fresh FetchUserInfoJob. Both
        // calls do their work in the background and return at once.
        SpeechtotextApplication.getInstance().getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "FETCH_USER_INFO");
        SpeechtotextApplication.getInstance().getJobManager().addJobInBackground(new FetchUserInfoJob());
    }

    private void refreshRankList(){
        // The failure text is shown by default and hidden only when a list arrives with at least
        // one user. A null result leaves the adapter untouched, so earlier rows stay on screen
        // beneath the failure text.
        loadFail.setVisibility(View.VISIBLE);
        if(rankList!=null){
            if(rankList.getUserList().isEmpty()){
                loadFail.setVisibility(View.VISIBLE);
            }else{
                loadFail.setVisibility(View.GONE);
            }
            adapter.updateList(rankList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; without it, the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
