/*
 * Event posted after a task list refresh; on success it carries the fetched Tasks, and on failure
 * the Tasks is null and the message gives the reason, read back through getTrack.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Tasks;

public class FetchTasks {
    private Tasks tasks;
    private String message;
    private boolean success;

    public FetchTasks(Tasks tasks, boolean success, String message) {
        this.tasks = tasks;
        this.success = success;
        this.message = message;
    }

    public Tasks getTrack() {
        return tasks;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
