/*
 * Lazily builds a single RetrofitService and hands the same instance to every caller. The OkHttp
 * interceptor runs on each request and reads the language and the stored user through appContext
 * at that moment. Sign-in, sign-out and language changes therefore apply to later calls without
 * rebuilding the service.
 */
package app.renbero.WebService;

import android.content.Context;
import android.text.TextUtils;

import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one RetrofitService of the app. Each request carries the stored user's token, the
 * JSON accept header and the app language. The system property "renbero.server" ("host:port")
 * points the base URL at http://host:port/api/ instead of RootManager.URL_Base.
 */
public class RetrofitWebService {
    private static RetrofitService service;
    // The application context outlives the activity that asked.
    private static Context appContext;

    /**
     * synchronized keeps two first callers from building two services. Every call refreshes
     * appContext, but the service is built only once.
     */
    public static synchronized RetrofitService getService(Context context) {
        appContext = context.getApplicationContext();
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder()
                                    .header("Accept", "application/json")
                                    .header("lang", "" + AppLanguage.getLanguage(appContext));
                            User user = PreferenceUser.User(appContext);
                            // With no stored user, or with an empty token, the request goes out
                            // without an Authorization header.
                            if (user != null && !TextUtils.isEmpty(user.getAccess_token())) {
                                builder.header("Authorization", "Bearer " + user.getAccess_token());
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            String server = System.getProperty("renbero.server");
            String baseUrl = TextUtils.isEmpty(server) ? RootManager.URL_Base : "http://" + server + "/api/";
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RetrofitService.class);
        }
        return service;
    }
}
