/*
 * The list is empty until updateList is first called. updateList keeps the RankList's user list by
 * reference and redraws every row. Each bind puts a user's rank, full name and tasks-done values
 * into the three TextViews of item_ranking.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.RankList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard rows: rank, name and tasks done of each user, in the server's order.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankViewHolder> {

    private List<User> users = new ArrayList<>();

    public void updateList(RankList rankList) {
        // The previous list is dropped entirely, not merged, and the new one is used without
        // copying.
        users = rankList.getUserList();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
        User user = users.get(position);
        holder.rank.setText(user.getRank());
        holder.name.setText(user.getFullName());
        holder.tasksDone.setText(user.getTasksDone());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {
        TextView rank, name, tasksDone;

        RankViewHolder(View view) {
            super(view);
            // The three views are looked up once per holder and reused on every bind of that
            // holder.
            rank = view.findViewById(R.id.ranking_rank);
            name = view.findViewById(R.id.ranking_name);
            tasksDone = view.findViewById(R.id.ranking_tasks_done);
        }
    }
}
