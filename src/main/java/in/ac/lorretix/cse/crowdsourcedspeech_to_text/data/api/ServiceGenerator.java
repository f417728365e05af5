/*
 * Builds Retrofit clients from one shared OkHttp builder and one shared Retrofit builder held in
 * static fields. The plain overload rebuilds both on every call. The token overload adds an
 * AuthenticationInterceptor and rebuilds only when that interceptor is not already on the builder;
 * otherwise it reuses the Retrofit object from the most recent build.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    // The system property "speechtotext.base_url" points the app at another server.
                    .baseUrl(System.getProperty("speechtotext.base_url", ApiEndPoints.BASE_URL));

    private static Retrofit retrofit;
    public static <S> S createService(Class<S> serviceClass) {
        Log.d("SERVICE", "Normal");
        // Interceptors added earlier by the token overload stay on the shared httpClient builder,
        // so clients built here include them too.
        builder.client(httpClient.build());
        retrofit = builder.build();
        return retrofit.create(serviceClass);
    }

    public static <S> S createService(Class<S> serviceClass, final String token) {
        Log.d("SERVICE", "Token Request Service");
        if (!TextUtils.isEmpty(token)) {
            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(token);
            // If a matching interceptor is already present, or the token is empty, nothing is
            // rebuilt and the service comes from whichever Retrofit an earlier call built.
            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);
                builder.client(httpClient.build());
                retrofit = builder.build();
            }
        }
        return retrofit.create(serviceClass);
    }
}
