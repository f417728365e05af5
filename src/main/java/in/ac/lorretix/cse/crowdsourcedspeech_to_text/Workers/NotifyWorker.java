/*
 * Runs as the periodic WorkManager job that the application class schedules, posting the
 * complete-tasks notification each time it fires.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.Workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.notifications.CompleteTasksNotification;

import org.greenrobot.eventbus.EventBus;

public class NotifyWorker extends Worker {
    public NotifyWorker(@NonNull Context context,
                        @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        CompleteTasksNotification.createNotification(
                getApplicationContext()
        );

        // Success is returned whenever createNotification returns normally, so WorkManager does
        // not retry; the next run comes from the periodic schedule.
        Log.v(EventBus.TAG, "Notification sent");
        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
