/*
 * Tests the screen that handles label tasks (type "01") and verify tasks (type "04"), using tasks
 * fetched from the server with their audio downloaded into the app's private directories.
 * ShadowMediaPlayer needs media info registered for each file path before the activity opens it.
 * SpeedMediaPlayer adds tracking of the playback speed. The static helpers downloadedTask,
 * taskFile, serverUser and stillAssigned are shared with SpeakTaskActivityTest. Submissions and
 * passes are checked through the server's user counters and task lists.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppUser;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Tasks;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.TaskUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LabelVerifyActivityTest.SpeedMediaPlayer.class)
public class LabelVerifyActivityTest extends AppHarness {

    /** ShadowMediaPlayer leaves the playback speed to native code; this keeps it in Java. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so a test can read the last speed set without reaching the shadow instance.
         */
        static float lastSpeed;
        /**
         * Starts at 1x, so a getPlaybackParams call before any set returns normal speed.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
            // Records the speed the activity asked for, e.g. 2.0 after the speed spinner moves to
            // position 3.
            lastSpeed = params.getSpeed();
        }
    }

    /** Fetches the user's English tasks as the task list does and returns the downloaded one of the type. */
    static Task downloadedTask(String type) {
        // The preference is set before the fetch so that the fetched tasks are English ones.
        DataRepository.setUserPrefLanguages(Collections.singletonList("English"));
        new TaskUseCase(null).getRemoteTasks();
        // A one-slot array lets the lambda store its result; when several downloaded tasks match
        // the type, the last one scanned wins.
        Task[] found = new Task[1];
        waitFor(() -> {
            // getTasks(3) is the list treated here as downloaded, matching the helper's
            // description.
            for (Task t : DbHelper.getInstance().getTasks(3)) if (t.getTaskType().equals(type)) found[0] = t;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Joins the type's audio directory with the audio id: suffix "" gives the downloaded audio,
     * and ".aac" gives the recording path used by SpeakTaskActivityTest.
     */
    static File taskFile(Task task, String suffix) {
        return new File(SpeechtotextApplication.getInstance().getApplicationContext()
                .getDir(GeneralUtils.getAudioDir(task.getTaskType()), Context.MODE_PRIVATE), task.getAudioId() + suffix);
    }

    static AppUser serverUser() throws Exception {
        // Uses whatever token is stored at the time of the call; body() is null if the server
        // rejects the request.
        return new ApiRepository().getUserInfo(new CustomRequest(1004, "NoWork", DataRepository.getUserData("token"))).execute().body();
    }

    /** Waits until the server's counters satisfy the check, then returns whether the task is still given to the user. */
    static boolean stillAssigned(Task task, Predicate<AppUser> counters) throws Exception {
        // Server counters change after the activity finishes, so polling until the check holds
        // avoids reading a stale value.
        waitFor(() -> {
            try {
                return counters.test(serverUser());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Request code 1005 asks for English task lists; the task counts as still assigned if its
        // id appears in either the assigned or the new list.
        Tasks lists = new ApiRepository().getRemoteTaskList(new CustomRequest(1005,
                Collections.singletonMap("language_list", "[English]"), DataRepository.getUserData("token"))).execute().body();
        for (List<Task> list : List.of(lists.getAssignedTasks(), lists.getNewTasks()))
            for (Task t : list) if (t.getTaskId().equals(task.getTaskId())) return true;
        return false;
    }

    private static ActivityController<LabelVerifyActivity> open(Task task, int durationMs) {
        File audio = taskFile(task, "");
        // Without this media info for the exact path, the shadow player cannot prepare the file;
        // durationMs is the length that playback completion is measured against.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(SpeechtotextApplication.getInstance(), LabelVerifyActivity.class).putExtra("Task", task);
        return Robolectric.buildActivity(LabelVerifyActivity.class, intent).setup();
    }

    private static void idle(long ms) {
        // Advances the main looper clock, so delayed callbacks such as playback progress and
        // completion run within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void labelTaskPlaysFullyAndSubmitsAudioQuality() throws Exception {
        signIn();
        Task task = downloadedTask("01");
        ActivityController<LabelVerifyActivity> controller = open(task, 3000);
        LabelVerifyActivity activity = controller.get();

        // Label mode asks for the keyboard setup when the window gains focus.
        controller.windowFocusChanged(true);
        // In label mode, focus opens the keyboard-setup dialog, identified by its enable-keyboard
        // button; button_done closes it.
        Dialog keyboard = ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());
        assertNotNull(keyboard.findViewById(R.id.button_dialog_enablekeyboard));
        keyboard.findViewById(R.id.button_done).performClick();

        Button submit = activity.findViewById(R.id.button_submit);
        // Submit stays disabled until the whole audio has been heard.
        assertFalse(submit.isEnabled());
        ((Spinner) activity.findViewById(R.id.spinner_speed)).setSelection(3);
        assertEquals(2.0f, SpeedMediaPlayer.lastSpeed, 0f);

        // Pausing before the end warns and keeps submit disabled.
        activity.findViewById(R.id.btnPlay).performClick();
        // Plays one second of the three-second clip and then pauses, which must give the
        // Listen_complete_audio toast and leave submit disabled.
        idle(1000);
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(activity.getString(R.string.Listen_complete_audio), ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isEnabled());
        // Resuming and idling 3000 ms covers the remaining 2000 ms with room to spare, so
        // completion fires and enables submit.
        activity.findViewById(R.id.btnPlay).performClick();
        idle(3000);
        assertTrue(submit.isEnabled());

        submit.performClick();
        // Running posted work lets the quality dialog appear before it is read.
        idle(0);
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        Button send = quality.getButton(AlertDialog.BUTTON_POSITIVE);
        // Send stays disabled until an item is chosen; item 6 is clicked to enable it.
        assertFalse(send.isEnabled());
        ListView items = quality.getListView();
        items.performItemClick(items.getChildAt(6), 6, 6);
        assertTrue(send.isEnabled());
        send.performClick();
        idle(0);
        waitFor(activity::isFinishing);
        assertEquals("Task submitted", ShadowToast.getTextOfLatestToast());

        // A label submission raises text_conversion to "1", removes the task from the user's lists
        // and leaves the pass count at "0".
        assertFalse(stillAssigned(task, u -> u.getTextConversion().equals("1")));
        assertEquals("0", serverUser().getTextConversionPasses());
    }

    @Test
    public void labelTaskPassConfirmedWithYes() throws Exception {
        signIn();
        Task task = downloadedTask("01");
        LabelVerifyActivity activity = open(task, 2000).get();

        activity.findViewById(R.id.task_guide).performClick();
        // The guide opens the tutorial at position 1 for a label task, and at position 2 for a
        // verify task (see below).
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("tutorial_position", 0));

        activity.findViewById(R.id.button_pass).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the pass dialog counts a text-conversion pass instead of a conversion, and
        // removes the task.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Task passed", ShadowToast.getTextOfLatestToast());

        assertFalse(stillAssigned(task, u -> u.getTextConversionPasses().equals("1")));
        assertEquals("0", serverUser().getTextConversion());
    }

    @Test
    public void verifyModeShowsTextWithoutPassOrKeyboardAndUnloadableOrMissingAudioCloses() throws Exception {
        signIn();
        Task task = downloadedTask("04");
        assertTrue(taskFile(task, "").exists());
        ActivityController<LabelVerifyActivity> controller = open(task, 2000);
        LabelVerifyActivity activity = controller.get();
        // The latest dialog is noted before focus, so equality afterwards shows that verify mode
        // opened no keyboard dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        controller.windowFocusChanged(true);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Verify mode shows the task's original sentence and hides the pass button with INVISIBLE.
        assertEquals("We planted a tree near the river.", ((TextView) activity.findViewById(R.id.text_original)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_pass).getVisibility());
        activity.findViewById(R.id.task_guide).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("tutorial_position", 0));

        // With a load failure registered for the path, a fresh activity must finish at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(taskFile(task, "").getAbsolutePath()), new IOException("unsupported audio"));
        assertTrue(open(task, 2000).get().isFinishing());

        // assertTrue on delete ensures the file really existed, so the next open covers missing
        // audio, which finishes with the task_not_exist toast.
        assertTrue(taskFile(task, "").delete());
        LabelVerifyActivity missing = open(task, 2000).get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.task_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
