/*
 * Event that wraps a task together with the moment the event object was built, taken from the
 * system clock in the constructor.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;

import java.util.Date;

public class SendConversion {
    private Task task;
    private Date date;

    public SendConversion(Task task) {
        this.task = task;
        this.date = new Date(System.currentTimeMillis());
    }

    public Task getTask() {
        return task;
    }

    public Date getDate() {
        return date;
    }
}
