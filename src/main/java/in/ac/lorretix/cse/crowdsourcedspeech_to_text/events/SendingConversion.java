package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;

/**
 * Posted when a submission or pass of a task is queued, before it reaches the server.
 */
public class SendingConversion {
    private Task task;
    private String message;

    public SendingConversion(Task task, String message) {
        this.task = task;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
