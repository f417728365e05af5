/*
 * Holds the new_list and assigned_list arrays of one task response as two separate lists; the
 * username key is read but has no accessor.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tasks {
    @SerializedName("new_list")
    private List<Task> newTasks;

    public List<Task> getNewTasks() {
        return this.newTasks;
    }
    @SerializedName("assigned_list")
    private List<Task> assignedTasks;

    public List<Task> getAssignedTasks() {
        return this.assignedTasks;
    }

    /**
     * Replaces only the new list; the assigned tasks stay as Gson read them.
     */
    public void setTasks(List<Task> tasks) {
        this.newTasks = tasks;
    }
    @SerializedName("username")
    private String username;
}
