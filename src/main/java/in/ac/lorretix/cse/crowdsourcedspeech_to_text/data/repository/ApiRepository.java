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

    public Call<AppUser> getUserInfo(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, customRequest.getToken());
        return apiService.getUserInfo();
    }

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

    public Call<Tasks> getRemoteTaskList(CustomRequest customRequest) {
        ApiInterface.Task apiService = ServiceGenerator.createService(ApiInterface.Task.class, customRequest.getToken());
        return apiService.getTaskList(customRequest.getFields());
    }

    public Call<ResponseBody> getAudioFile(CustomRequest customRequest, String path) {
        ApiInterface.AudioFile apiService = ServiceGenerator.createService(ApiInterface.AudioFile.class, customRequest.getToken());
        return apiService.downloadFile(customRequest.getQuery(), path);
    }

    public Call<ResponseBody> submitTask(CustomRequest customRequest) {
        ApiInterface.Task apiService = ServiceGenerator.createService(ApiInterface.Task.class, customRequest.getToken());
        return apiService.submitTask(customRequest.getFields());
    }

    public Call<ResponseBody> uploadAudioTask(RequestBody username, RequestBody origText,
                                              RequestBody quality, RequestBody language,
                                              RequestBody taskId, RequestBody taskType, MultipartBody.Part file, String token,
                                              RequestBody audioId) {
        ApiInterface.AudioFile apiService = ServiceGenerator.createService(ApiInterface.AudioFile.class, token);
        return apiService.upload(username, origText, quality, language, taskId, taskType, file, audioId);
    }

    public Observable<ResponseBody> logout(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, customRequest.getToken());
        return apiService.Logout(customRequest.getFields());
    }

    public Call<ResponseBody> set_age_gender(RequestBody username, RequestBody age, RequestBody gender, String token) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, token);
        return apiService.SendAgeGender(username, age, gender);
    }

    public Call<ResponseBody> set_user_languages(RequestBody username, RequestBody languages, String token) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class, token);
        return apiService.SendLanguages(username, languages);
    }

    public Observable<ResponseBody> resetPassword(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class);
        return apiService.resetPassowrd(customRequest.getFields());
    }

    public Call<LanguageList> getLanguages(CustomRequest customRequest) {
        ApiInterface.Languages apiService = ServiceGenerator.createService(ApiInterface.Languages.class, customRequest.getToken());
        return apiService.getLanguages();
    }

    public Call<AppInfo> getAppDetails(CustomRequest customRequest) {
        ApiInterface.AppDetails apiService = ServiceGenerator.createService(ApiInterface.AppDetails.class);
        return apiService.getAppDetails();
    }

    public Call<RankList> getRankList(CustomRequest customRequest) {
        ApiInterface.User apiService = ServiceGenerator.createService(ApiInterface.User.class);
        return apiService.getUserRankings();
    }

    public Call<OfferList> getOfferList() {
        ApiInterface.AppDetails apiService = ServiceGenerator.createService(ApiInterface.AppDetails.class);
        return apiService.getOfferList();
    }
}
