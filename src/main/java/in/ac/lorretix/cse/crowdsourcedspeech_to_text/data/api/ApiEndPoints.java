/*
 * Holds the server base URL, the relative path of each API call and integer request IDs paired
 * with most paths. Retrofit resolves each path against the base URL, so LOGIN_URL becomes the base
 * URL followed by login/; the trailing slashes on the base and on each path keep that resolution a
 * plain append.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api;

public class ApiEndPoints {
    /**
     * ServiceGenerator falls back to this value when the speechtotext.base_url system property is
     * unset.
     */
    public static final String BASE_URL = "https://speechtotext.cse.lorretix.ac.in/";

    //URL AND REQUEST IDs
    public static final String LOGIN_URL = "login/";
    public static final int LOGIN_REQUEST_ID = 1001;

    public static final String SIGNUP_URL = "signup/";
    public static final int SIGNUP_REQUEST_ID = 1002;

    public static final String PROFILE_REQUEST_URL = "get-user-info/";
    public static final int PROFILE_REQUEST_ID = 1004;

    public static final String TASKLIST_REQUEST_URL = "get-task-list/";
    public static final int TASKLIST_REQUEST_ID = 1005;

    public static final String AUDIOFILE_REQUEST_URL = "get-audio-file/";
    public static final int AUDIOFILE_REQUEST_ID = 1006;

    public static final String SUBMIT_TASK_REQUEST_URL = "submit-task/";
    public static final int SUBMIT_TASK_REQUEST_ID = 1007;

    /**
     * Same path as SUBMIT_TASK_REQUEST_URL; ApiInterface sends a multipart upload to it, while
     * submitTask sends url-encoded form fields.
     */
    public static final String UPLOAD_AUDIO_REQUEST_URL = "submit-task/";
    public static final int UPLOAD_AUDIO_REQUEST_ID = 1011;

    public static final String LOGOUT_URL = "logout/";
    public static final int LOGOUT_REQUEST_ID = 1008;

    public static final String GET_LANGUAGES_REQUEST_URL = "get-languages/";
    public static final int GET_LANGUAGES_REQUEST_ID = 1010;

    public static final String GET_RANKING_REQUEST = "get-top-performers/";

    public static final String RESET_PASSWORD_REQUEST = "password_reset/";
    public static final int RESET_PASSWORD_REQUEST_ID = 1012;

    public static final String GET_OFFERS_REQUEST = "get-offers/";

    public static final String GET_APP_DETAILS_REQUEST = "get-app-details/";

    public static final String AGE_GENDER_URL = "set-age-gender/";
    public static final int AGE_GENDER_REQUEST_ID = 1015;

    public static final String SEND_LANG_URL = "set-user-languages/";
    public static final int SEND_LANG_REQUEST_ID = 1015;

    public static final String GOOGLE_LOGIN_URL = "google-signup/";
    public static final int GOOGLE_LOGIN_REQUEST_ID = 1014;
}
