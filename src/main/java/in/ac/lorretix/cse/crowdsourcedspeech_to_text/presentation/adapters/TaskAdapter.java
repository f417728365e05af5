/*
 * Rows come from item_task and show each Task's text, type and language. Taps are routed to the
 * TaskPresenter given at construction. setChildViews only swaps the list reference, so the count
 * RecyclerView sees changes only once the caller notifies. The tap decision compares getTaskType
 * with Constants.TASK_SPEAK: matching tasks go to switchToRecorder, all others to switchToPlayer.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.TaskPresenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the task list. Tapping a row opens the recorder for a speak task ("03") and the player
 * for every other type.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    private TaskPresenter presenter;
    /**
     * Starts empty, so the list shows zero rows until setChildViews is called and the adapter is
     * notified.
     */
    private List<Task> tasks = new ArrayList<>();

    public TaskAdapter(TaskPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The caller notifies the adapter after setting the list.
     */
    public void setChildViews(List<Task> tasks) {
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        final Task task = tasks.get(position);
        holder.text.setText(task.getText());
        holder.type.setText(task.getTaskType());
        holder.language.setText(task.getLanguage());
        // A new listener is set on every bind, so a recycled row never keeps the listener of the
        // task it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equals is called on the task's type, so a task reaching this tap must have a
                // non-null type.
                if (task.getTaskType().equals(Constants.TASK_SPEAK)) {
                    presenter.switchToRecorder(task);
                } else {
                    presenter.switchToPlayer(task);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView text, type, language;

        TaskViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.task_text);
            type = view.findViewById(R.id.task_type);
            language = view.findViewById(R.id.task_language);
        }
    }
}
