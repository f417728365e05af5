/*
 * Runs one audio labelling or verification task. The Task arrives as a serializable intent extra,
 * and its audio file is loaded from a private app directory into a MediaPlayer. The user listens,
 * changes speed and seeks, then either passes or submits with audio-quality feedback. onCreate
 * must find the views and create the player in initView before setUpMediaPlayer loads the file,
 * and only then attach listeners. A play count, seeded from the task's effort count, controls the
 * seek bar and the Submit button, and results go to LabelVerifyPresenter. A SendingConversion
 * event on the EventBus closes the screen with its message, and in label mode the window re-checks
 * keyboard setup each time it regains focus.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.SendingConversion;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.LabelVerifyPresenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.LabelVerifyView;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.GeneralUtils;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.KeyboardManager;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.MediaUtils;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.TextViewUndoRedo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the listener for its own clicks, seek bar, playback
 * completion and speed spinner, so each of those callbacks arrives here.
 */
public class LabelVerifyActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener,
        LabelVerifyView, AdapterView.OnItemSelectedListener {

    private ImageButton buttonPlay;
    private ImageButton buttonRepeat;

    private ImageButton redo;
    private ImageButton undo;
    private Button buttonPass;
    private Button buttonSubmit;
    private Button buttonTaskGuide;

    private Spinner spinner;
    /**
     * Created on the main thread when the activity is constructed, so the progress runnable posted
     * to it always runs on the UI thread.
     */
    private Handler mHandler = new Handler();


    private SeekBar seekBar;
    private TextView mediaTitle;
    private TextView mediaCurrentDuration;
    private TextView mediaTotalDurationLabel;
    private TextView beforeEditText;
    private TextView originalText;
    private EditText editText;
    private LabelVerifyPresenter presenter;
    private TextViewUndoRedo textHistory;

    /**
     * Keyboard setup dialog, rebuilt on each focus check; null until the first check in label
     * mode.
     */
    private Dialog setupKeyboard;
    /**
     * True only in label mode; it decides whether gaining window focus triggers the keyboard
     * check.
     */
    private boolean isEditRequested;
    /**
     * One builder serves both the Pass and the Submit dialogs, so each click must reset whatever
     * the other dialog set on it.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alert;


    private MediaPlayer mediaPlayer;
    private Task currentTask = null;
    /**
     * Holds the unknown-task constant until initView replaces it with the audio directory for the
     * task type.
     */
    private String dir = Constants.TASK_UNKNOWN;
    /**
     * Counts complete playbacks. It starts at the task's stored effort count, and while it is zero
     * or below, the seek bar stays hidden and Submit stays disabled.
     */
    private int numTimesPlayed = 0;
    /**
     * Set when the keyboard dialog is cancelled, so that the focus change during finish does not
     * reopen the dialog.
     */
    private boolean closeWindow = false;
    private boolean verifyCase;
    private CheckedTextView viewCheckboxOk;
    private CheckedTextView viewCheckBoxRobotic;
    private CheckedTextView viewCheckBoxNoisy;
    private CheckedTextView viewCheckBoxAudible;
    private CheckedTextView viewCheckBoxIncompleteAudio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_verify_task);
        presenter = new LabelVerifyPresenter();
        presenter.setView(this);
        presenter.start();

        currentTask = (Task) getIntent().getSerializableExtra("Task");
        // Both verify task types share the verify layout; any other type is treated as labelling.
        verifyCase = currentTask.getTaskType().equals(Constants.TASK_LABEL_VERIFY) || currentTask.getTaskType().equals(Constants.TASK_SPEAK_VERIFY);
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.choose_audio_quality));
        // Order matters: initView reads currentTask and verifyCase and creates the MediaPlayer,
        // and setUpMediaPlayer then uses that player and the dir chosen in initView.
        initView();
        setUpMediaPlayer();
        initListeners();
        instructionsDialog();

        // Registered last and unregistered in onDestroy; the presenter's SendingConversion result
        // is delivered to onEvent.
        EventBus.getDefault().register(this);
    }


    /**
     * Returns true when no entry is set, including for an empty array; the Submit dialog uses it
     * to decide whether its positive button is enabled.
     */
    public boolean areAllFalse(boolean[] array) {
        for (boolean b : array) if (b) return false;
        return true;
    }

    /**
     * Shows the task instructions only once per mode. A "true" value stored under "verify" or
     * "label" suppresses later showings, and the flag is saved before the dialog appears.
     */
    private void instructionsDialog() {
        String flag;
        if (verifyCase)
            flag = "verify";
        else
            flag = "label";
        if (DataRepository.getUserData(flag).equals("true"))
            return;
        Map<String, String> userData = new HashMap<>();
        userData.put(flag, "true");
        DataRepository.saveUserData(userData);
        Dialog dialog = GeneralUtils.getDialog(this,
                verifyCase ? getString(R.string.verify_task_info) : getString(R.string.label_task_info));
        dialog.show();
    }


    /**
     * Builds a dialog that shows only the keyboard setup steps still needed, and returns early
     * when the keyboard is already selected.
     */
    private void setupKeyBoardDialog() {
        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        PackageManager manager = getPackageManager();
        KeyboardManager.KeyboardState hindiState = KeyboardManager.getState(imeManager, manager);
        if (KeyboardManager.KeyboardState.SELECTED.equals(hindiState)) return;
        int count_step = 0;
        setupKeyboard = new Dialog(this);
        setupKeyboard.setContentView(R.layout.dialog_setup_keyboard);

        ImageButton downloadKeyboard = setupKeyboard.findViewById(R.id.button_download);
        downloadKeyboard.setVisibility(View.GONE);

        Button enableKeyboard = setupKeyboard.findViewById(R.id.button_dialog_enablekeyboard);
        enableKeyboard.setVisibility(View.GONE);
        Button selectKeyboard = setupKeyboard.findViewById(R.id.button_dialog_selectkeyboard);
        selectKeyboard.setVisibility(View.GONE);
        Button done = setupKeyboard.findViewById(R.id.button_done);

        // Cases fall through on purpose: each state shows all remaining setup steps
        switch (hindiState) {
            case UNAVAILABLE:
                TextView stepZero = setupKeyboard.findViewById(R.id.text_stepone);
                stepZero.setText("Step " + ++count_step + ":");
                stepZero.setVisibility(View.VISIBLE);
                downloadKeyboard.setVisibility(View.VISIBLE);
            case DOWNLOADED:
                TextView stepOne = setupKeyboard.findViewById(R.id.text_steptwo);
                stepOne.setText("Step " + ++count_step + ":");
                stepOne.setVisibility(View.VISIBLE);
                enableKeyboard.setVisibility(View.VISIBLE);
            case ENABLED:
                TextView stepTwo = setupKeyboard.findViewById(R.id.text_stepthree);
                stepTwo.setText("Step " + ++count_step + ":");
                stepTwo.setVisibility(View.VISIBLE);
                selectKeyboard.setVisibility(View.VISIBLE);
            case SELECTED:
                break;
        }
        // These two buttons go through the activity's onClick, which opens the input method
        // settings or the picker; when the user returns, focus regains and the dialog is rebuilt.
        enableKeyboard.setOnClickListener(this);
        selectKeyboard.setOnClickListener(this);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupKeyboard.dismiss();
            }
        });
        downloadKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + Constants.INDIC_PLAY_STORE));
                startActivity(intent);
            }
        });
        // The user cannot tap outside to get past setup; cancelling, for example with Back, leaves
        // the task screen instead.
        setupKeyboard.setCanceledOnTouchOutside(false);
        setupKeyboard.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Set before finish so that onWindowFocusChanged does not call checkKeyboard again
                // while the activity closes.
                closeWindow = true;
                if (setupKeyboard != null) {
                    if (setupKeyboard.isShowing())
                        setupKeyboard.dismiss();
                    finish();
                }
            }
        });

        if (!setupKeyboard.isShowing()) {
            setupKeyboard.show();
        }
    }

    private void initView() {

        buttonPlay = findViewById(R.id.btnPlay);
        buttonRepeat = findViewById(R.id.btnRepeat);
        seekBar = findViewById(R.id.seekBar);
        mediaTitle = findViewById(R.id.track_title);
        mediaCurrentDuration = findViewById(R.id.start_text);
        mediaTotalDurationLabel = findViewById(R.id.end_text);

        // The player is created here rather than in setUpMediaPlayer, so the completion listener
        // is attached before any data source is set.
        mediaPlayer = new MediaPlayer();
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnCompletionListener(this);

        spinner = findViewById(R.id.spinner_speed);

        buttonTaskGuide = findViewById(R.id.task_guide);

        // Labelling needs text entry and therefore the keyboard check; verification does not.
        if (!verifyCase)
            isEditRequested = true;
        else
            isEditRequested = false;
        buttonPass = findViewById(R.id.button_pass);
        buttonSubmit = findViewById(R.id.button_submit);
        if (currentTask != null) {
            dir = GeneralUtils.getAudioDir(currentTask.getTaskType());
            numTimesPlayed = currentTask.getNumEfforts();
        }
        // A task with no completed plays must be listened to in full before seeking or submitting;
        // onCompletion reverses both restrictions.
        if (numTimesPlayed <= 0) {
            seekBar.setVisibility(View.INVISIBLE);
            buttonSubmit.setEnabled(false);
        }
        originalText = findViewById(R.id.text_original);
        originalText.setVisibility(View.GONE);
        TextView text = findViewById(R.id.text_original_title);
        text.setVisibility(View.GONE);

        // In verify mode, the text under review is shown, read-only and scrollable, and Pass is
        // hidden, so only Submit is available.
        if (verifyCase && currentTask != null) {
            text.setVisibility(View.VISIBLE);
            originalText.setVisibility(View.VISIBLE);
            originalText.setMovementMethod(new ScrollingMovementMethod());
            originalText.setText(currentTask.getOriginalText());
            originalText.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
            buttonPass.setVisibility(View.INVISIBLE);
        }
        viewCheckBoxAudible = findViewById(R.id.view_checked_audible);
        viewCheckBoxRobotic = findViewById(R.id.view_checked_robotic);
        viewCheckBoxNoisy = findViewById(R.id.view_checked_noisy);
        viewCheckBoxIncompleteAudio = findViewById(R.id.view_checked_incomplete_audio);
        viewCheckboxOk = findViewById(R.id.view_checked_ok);


    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including the return from the settings screen or the input
        // picker, so the setup dialog reflects the keyboard's new state.
        if (isEditRequested && hasFocus && !closeWindow)
            checkKeyboard();

    }

    private void initListeners() {
        buttonPlay.setOnClickListener(this);
        buttonRepeat.setOnClickListener(this);

        // Index 1 is set without animation before the listener is attached; onItemSelected below
        // also falls back to this index on older platforms.
        spinner.setSelection(1, false);
        spinner.setOnItemSelectedListener(this);
        buttonTaskGuide.setOnClickListener(this);

        buttonPass.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);

        viewCheckboxOk.setOnClickListener(this);
        viewCheckBoxRobotic.setOnClickListener(this);
        viewCheckBoxNoisy.setOnClickListener(this);
        viewCheckBoxAudible.setOnClickListener(this);
        viewCheckBoxIncompleteAudio.setOnClickListener(this);

    }


    /**
     * Handles the buttons of the activity and of the keyboard dialog. The audio-quality views are
     * registered here too, but their ids have no case, so their clicks do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_dialog_enablekeyboard:
                // Hides the soft keyboard before leaving for settings, so it does not pop up when
                // the user returns.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Intent setIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivityForResult(setIntent, 0);
                Toast.makeText(getApplicationContext(),
                        "Enable google indic keyboard and press back", Toast.LENGTH_SHORT).show();

                break;

            case R.id.button_dialog_selectkeyboard:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showInputMethodPicker();
                Toast.makeText(getApplicationContext(),
                        "Select Google Indic Keyboard", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btnPlay:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Pausing before the first complete play reminds the user that Submit
                        // stays locked until the audio has been heard to the end.
                        if (numTimesPlayed <= 0) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.Listen_complete_audio), Toast.LENGTH_SHORT).show();
                        }
                        buttonPlay.setImageResource(R.mipmap.ic_play_arrow_black_48dp);
                    } else {
                        mediaPlayer.start();
                        buttonPlay.setImageResource(R.mipmap.ic_pause_black_48dp);
                    }
                }
                break;

            case R.id.btnRepeat:
                if (this.mediaPlayer != null) {
                    // Rewinds and resumes. If audio was already playing, it keeps playing from the
                    // start and the icon already shows pause.
                    this.mediaPlayer.seekTo(0);
                    if (!this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                        buttonPlay.setImageResource(R.mipmap.ic_pause_black_48dp);
                    }
                }
                break;

            case R.id.button_pass:
                // The builder is shared with the submit dialog, so the positive button is
                // reassigned and the submit dialog's quality list and Cancel button are cleared
                // each time before create.
                builder.setMultiChoiceItems((CharSequence[]) null, null, null).setNegativeButton(null, null);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing sends the task without the effort count or quality fields that
                        // Submit sets.
                        presenter.onPass(currentTask);
                    }
                });
                alert = builder.create();
                alert.show();
                break;

            case R.id.button_submit:
                List<String> audio_quality = Arrays.asList(getString(R.string.VIROA), getString(R.string.BIN),
                        getString(R.string.IA), getString(R.string.INA),
                        getString(R.string.TAADNM), getString(R.string.SVIU),
                        getString(R.string.AIF));
                final String[] listItems = audio_quality.toArray(new String[audio_quality.size()]);
                // Fresh state for each dialog, so choices from an earlier opening never carry
                // over; the loop only restates Java's default of false.
                final boolean[] checkedItems = new boolean[audio_quality.size()];
                for (int i = 0; i < audio_quality.size(); i++) checkedItems[i] = false;
                builder.setMultiChoiceItems(listItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        // Keeps the positive button enabled only while at least one quality item
                        // is checked. For example, checking item 2 enables it, and unchecking item
                        // 2 again disables it.
                        checkedItems[i] = b;
                        if (areAllFalse(checkedItems)) {
                            ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setEnabled(false);
                        } else {
                            ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setEnabled(true);
                        }
                    }
                });

                builder.setNegativeButton(getApplicationContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.setPositiveButton(getApplicationContext().getString(R.string.Submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<String> quality = new ArrayList<>();
                        String subAQ = "";
                        // Checked positions index Constants.AUDIO_FEEDBACK in the same order as
                        // the seven labels above. Checking items 0 and 3 gives AUDIO_FEEDBACK[0] +
                        // ";" + AUDIO_FEEDBACK[3] + ";", with a trailing separator.
                        for (int j = 0; j < audio_quality.size(); j++) {
                            if (checkedItems[j]) {
                                quality.add(Constants.AUDIO_FEEDBACK[j]);
                                subAQ = subAQ + Constants.AUDIO_FEEDBACK[j] + ";";
                            }
                        }
                        dialogInterface.dismiss();
                        // The play count is stored on the task before handing it over, so the
                        // presenter receives the effort made on this screen.
                        currentTask.setNumEfforts(numTimesPlayed);
                        currentTask.setAudioQuality(subAQ);
                        presenter.onSubmit(currentTask);
                    }
                });
                alert = builder.create();
                // The enable check inside the click listener runs only after a click, so this
                // listener disables the button when the dialog first appears with nothing checked.
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        if (areAllFalse(checkedItems)) {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setEnabled(false);
                        }
                    }
                });
                alert.show();
                break;

            case R.id.task_guide:
                Intent intent = new Intent(this, TutorialActivity.class);
                // The tutorial opens at position 2 for verification and at position 1 for
                // labelling.
                intent.putExtra("tutorial_position", verifyCase ? 2 : 1);
                startActivity(intent);
                break;
        }
    }

    private void fadeUndoRedo() {
        if (textHistory.getCanRedo()) {
            redo.setEnabled(true);
            redo.setImageAlpha(255);
            redo.getBackground().setAlpha(255);
        } else {
            redo.setEnabled(false);
            redo.setImageAlpha(20);
            redo.getBackground().setAlpha(20);
        }

        if (textHistory.getCanUndo()) {
            undo.setEnabled(true);
            undo.getBackground().setAlpha(255);
            undo.setImageAlpha(255);
        } else {
            undo.setEnabled(false);
            undo.getBackground().setAlpha(20);
            undo.setImageAlpha(20);
        }
    }

    private boolean validate(String text) {
        if (InputValidator.isNullorEmpty(text)) {
            showMessage(getApplicationContext().getString(R.string.Field_not_empty));
            return false;
        }
        return true;
    }

    /**
     * Called by the presenter as well as by this activity.
     */
    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loading state is only logged; nothing on screen changes.
     */
    @Override
    public void showLoading() {
        Log.d("PLAYER", "LOADING");
    }

    @Override
    public void hideLoading() {
        Log.d("PLAYER", "HIDE LOADING");
    }


    @Override
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Saves progress through the presenter whenever the screen leaves the foreground, so the play
     * count survives leaving and returning to the task. Playback is paused, not stopped, so
     * resuming continues from the same position.
     */
    @Override
    public void onPause() {
        super.onPause();
        currentTask.setNumEfforts(numTimesPlayed);
        presenter.onSaveTaskState(currentTask);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
    }

    /**
     * Closes the screen with a left-enter, right-exit transition; it is used for results, missing
     * audio and load errors.
     */
    @Override
    public void switchBack() {
        finish();
        overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
    }

    /**
     * Delivered on the main thread because it touches views; it shows the presenter's outcome and
     * then closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SendingConversion event) {
        hideLoading();
        showMessage(event.getMessage());
        switchBack();
    }


    /**
     * Dismisses any earlier dialog first, so repeated focus changes never stack setup dialogs.
     */
    private void checkKeyboard() {
        if (null != setupKeyboard)
            setupKeyboard.dismiss();
        setupKeyBoardDialog();
    }


    /* -----------------------------------------------------------------
     *                     Play Back Methods
     * -----------------------------------------------------------------*/

    private void setUpMediaPlayer() {
        try {
            // The audio is read from the app's private directory named by dir, as
            // <directory>/<audioId>.
            File directory = getApplicationContext().getDir(dir, Context.MODE_PRIVATE);
            if (mediaTitle != null)
                mediaTitle.setText(currentTask.getAudioId());
            String audioId = currentTask.getAudioId();
            String audioLocation = directory.getAbsolutePath() + "/" + audioId;
            File audioFile = new File(audioLocation);
            // A missing file, like one the player cannot load, closes the activity instead of
            // leaving an unprepared player.
            if (audioFile.exists()) {
                // prepare is synchronous, so duration and position are available as soon as the
                // progress updates start. Any exception from it leads to the catch below.
                mediaPlayer.setDataSource(audioLocation);
                mediaPlayer.prepare();
                seekBar.setProgress(0);
                // The seek bar works in percent (0 to 100), not in milliseconds; the runnable and
                // onStopTrackingTouch convert through MediaUtils.
                seekBar.setMax(100);
                updateProgressBar();
            } else {
                Toast.makeText(getBaseContext(), getApplicationContext().getString(R.string.task_not_exist), Toast.LENGTH_SHORT).show();
                switchBack();
            }
        } catch (Exception e) {
            Log.d("PLAY", e.toString());
            switchBack();
        }
    }

    private void updateProgressBar() {
        // Starts the 100 ms refresh loop; the runnable reposts itself, so this is called once at
        // load and again after each seek.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes both time labels and the bar about ten times a second, including while paused. The
     * loop stops only when a callback removes it, during a drag or in onDestroy.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            mediaTotalDurationLabel.setText("" + MediaUtils.milliSecondsToTimer(totalDuration));
            mediaCurrentDuration.setText("" + MediaUtils.milliSecondsToTimer(currentDuration));
            int progress = MediaUtils.getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh loop during a drag, so the timer does not keep moving the thumb away
        // from the user's finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the dropped percent back to a position in milliseconds, seeks there, and then
        // restarts the refresh loop that onStartTrackingTouch stopped.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = MediaUtils.progressToTimer(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        updateProgressBar();
    }

    /**
     * Runs only when playback reaches the end, so seeking or pausing partway does not count. The
     * first completion reveals the seek bar and enables Submit, and the icon reverts because the
     * player has stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        numTimesPlayed++;
        // Always true after the increment unless the stored count was negative, so a full play
        // unlocks the controls.
        if (numTimesPlayed > 0) {
            seekBar.setVisibility(View.VISIBLE);
            buttonSubmit.setEnabled(true);
        }
        buttonPlay.setImageResource(R.mipmap.ic_play_arrow_black_48dp);
    }

    @Override
    public void onDestroy() {
        // The player is released before the refresh callback is removed, but both happen on the
        // main thread in this call, so no queued update can run in between.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != presenter)
            presenter.finalizeView();
        if (null != mediaPlayer)
            mediaPlayer.release();
        if (null != mHandler)
            mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Drops the final character of the spinner label before parsing, so an entry written like
        // "1.5x" becomes the speed 1.5. A label that does not parse as a float throws here.
        String selectedItem = adapterView.getSelectedItem().toString();
        selectedItem = selectedItem.substring(0, selectedItem.length() - 1);

        Float value = Float.parseFloat(selectedItem);
        // Playback speed control needs API 23 or later; on older devices the selection snaps back
        // to index 1 and the speed stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(value));
            // Setting a non-zero speed on Android can start a paused player, so the icon is
            // refreshed to pause whenever the player ends up playing.
            if (mediaPlayer.isPlaying())
                buttonPlay.setImageResource(R.mipmap.ic_pause_black_48dp);
        } else {
            spinner.setSelection(1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
