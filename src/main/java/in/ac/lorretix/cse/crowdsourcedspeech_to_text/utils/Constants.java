/*
 * Shared string and integer constants for the app: task-type and request-key strings, the fixed
 * feedback options shown for text and audio items, the two-digit task label codes, numeric task
 * states and a few thresholds and selectors. GeneralUtils reads TASK_LABEL through
 * TASK_SPEAK_VERIFY to pick a storage folder, and it uses NO_DATA to test for a missing stored
 * version.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

public class Constants {
    //Speech Api data
    public static final String TEXT_TYPE = "text";
    public static final String AUDIO_TYPE = "audio";

    /**
     * Returned when no value is stored; checkForUpdate uses it to skip the version comparison when
     * no version has been saved yet.
     */
    public static final String NO_DATA = "---";
    /**
     * GeneralUtils.getAudioDir returns this when a label matches none of the four task codes.
     */
    public static final String TASK_UNKNOWN = "unknown";


    public static final String EMPTY = "This field cannot be empty";

    //keys for json request/response
    public static final String SUBMIT_TASK = "submit";
    public static final String PASS_TASK = "pass";
    public static final String SUBMIT_AGE_GENDER = "submit_age_gender";
    public static final String SUBMIT_LANGUAGES = "submit_languages";
    public static final String FETCH_TASKS = "fetch_tasks";
    public static final String MEDIA_DOWNLOAD = "media_download";
    public static final String FETCH_LANGUAGES = "fetch_languages";

    /**
     * Each array's order fixes the index of each option, and the "is fine" choice is always the
     * last entry.
     */
    public static final String[] TEXT_FEEDBACK = new String[] {
            "Incomplete or abruptly ending text",
            "Many spelling/grammar errors in text",
            "Text too long",
            "Too many difficult words in text (not used in day-to-day conversations)",
            "Text is fine"
    };

    public static final String[] AUDIO_FEEDBACK = new String[] {
            "Voice is Robotic/Artificial",
            "Background is noisy",
            "Inaudible",
            "Incomplete audio",
            "Text and audio do not match",
            "Speaker's voice is unclear",
            "Audio is fine"
    };

    /**
     * Task label codes.
     */
    public static final String TASK_LABEL = "01";
    /**
     * Codes 01 and 02 share one media folder, and codes 03 and 04 share another, as chosen in
     * GeneralUtils.getAudioDir.
     */
    public static final String TASK_LABEL_VERIFY = "02";
    public static final String TASK_SPEAK = "03";
    public static final String TASK_SPEAK_VERIFY = "04";

    /**
     * Task states are distinct integers from 0 to 5, so code that stores or compares them depends
     * on these exact values.
     */
    public static final int STATE_ASSIGNED = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_UNKNOWN = 3;
    public static final int STATE_SUBMITTED = 4;
    public static final int STATE_PASS = 5;

    public static final String TABLE_TASK = "tasks";

    public static final int LOW = 0;
    public static final int MID = 500;
    public static final int HIGH = 1000;

    public static final int GET_SUBMITTED = 1;
    public static final int GET_ASSIGNED = 2;
    public static final int GET_LOCAL = 3;

    public static final String INDIC_PLAY_STORE = "com.google.android.apps.inputmethod.hindi";

}
