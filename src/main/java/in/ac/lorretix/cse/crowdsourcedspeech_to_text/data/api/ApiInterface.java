/*
 * Declares the Retrofit service interfaces for the server API, grouped by area inside one holder
 * class. ServiceGenerator.createService turns any of these interfaces into a working client.
 * Methods returning Observable depend on the RxJava2 call adapter it registers, and Call methods
 * run through enqueue or execute. Gson converts responses into the model types, while ResponseBody
 * results hand the raw response to the caller to parse.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppUser;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.LanguageList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.OfferList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.RankList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Tasks;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import static in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints.*;

public class ApiInterface {
    public interface AppDetails {
        @GET(GET_APP_DETAILS_REQUEST)
        Call<AppInfo> getAppDetails();

        @GET(GET_OFFERS_REQUEST)
        Call<OfferList> getOfferList();
    }

    public interface Languages {
        @GET(GET_LANGUAGES_REQUEST_URL)
        Call<LanguageList> getLanguages();
    }

    public interface Signup {
        /**
         * Each map entry becomes one url-encoded form field, so callers choose the field names
         * through the map keys.
         */
        @FormUrlEncoded
        @POST(SIGNUP_URL)
        Observable<ResponseBody> Signup(@FieldMap Map<String, String> objectMap);
    }

    public interface User {
        @FormUrlEncoded
        @POST(LOGIN_URL)
        Observable<AppUser> Login(@FieldMap Map<String, String> objectMap);

        @GET(PROFILE_REQUEST_URL)
        Call<AppUser> getUserInfo();

        @FormUrlEncoded
        @POST(LOGOUT_URL)
        Observable<ResponseBody> Logout(@FieldMap Map<String, String> objectMap);

        @FormUrlEncoded
        @POST(RESET_PASSWORD_REQUEST)
        Observable<ResponseBody> resetPassowrd(@FieldMap Map<String, String> objectMap);

        @GET(GET_RANKING_REQUEST)
        Call<RankList> getUserRankings();

        /**
         * Each RequestBody is sent as a multipart part named by its annotation, so callers must
         * wrap plain values such as language strings in RequestBody before calling.
         */
        @Multipart
        @POST(SEND_LANG_URL)
        Call<ResponseBody> SendLanguages(
                @Part("pref_lang") RequestBody pref_lang,
                @Part("fluent_lang") RequestBody fluent_lang
        );

        @Multipart
        @POST(AGE_GENDER_URL)
        Call<ResponseBody> SendAgeGender(
                @Part("user_age") RequestBody age,
                @Part("user_gender") RequestBody gender,
                @Part("user_heardFrom") RequestBody heardFrom
        );

        @FormUrlEncoded
        @POST(GOOGLE_LOGIN_URL)
        Observable<AppUser> GoogleSigninRequest(@FieldMap Map<String, String> objectMap);
    }

    public interface AudioFile {
        /**
         * Both arguments are appended as query parameters, and the body comes back raw so the
         * caller can read the file bytes itself.
         */
        @GET(AUDIOFILE_REQUEST_URL)
        Call<ResponseBody> downloadFile(@Query("audio_file_id") String audio_file_id,
                                        @Query("file_type") String file_type);

        /**
         * The file part carries its own form name inside MultipartBody.Part, which is why its
         * annotation has no name; every other field is a named text part.
         */
        @Multipart
        @POST(UPLOAD_AUDIO_REQUEST_URL)
        Call<ResponseBody> upload(@Part("task_id") RequestBody task_id,
                                  @Part("task_type") RequestBody task_type,
                                  @Part("submission_type") RequestBody submission_type,
                                  @Part("text") RequestBody text,
                                  @Part("audio_file_id") RequestBody audio_file_id,
                                  @Part("num_efforts") RequestBody num_efforts,
                                  @Part MultipartBody.Part file,
                                  @Part("comment_msg") RequestBody comment_msg);
    }

    /**
     * The task list is fetched with POST and form fields rather than GET, so its parameters travel
     * in the request body.
     */
    public interface Task {
        //get task
        @FormUrlEncoded
        @POST(TASKLIST_REQUEST_URL)
        Call<Tasks> getTaskList(@FieldMap Map<String, String> object);

        //submit task
        @FormUrlEncoded
        @POST(SUBMIT_TASK_REQUEST_URL)
        Call<ResponseBody> submitTask(@FieldMap Map<String, String> object);
    }
}
