/*
 * Runs one speaking task: it shows the task's text, records the user reading it into an
 * app-private AAC file, plays the take back, and then passes the task or submits it with feedback.
 * A small state machine held in currentState (INIT, RECORDING, RECORDED, PLAYING) decides what
 * each button does, and stateChanged redraws the controls from it after each transition. While
 * recording, a runnable on the main looper samples the recorder's amplitude every 50 ms. It uses
 * the first 60 samples to set a background threshold behind a 3-2-1 countdown, and raises a
 * warning when speech stays below that threshold too long. Passing and submitting hand the task to
 * background jobs and close the screen.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.SubmitTaskJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.UploadAudioJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recorder and player are created on demand and released in onStop. startRecording builds a
 * recorder only when mRecorder is null, so the field also marks a take that is still being
 * stopped.
 */
public class SpeakTaskActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions in onCreate and matched in onRequestPermissionsResult. A result
     * with any other code leaves permissionToRecordAccepted as it was.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    private AlertDialog noiseAlertDialog;

    /**
     * A record tap moves INIT to RECORDING, and a second tap or onPause moves it to RECORDED. The
     * play button and the end of playback move between RECORDED and PLAYING, and the
     * poor-recording dialog sends the screen back to INIT.
     */
    private enum state {INIT, RECORDING, RECORDED, PLAYING}

    private ImageButton mRecordButton = null;
    private ImageButton mPlayButton = null;
    private Button mPassButton = null;
    private Button mSubmitButton = null;
    private Button buttonTaskGuide = null;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    /**
     * Static, so every instance of this activity shares it. Each onCreate overwrites it with the
     * current task's audio path.
     */
    private static String mFileName;

    private TextView labelText;
    private TextView stateText;
    private TextView warningText;
    private TextView noiseLevel;
    private LinearLayout lowerControls;
    private AlertDialog submitDialog;
    private AlertDialog passDialog;
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};

    private Task currentTask;
    private Thread thread;
    private Handler mHandler;


    private state currentState;
    /**
     * Counts recordings that stopRecording actually stopped. It is copied onto the task just
     * before the upload job is queued.
     */
    private int numEfforts = 0;

    /**
     * Created by countDownDialogShow. The noise monitor sets counter to "2" and "1" as calibration
     * progresses, then dismisses the dialog.
     */
    private Dialog countDownDialog = null;
    private TextView counter = null;
    /**
     * Set by the noise monitor after a long quiet run and cleared each time a recording starts.
     * stateChanged reads it to show the warning frame in RECORDED and PLAYING.
     */
    private boolean warning = false;
    private Dialog headphonesdialog = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                permissionToRecordAccepted = grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (!permissionToRecordAccepted)
            finish();
    }

    /**
     * The "speak" flag is stored as "true" before the dialog is shown, so it appears only once.
     * setupHeadphonesDialog reads and writes the same key, so whichever runs first uses it up.
     */
    private void instructionsDialog() {
        // To display the dialogue box once.
        if (DataRepository.getUserData("speak").equals("true")) {
            return;
        } else {
            Map<String, String> updateInfo = new HashMap<>();
            updateInfo.put("speak", "true");
            DataRepository.saveUserData(updateInfo);

            GeneralUtils.getDialog(this, getString(R.string.speak_task_info)).show();
        }

    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);

        setContentView(R.layout.activity_speak_task);

        mPassButton = findViewById(R.id.button_pass);
        mPlayButton = findViewById(R.id.button_play);
        mSubmitButton = findViewById(R.id.button_submit);
        buttonTaskGuide = findViewById(R.id.button_task_guide);
        mRecordButton = findViewById(R.id.button_record);

        noiseLevel = findViewById(R.id.noise_level);
        labelText = findViewById(R.id.text_audio);
        labelText.setMovementMethod(new ScrollingMovementMethod());
        stateText = findViewById(R.id.text_state);
        warningText = findViewById(R.id.warning_text);
        lowerControls = findViewById(R.id.lower_controls);
        currentTask = (Task) getIntent().getSerializableExtra("Task");

        mHandler = new Handler(Looper.getMainLooper());
        // The path is the app-private directory for the task type's audio folder plus the audio
        // id, so an id of 42 ends in "/42.aac". Every take of this task targets that same path.
        String audioDir = GeneralUtils.getAudioDir(currentTask.getTaskType());
        mFileName = getApplicationContext().getDir(audioDir, Context.MODE_PRIVATE).getAbsolutePath();
        mFileName += "/" + currentTask.getAudioId() + ".aac";
        currentState = state.INIT;

        if (null != currentTask) {
            labelText.setText(currentTask.getText());
        } else {
            errorEncountered();
        }


        // The pass and submit listeners call isShowing on the dialogs, so setupDialog runs before
        // any tap can reach them. stateChanged then draws the INIT controls.
        initListeners();
        setupDialog();
        stateChanged();
        setupHeadphonesDialog();
    }

    /**
     * A fresh non-cancelable dialog is built when none exists yet or the old one is still on
     * screen. Otherwise the existing dialog is shown again with its counter reset to "3".
     */
    private void countDownDialogShow() {
        if (countDownDialog == null || countDownDialog.isShowing()) {
            Log.d("Dialog", "Countdown");
            countDownDialog = new Dialog(this);
            countDownDialog.setContentView(R.layout.count_down_dialog);
            counter = countDownDialog.findViewById(R.id.counter);
            counter.setText("3");
            countDownDialog.setCancelable(false);
            countDownDialog.show();
        } else {
            if (counter != null) {
                counter.setText("3");
            }
            countDownDialog.show();
        }
    }

    /**
     * Returns at once if the warning dialog is visible. The dialog is built on each call but shown
     * only during a recording. In that case the record button is locked, recording and playback
     * stop, and the screen goes back to INIT until Ok unlocks the button.
     */
    private void showInstructions() {
        if (null != noiseAlertDialog && noiseAlertDialog.isShowing()) {
            return;
        }
        noiseAlertDialog = new AlertDialog.Builder(this)
                .setTitle("Poor Recording")
                .setCancelable(false)
                .setMessage("1) Keep your mouth close to the mic\n2) Speak louder")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRecordButton.setClickable(true);
                        currentState = state.INIT;
                        stateChanged();
                        if (null != noiseAlertDialog && noiseAlertDialog.isShowing())
                            noiseAlertDialog.dismiss();
                    }
                })
                .create();
        if (currentState.equals(state.RECORDING)) {
            mRecordButton.setClickable(false);
            stopRecording();
            stopPlaying();
            currentState = state.INIT;
            stateChanged();
            noiseAlertDialog.show();
        }
    }

    private void setupDialog() {
        // Both dialogs are built once per activity. checkedItems is captured by the submit
        // dialog's listeners and lives as long as the dialog, so ticks made before a cancel are
        // still there on the next showing.
        final List<String> feedbackItems = Arrays.asList(
                getString(R.string.IOAET),
                getString(R.string.MSGEIT),
                getString(R.string.TTL),
                getString(R.string.TMDWIT),
                getString(R.string.TIF)
        );
        final String[] feedbackSItems = feedbackItems.toArray(new String[feedbackItems.size()]);
        final boolean[] checkedItems = new boolean[feedbackItems.size()];
        for (int i = 0; i < feedbackItems.size(); i++) {
            checkedItems[i] = false;
        }

        passDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setCancelable(false)
                .setMessage(R.string.are_u_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing queues a SubmitTaskJob marked PASS_TASK on the application's job
                        // manager and closes the screen without waiting for the job.
                        SpeechtotextApplication.getInstance().getJobManager().addJobInBackground(new SubmitTaskJob(currentTask, Constants.PASS_TASK));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        submitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.comments_about_text)
                .setCancelable(false)
                .setMultiChoiceItems(feedbackSItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The Submit button stays enabled only while at least one item is ticked.
                        // Unticking the last ticked item disables it again.
                        checkedItems[which] = isChecked;
                        if (areAllFalse(checkedItems)) {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                })
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> selectedItems = new ArrayList<>();
                        String comments = "";
                        // Feedback codes come from Constants.TEXT_FEEDBACK at the same index as
                        // the shown items, so that array needs at least five entries. With items 0
                        // and 2 ticked, comments holds those two codes, each followed by a
                        // semicolon, including the last.
                        for (int index = 0; index < feedbackItems.size(); index++) {
                            if (checkedItems[index]) {
                                selectedItems.add(Constants.TEXT_FEEDBACK[index]);
                                comments = comments + Constants.TEXT_FEEDBACK[index] + ";";
                            }
                        }
                        // The effort count is stored on the task before the task is handed to the
                        // upload job.
                        currentTask.setNumEfforts(numEfforts);
                        File file = new File(mFileName);
                        // A missing file shows the error toast, but the code goes on to queue the
                        // upload job with the path and close the screen.
                        if (!file.exists()) {
                            errorEncountered();
                        }
                        SpeechtotextApplication.getInstance().getJobManager().addJobInBackground(new UploadAudioJob(currentTask, Constants.SUBMIT_TASK, mFileName, comments));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // AlertDialog buttons exist only once the dialog is shown. The initial disabling of
        // Submit, when nothing is ticked, therefore happens in onShow and not at build time.
        submitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (areAllFalse(checkedItems)) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
    }

    /**
     * An empty array also gives true, since no element is true.
     */
    public boolean areAllFalse(boolean[] array) {
        for (boolean a : array) if (a) return false;
        return true;
    }

    private void errorEncountered() {
        Toast.makeText(this, R.string.some_error_occured, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        stateChanged();
    }

    @Override
    public void onPause() {
        // Leaving the screen mid-take ends the recording and marks it RECORDED. The recorder
        // itself stops one second later inside stopRecording.
        if (currentState.equals(state.RECORDING)) {
            stopRecording();
            currentState = state.RECORDED;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Releases any recorder or player still held and nulls both fields, so the next start
        // builds new ones. A delayed stop still pending afterwards finds mRecorder null and counts
        // no effort.
        super.onStop();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void initListeners() {
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The state is set to RECORDING before startRecording, because the posted monitor
                // checks it on its first run. A tap while the last take is still being stopped
                // (mRecorder still set) is ignored, as no new recorder could start.
                if (!currentState.equals(state.RECORDING)) {
                    if (mRecorder != null)
                        return;
                    currentState = state.RECORDING;
                    stateChanged();

                    startRecording();
                } else {
                    stopRecording();
                    currentState = state.RECORDED;
                    stateChanged();
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only RECORDED and PLAYING react: a tap during playback stops it and returns to
                // RECORDED. In other states the tap just redraws, and the play button is hidden
                // there anyway.
                if (currentState.equals(state.RECORDED)) {
                    currentState = state.PLAYING;
                    startPlaying();
                } else if (currentState.equals(state.PLAYING)) {
                    stopPlaying();
                    currentState = state.RECORDED;
                }
                stateChanged();
            }
        });
        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avoids calling show on a dialog that is already on screen.
                if (!passDialog.isShowing()) {
                    passDialog.show();
                }
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!submitDialog.isShowing()) {
                    submitDialog.show();
                }
            }
        });
        buttonTaskGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SpeakTaskActivity.this, TutorialActivity.class);
                // The tutorial is opened with 1 under the key "tutorial_position".
                i.putExtra("tutorial_position", 1);
                startActivity(i);
            }
        });
    }

    /**
     * Redraws every control from currentState alone, so it can follow any transition. Submit is
     * disabled (not clickable, half transparent) in INIT and RECORDING and enabled in RECORDED and
     * PLAYING. The play button is hidden until a take exists, and the record icon turns into a red
     * pause icon only while recording.
     */
    private void stateChanged() {
        switch (currentState) {
            case INIT:
                stateText.setText(R.string.tap_to_record);
                stateText.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
                warningText.setVisibility(View.GONE);

                mPlayButton.setVisibility(View.GONE);
                mSubmitButton.setClickable(false);
                mSubmitButton.setAlpha(0.5f);
                mRecordButton.setImageResource(R.mipmap.ic_mic_black_48dp);
                mRecordButton.setColorFilter(Color.argb(255, 102, 102, 102));
                lowerControls.setBackground(null);
                break;
            case RECORDING:
                stateText.setText(R.string.Tap_again_to_stop_recording);
                stateText.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
                warningText.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.GONE);
                mSubmitButton.setClickable(false);
                mSubmitButton.setAlpha(0.5f);
                mRecordButton.setImageResource(R.mipmap.ic_pause_black_48dp);
                mRecordButton.setColorFilter(Color.argb(255, 255, 0, 0));
                lowerControls.setBackground(null);

                break;
            case RECORDED:
                stateText.setText(R.string.tap_to_record_again);
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setImageResource(R.mipmap.ic_play_arrow_black_48dp);
                mSubmitButton.setClickable(true);
                mSubmitButton.setAlpha(1.0f);
                mRecordButton.setImageResource(R.mipmap.ic_mic_black_48dp);
                mRecordButton.setColorFilter(Color.argb(255, 102, 102, 102));
                mPlayButton.setColorFilter(Color.rgb(102, 102, 102));
                // The warning frame and its padding appear only when the noise monitor flagged the
                // last take as too quiet.
                if (warning) {
                    warningText.setVisibility(View.VISIBLE);
                    lowerControls.setBackgroundResource(android.R.drawable.alert_light_frame);
                    lowerControls.setPadding(getPixel(18), getPixel(16), getPixel(18), getPixel(24));
                } else {
                    warningText.setVisibility(View.GONE);
                    lowerControls.setBackground(null);
                }
                break;
            case PLAYING:
                stateText.setText(R.string.playing_);
                stateText.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setImageResource(R.mipmap.ic_pause_black_48dp);
                mSubmitButton.setClickable(true);
                mSubmitButton.setAlpha(1.0f);
                mRecordButton.setImageResource(R.mipmap.ic_mic_black_48dp);
                mRecordButton.setColorFilter(Color.argb(255, 102, 102, 102));
                if (warning) {
                    warningText.setVisibility(View.VISIBLE);
                    lowerControls.setBackgroundResource(android.R.drawable.alert_light_frame);
                    lowerControls.setPadding(getPixel(18), getPixel(16), getPixel(18), getPixel(24));
                } else {
                    warningText.setVisibility(View.GONE);
                    lowerControls.setBackground(null);
                }
                break;
        }
    }

    /**
     * Converts density-independent units to pixels, rounding to nearest. With density 2.625, 18
     * becomes 18 × 2.625 + 0.5 = 47.75, which is cut to 47.
     */
    private int getPixel(int value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }


    /**
     * Reuses mPlayer if one is held, otherwise creates one. An IOException from setDataSource or
     * prepare is only logged.
     */
    private void startPlaying() {
        if (mPlayer == null)
            mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            // At the end of playback the player is released and the screen goes back to RECORDED,
            // so the next play tap builds a new player.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                    currentState = state.RECORDED;
                    stateChanged();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            // After start, playback moves to 2500 ms, or to the end when the clip is shorter: an
            // 1800 ms clip seeks to 1800.
            mPlayer.seekTo(Math.min(2500, mPlayer.getDuration()));
        } catch (IOException e) {
            Log.e("Audio Recorder", "Prepare Failed");
        }
    }

    /**
     * Works when no player is held, and always nulls the field so startPlaying creates a new
     * player.
     */
    private void stopPlaying() {
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
    }

    public void startRecording() {
        // Any playback is released first, so playing and recording never overlap. When mRecorder
        // is still set, the method does nothing else, and no monitor is posted.
        stopPlaying();
        if (mRecorder == null) {

            mRecorder = new MediaRecorder();
            // MediaRecorder needs the source and output format set before the encoder, and prepare
            // before start; the calls follow that order.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                mRecorder.prepare();
                mRecorder.start();
                // The countdown appears only once recording has actually started, and each new
                // take begins with the warning cleared.
                countDownDialogShow();
                warning = false;
            } catch (IOException e) {
                // If prepare fails, the UI goes back to INIT and the recorder is released, so the
                // next tap builds a new one. The monitor below is still posted, but it exits at
                // once because the state is no longer RECORDING.
                currentState = state.INIT;
                stateChanged();
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }
            // Runs on the main looper and reposts itself every 50 ms. It ends once the state
            // leaves RECORDING, the recorder is gone, or a warning has been raised.
            mHandler.post(new Runnable() {
                // mGain is a fixed scale applied before the decibel conversion. mAlpha weights the
                // previous smoothed value, so each new sample contributes 10%.
                double mGain = 2500 / (Math.pow(10.0, 4.5));
                double mAlpha = 0.9;
                double mRmsSmoothed = 0;
                double rmsDb;
                int num_epochs = 0;
                int wait_epochs = 0;
                double thresholdDb = 0;
                boolean isCaliberated = false;
                // wait_threshold counts samples: more than 40 quiet samples in a row, about 2 s at
                // 50 ms each, raise the warning. minSpeakDb is how far speech must rise above the
                // calibrated background.
                double wait_threshold = 40;
                int minSpeakDb = 13;

                @Override
                public void run() {
                    if (!warning && mRecorder != null && currentState.equals(state.RECORDING)) {
                        // RMS value smoothing
                        double mRms = mRecorder.getMaxAmplitude();
                        // Exponential smoothing: from 0, an amplitude of 1000 gives 0.9 × 0 + 0.1
                        // × 1000 = 100, and a second 1000 gives 190. A smoothed value of 0 makes
                        // log10 return negative infinity, which counts as below any threshold.
                        mRmsSmoothed = (mRmsSmoothed * mAlpha) + (1 - mAlpha) * mRms;
                        rmsDb = 20.0 * Math.log10(mGain * mRmsSmoothed);

                        // A sample at or above the threshold resets the quiet count, so only an
                        // unbroken quiet run raises the warning.
                        if (isCaliberated && rmsDb < thresholdDb) {
                            wait_epochs += 1;
                        } else
                            wait_epochs = 0;
                        if (isCaliberated && wait_epochs > wait_threshold) {
                            warning = true;
                        }

                        // The first 60 samples calibrate the background level while the countdown runs.
                        if (!isCaliberated) {
                            num_epochs++;
                            // The counter shows "2" from sample 20 and "1" from sample 40, about 1
                            // s and 2 s in. At sample 60 the threshold is fixed at the current
                            // level plus 13 dB, so a background of 30 dB gives 43 dB.
                            if (num_epochs >= 60) {
                                isCaliberated = true;
                                thresholdDb = minSpeakDb + rmsDb;
                                if (null != countDownDialog && countDownDialog.isShowing()) {
                                    countDownDialog.dismiss();
                                }
                            } else if (num_epochs >= 40) {
                                counter.setText("1");
                            } else if (num_epochs >= 20) {
                                counter.setText("2");
                            }

                        }
                        // Reposts only while still RECORDING, so a stop tap ends the loop after
                        // the current run.
                        if (currentState.equals(state.RECORDING)) {
                            mHandler.postDelayed(this, 50);
                        }
                    }
                }
            });

        }
    }


    public void stopRecording() {
        // The recorder keeps running for 1 s after the tap before stop and release. During that
        // second mRecorder is still set, so the record button ignores a tap. numEfforts counts only
        // stops that find a recorder.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onStop or an earlier delayed stop may already have released the recorder; then
                // only the field is cleared.
                if (mRecorder != null) {
                    numEfforts += 1;
                    mRecorder.stop();
                    mRecorder.release();
                }
                mRecorder = null;
            }
        }, 1000);
    }


    // Dialog asking the user to use headphones.
    private void setupHeadphonesDialog() {
        // To display the dialogue box once.
        if (DataRepository.getUserData("speak").equals("true")) {

            return;

        } else {

            // The flag is saved before the dialog is shown, so the headphones prompt appears only
            // on the first speaking task. The "speak" key is shared with instructionsDialog.
            Map<String, String> updateInfo = new HashMap<>();
            updateInfo.put("speak", "true");
            DataRepository.saveUserData(updateInfo);


            if (headphonesdialog != null) return;
        }

        // Uses a full-width theme and is non-cancelable, so only the Done button closes it. After
        // show, the window is resized to wrap its content.
        headphonesdialog = new Dialog(this, R.style.theme_full_width);
        headphonesdialog.setContentView(R.layout.dialog_use_headphones);
        headphonesdialog.setCancelable(false);

        Button done = headphonesdialog.findViewById(R.id.button_done);

        headphonesdialog.show();
        headphonesdialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headphonesdialog.dismiss();

            }
        });

        // The window attributes are changed after show: dimAmount 0.8 sets how dark the screen
        // behind becomes, and FLAG_DIM_BEHIND turns that dimming on.
        WindowManager.LayoutParams lp = headphonesdialog.getWindow().getAttributes();

        lp.dimAmount = 0.8f;
        headphonesdialog.getWindow().setAttributes(lp);
        headphonesdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
}
