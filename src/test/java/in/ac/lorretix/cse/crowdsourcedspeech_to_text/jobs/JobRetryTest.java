/*
 * Calls shouldReRunOnThrowable on five background jobs with Retrofit HttpExceptions built from
 * bare error responses. A 503 must give any constraint except CANCEL, and a 404 must give CANCEL.
 * Each job is asked on its first run; the fetch and download jobs get a maximum of 2 runs, and
 * submit and upload get 5.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.birbit.android.jobqueue.RetryConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;

import java.util.Collections;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class JobRetryTest {

    /**
     * Only the status code matters to the jobs, so the error body is empty and has no media type.
     */
    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(null, "")));
    }

    /**
     * The 503 case uses assertNotSame, not a check for RETRY, so a constraint that retries with a
     * delay also passes; CANCEL is compared by identity.
     */
    private static void serverErrorRetriesClientErrorCancels(String job, RetryConstraint on503, RetryConstraint on404) {
        assertNotSame(job + " retries a 503", RetryConstraint.CANCEL, on503);
        assertSame(job + " cancels on a 404", RetryConstraint.CANCEL, on404);
    }

    @Test
    public void serverErrorsAreRetriedAndClientErrorsCancel() {
        DownloadAudioJob download = new DownloadAudioJob("af-1", "1");
        // The arguments are the throwable, the run count and the maximum run count, so a first run
        // stays below the limit and a retry is never refused for running out.
        serverErrorRetriesClientErrorCancels("download", download.shouldReRunOnThrowable(http(503), 1, 2),
                download.shouldReRunOnThrowable(http(404), 1, 2));
        FetchTasksJob fetchTasks = new FetchTasksJob(Collections.emptyMap());
        serverErrorRetriesClientErrorCancels("task fetch", fetchTasks.shouldReRunOnThrowable(http(503), 1, 2),
                fetchTasks.shouldReRunOnThrowable(http(404), 1, 2));
        FetchLanguagesjob fetchLanguages = new FetchLanguagesjob();
        serverErrorRetriesClientErrorCancels("language fetch", fetchLanguages.shouldReRunOnThrowable(http(503), 1, 2),
                fetchLanguages.shouldReRunOnThrowable(http(404), 1, 2));
        SubmitTaskJob submit = new SubmitTaskJob(new Task(), "submit");
        // Submit and upload are checked with a higher maximum of 5, but the expected outcome per
        // status code is the same as for the fetch jobs.
        serverErrorRetriesClientErrorCancels("submit", submit.shouldReRunOnThrowable(http(503), 1, 5),
                submit.shouldReRunOnThrowable(http(404), 1, 5));
        UploadAudioJob upload = new UploadAudioJob(new Task(), "submit", "af-1.aac", "");
        serverErrorRetriesClientErrorCancels("upload", upload.shouldReRunOnThrowable(http(503), 1, 5),
                upload.shouldReRunOnThrowable(http(404), 1, 5));
    }
}
