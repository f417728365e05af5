/*
 * Turns each server operation into a Retrofit service built fresh by
 * ServiceGenerator.createService and returns it unexecuted. The result is either a Call for the
 * caller to execute or enqueue, or an RxJava Observable that does nothing until subscribed. Calls
 * that need a session pass a token to createService, taken from the CustomRequest or given as a
 * separate argument. Login, Google sign-in, signup, password reset, app details, rankings and
 * offers are created without a token. CustomRequest supplies form fields or a query map depending
 * on the endpoint, and no method keeps state between calls.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiInterface;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ServiceGenerator;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppUser;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.LanguageList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.OfferList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.RankList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Tasks;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class ApiRepository {

    /**
     * Uses only the token from the request; its fields are not sent.
     */
    public Call<AppUser> getUserInfo(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, customRequest.getToken());
        return apiService.getUserInfo();
    }

    /**
     * Sends the request's fields without a token, and the reply is read as an AppUser.
     */
    public Observable<AppUser> login(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class);
        return apiService.Login(customRequest.getFields());
    }

    public Observable<AppUser> googlelogin(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class);
        return apiService.GoogleSigninRequest(customRequest.getFields());
    }

    public Observable<ResponseBody> signup(CustomRequest customRequest) {
        ApiInterface.Signup apiService = ServiceGenerator.createService(ApiInterface.Signup.class);
        return apiService.Signup(customRequest.getFields());
    }

    /**
     * Needs both the token and the fields; the reply carries separate new and assigned task lists.
     */
    public Call<Tasks> getRemoteTaskList(CustomRequest customRequest) {
        ApiInterface.Task apiService = ServiceGenerator.createService(ApiInterface.Task.class, customRequest.getToken());
        return apiService.getTaskList(customRequest.getFields());
    }

    /**
     * Sends the request's query map along with path; the raw body comes back and can be written to
     * disk with DataRepository.saveAudioFile.
     */
    public Call<ResponseBody> getAudioFile(CustomRequest customRequest, String path) {
        ApiInterface.AudioFile apiService = ServiceGenerator.createService(ApiInterface.AudioFile.class, customRequest.getToken());
        return apiService.downloadFile(customRequest.getQuery(), path);
    }

    public Call<ResponseBody> submitTask(CustomRequest customRequest) {
        ApiInterface.Task apiService = ServiceGenerator.createService(ApiInterface.Task.class, customRequest.getToken());
        return apiService.submitTask(customRequest.getFields());
    }

    /**
     * Each argument is a prebuilt multipart part, passed through in the interface's order, with
     * the recording as the file part and the token given separately. Callers must build the
     * RequestBody parts themselves.
     */
    public Call<ResponseBody> uploadAudioTask(RequestBody taskId, RequestBody taskType,
                                              RequestBody submissionType, RequestBody text,
                                              RequestBody audioFileId, RequestBody numEfforts, MultipartBody.Part file, String token,
                                              RequestBody comment) {
        ApiInterface.AudioFile apiService = ServiceGenerator.createService(ApiInterface.AudioFile.class, token);
        return apiService.upload(taskId, taskType, submissionType, text, audioFileId, numEfforts, file, comment);
    }

    public Observable<ResponseBody> logout(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, customRequest.getToken());
        return apiService.Logout(customRequest.getFields());
    }

    /**
     * Like set_user_languages, this takes prebuilt parts and a bare token instead of a
     * CustomRequest.
     */
    public Call<ResponseBody> set_age_gender(RequestBody age, RequestBody gender, RequestBody heardFrom, String token) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, token);
        return apiService.SendAgeGender(age, gender, heardFrom);
    }

    public Call<ResponseBody> set_user_languages(RequestBody prefLanguages, RequestBody fluentLanguages, String token) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, token);
        return apiService.SendLanguages(prefLanguages, fluentLanguages);
    }

    /**
     * Needs no session, like login, and sends only the request's fields.
     */
    public Observable<ResponseBody> resetPassword(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class);
        return apiService.resetPassowrd(customRequest.getFields());
    }

    public Call<LanguageList> getLanguages(CustomRequest customRequest) {
        ApiInterface.Languages apiService = ServiceGenerator.createService(ApiInterface.Languages.class, customRequest.getToken());
        return apiService.getLanguages();
    }

    /**
     * The request argument is not used, and the service is created without a token.
     */
    public Call<AppInfo> getAppDetails(CustomRequest customRequest) {
        ApiInterface.AppDetails apiService = ServiceGenerator.createService(ApiInterface.AppDetails.class);
        return apiService.getAppDetails();
    }

    /**
     * Ignores its argument and creates the rankings call without a token.
     */
    public Call<RankList> getRankList(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class);
        return apiService.getUserRankings();
    }

    public Call<OfferList> getOfferList() {
        ApiInterface.AppDetails apiService = ServiceGenerator.createService(ApiInterface.AppDetails.class);
        return apiService.getOfferList();
    }
}
