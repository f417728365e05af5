/*
 * One ranking entry with a rank, a display name from the name key and a tasks-done count, all
 * strings. It is set once by the constructor or by Gson and offers getters only.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("rank")
    private String rank;
    @SerializedName("name")
    private String fullName;
    @SerializedName("tasks_done")
    private String tasks_done;

    public User(String rank, String fullName, String tasks_done) {
        this.rank = rank;
        this.fullName = fullName;
        this.tasks_done = tasks_done;
    }

    public String getRank() {
        return rank;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTasksDone() {
        return tasks_done;
    }

}
