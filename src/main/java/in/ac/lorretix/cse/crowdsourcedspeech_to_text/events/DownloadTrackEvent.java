/*
 * Carries the outcome of one audio download step to EventBus subscribers: the task with its
 * current status, a display message and whether the step succeeded.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;

public class DownloadTrackEvent {
    private Task task;
    private String message;
    private boolean success;
    public DownloadTrackEvent(Task task, String message, boolean success) {
        this.task = task;
        this.message = message;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public Task getTask() {
        return task;
    }

    public String getMessage() {
        return message;
    }
}
