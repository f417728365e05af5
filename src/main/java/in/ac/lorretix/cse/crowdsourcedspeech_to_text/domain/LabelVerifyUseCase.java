/*
 * Handles task actions: passing and submitting are queued as SubmitTaskJob instances on the
 * application's JobManager, while saving state writes straight to the local task table.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

import com.birbit.android.jobqueue.JobManager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.SubmitTaskJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

public class LabelVerifyUseCase {
    private JobManager jobManager;

    public LabelVerifyUseCase() {
         jobManager = SpeechtotextApplication.getInstance().getJobManager();
    }

    public void passTask(Task task) {
        // addJobInBackground returns at once; this job differs from submitTask's only by the
        // PASS_TASK flag.
        jobManager.addJobInBackground(new SubmitTaskJob(task,Constants.PASS_TASK));
    }

    public void saveTaskState(Task task) {
        // Runs the SQLite update synchronously on the caller's thread.
        DbHelper.getInstance().updateTask(task);
    }

    public void submitTask(Task task) {
        jobManager.addJobInBackground(new SubmitTaskJob(task,Constants.SUBMIT_TASK));
    }
}
