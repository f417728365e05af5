/*
 * Tests the read-aloud recording screen with a downloaded task of type "03", using the helpers
 * from LabelVerifyActivityTest. RECORD_AUDIO is granted through the shadow application before
 * opening, and a headphones dialog must be dismissed before recording. The tests follow the state
 * label through recording, stopping and playback, submit with feedback and check the uploaded
 * bytes on the server. They also cover a prepare that fails through the BusyMicrophone shadow, a
 * denied permission, and passing a task.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import static in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.LabelVerifyActivityTest.downloadedTask;
import static in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.LabelVerifyActivityTest.serverUser;
import static in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.LabelVerifyActivityTest.stillAssigned;
import static in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.LabelVerifyActivityTest.taskFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import stubserver.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class SpeakTaskActivityTest extends AppHarness {

    private static SpeakTaskActivity open(Task task) {
        Intent intent = new Intent(SpeechtotextApplication.getInstance(), SpeakTaskActivity.class).putExtra("Task", task);
        // setup brings the activity to resumed, so its first dialog is already showing when this
        // returns.
        return Robolectric.buildActivity(SpeakTaskActivity.class, intent).setup().get();
    }

    private static void click(View view, long thenIdleMs) {
        view.performClick();
        // Advancing the main looper after the click lets delayed work such as recording timers and
        // playback completion run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenIdleMs));
    }

    private static String state(SpeakTaskActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_state)).getText().toString();
    }

    @Test
    public void recordPlayBackAndSubmitUploadsRecording() throws Exception {
        String username = signIn();
        Task task = downloadedTask("03");
        // The grant must come before opening, or the activity takes the permission-denied path
        // tested below.
        shadowOf(SpeechtotextApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeakTaskActivity activity = open(task);

        Dialog headphones = ShadowDialog.getLatestDialog();
        assertTrue(headphones.isShowing());
        assertNotNull(headphones.findViewById(R.id.button_done));
        click(headphones.findViewById(R.id.button_done), 0);
        assertEquals("Please read this sentence aloud.", ((TextView) activity.findViewById(R.id.text_audio)).getText().toString());
        Button submit = activity.findViewById(R.id.button_submit);
        // Submit is not clickable until a recording has been made.
        assertFalse(submit.isClickable());

        View record = activity.findViewById(R.id.button_record);
        // The first tap starts recording and 500 ms pass; the second stops it, and after 1000 ms
        // the label offers recording again and submit becomes clickable.
        click(record, 500);
        assertEquals(activity.getString(R.string.Tap_again_to_stop_recording), state(activity));
        click(record, 1000);
        assertEquals(activity.getString(R.string.tap_to_record_again), state(activity));
        assertTrue(submit.isClickable());

        // Robolectric's recorder writes nothing: put a recording where the activity records to.
        File recording = taskFile(task, ".aac");
        // The bytes include the task id, so the comparison with the server's stored recording
        // shows that this file was uploaded.
        byte[] bytes = ("recording of " + task.getTaskId()).getBytes(StandardCharsets.UTF_8);
        Files.write(recording.toPath(), bytes);
        // The shadow player needs media info for the recording's path before playback; the label
        // shows playing_ 500 ms after the tap and is back to tap_to_record_again 1500 ms later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        click(activity.findViewById(R.id.button_play), 500);
        assertEquals(activity.getString(R.string.playing_), state(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(activity.getString(R.string.tap_to_record_again), state(activity));

        click(submit, 0);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        Button send = feedback.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(send.isEnabled());
        ListView items = feedback.getListView();
        // Choosing feedback item 4 enables send, and sending finishes the activity with no further
        // idling.
        items.performItemClick(items.getChildAt(4), 4, 4);
        assertTrue(send.isEnabled());
        click(send, 0);
        assertTrue(activity.isFinishing());

        // A recorded submission raises audio_conversion to "1" and removes the task, and the
        // server holds exactly the bytes written above.
        assertFalse(stillAssigned(task, u -> u.getAudioConversion().equals("1")));
        assertArrayEquals(bytes, SpeechServer.recording(task.getTaskId(), username));
    }

    /** Recording in Robolectric's MediaRecorder, with prepare failing as when the microphone is busy. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Counts prepare calls so a test can show that each tap tries again after a failure.
         */
        static int prepares;

        @Implementation
        protected void prepare() {
            // Counted before throwing, so failed attempts are included.
            prepares++;
            BusyMicrophone.<RuntimeException>fail(new IOException("microphone busy"));
        }

        /** MediaRecorder.prepare throws IOException, which the shadow's signature does not declare. */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void fail(Exception e) throws E {
            // The cast is unchecked and erased, so the IOException itself propagates even though E
            // is inferred as RuntimeException.
            throw (E) e;
        }
    }

    /**
     * Shared setup for the recording tests: signs in, grants the microphone, opens a type "03"
     * task and dismisses the headphones dialog.
     */
    private static SpeakTaskActivity openToRecord() {
        signIn();
        shadowOf(SpeechtotextApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeakTaskActivity activity = open(downloadedTask("03"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_done), 0);
        return activity;
    }

    @Test
    public void recordTapWhileTheLastTakeStopsIsIgnored() {
        SpeakTaskActivity activity = openToRecord();
        View record = activity.findViewById(R.id.button_record);
        // Starts a take and stops it after 500 ms; the third, immediate tap comes while that take
        // is stopping and must leave the label unchanged. After 1000 ms, a tap starts recording
        // again.
        click(record, 500);
        click(record, 0);
        click(record, 0);
        assertEquals(activity.getString(R.string.tap_to_record_again), state(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(record, 0);
        assertEquals(activity.getString(R.string.Tap_again_to_stop_recording), state(activity));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void failedPrepareLetsTheNextTapTryAgain() {
        SpeakTaskActivity activity = openToRecord();
        // The counter is static, so it is reset just before the taps to count only these two.
        BusyMicrophone.prepares = 0;
        click(activity.findViewById(R.id.button_record), 0);
        click(activity.findViewById(R.id.button_record), 0);
        // Two taps give two prepares, so a failed prepare leaves recording ready for another try.
        assertEquals(2, BusyMicrophone.prepares);
    }

    @Test
    public void deniedPermissionClosesHeadphonesOnceAndPassIsConfirmed() throws Exception {
        signIn();
        Task task = downloadedTask("03");
        SpeakTaskActivity denied = open(task);
        Dialog headphones = ShadowDialog.getLatestDialog();
        assertNotNull(headphones.findViewById(R.id.button_done));
        // Answers the last permission request with a denial, which must close the activity.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        shadowOf(SpeechtotextApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeakTaskActivity activity = open(task);
        // After the grant, the latest dialog is still the first headphones dialog, so the second
        // open showed no new one.
        assertSame(headphones, ShadowDialog.getLatestDialog());

        // Pass asks for confirmation; confirming finishes the activity, counts an audio-conversion
        // pass, leaves audio_conversion at "0" and removes the task.
        click(activity.findViewById(R.id.button_pass), 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE), 0);
        assertTrue(activity.isFinishing());

        assertFalse(stillAssigned(task, u -> u.getAudioConversionPasses().equals("1")));
        assertEquals("0", serverUser().getAudioConversion());
    }
}
