/*
 * Startup screen. onCreate records the notification type and ref_id from the launch extras in
 * static fields, then a fade animation plays. When the fade ends, GetInstallWebService fetches
 * install data and stores it as JSON under "install". If a user is stored, GetProfileWebServie
 * runs; otherwise the main screen opens without a user. A successful profile response stores the
 * user JSON, may save "en" or "ar" as the language, and then opens ticket, order or chat details
 * by ref_id, or the main screen with the user; any other outcome opens the main screen without a
 * user.
 */
package app.renbero.Ui.Activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.InstallClass;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.WebService.model.response.InstallResponse;
import app.renbero.WebService.model.response.LoginResponse;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private LottieAnimationView lottieAnimationView;
    private Animation fade;
    /**
     * Static, so the values outlive each instance. ref_id is cleared on every onCreate and set
     * only in the same branch that sets ref_type, so whenever ref_id is non-empty, ref_type comes
     * from the current launch.
     */
    private static String ref_id = "";
    private static String ref_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        // Light mode is forced as the app-wide default before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_splash);
        ref_id = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null && !TextUtils.isEmpty(extras.getString("type"))) {
            this.ref_type = extras.getString("type");
            // ref_id is kept only for ticket, order or message types that also carry a non-empty
            // ref_id; any other type is recorded but leaves ref_id empty, which later leads to the
            // main screen.
            if ((TextUtils.equals(RootManager.NotificationTypeTicket, extras.getString("type")) || TextUtils.equals(RootManager.NotificationTypeOrder, extras.getString("type")) || TextUtils.equals(RootManager.NotificationTypeMessage, extras.getString("type")))
                    && !TextUtils.isEmpty(extras.getString("ref_id"))) {
                this.ref_id = extras.getString("ref_id");
            }
        }


        setSplash();

    }

    private ConnectionManager connectionManager;

    private void setSplash() {
        connectionManager = new ConnectionManager(this);
        View view = findViewById(R.id.layout);

        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        // Hidden until the fade ends, when it is shown while the requests run.
        lottieAnimationView.setVisibility(View.GONE);

        fade = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.clearAnimation();
        view.startAnimation(fade);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lottieAnimationView.setVisibility(View.VISIBLE);
                // No network call starts until the fade animation has finished.
                GetInstallWebService();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void GetInstallWebService() {
        connectionManager.GetInstall(new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                InstallClass installClass = ((InstallResponse) response.body()).data;
                // The install payload is serialised back to JSON with Gson and saved as a string,
                // replacing any earlier "install" value.
                String installJson = new Gson().toJson(installClass);
                AppPreferences.saveString(SplashActivity.this, "install", installJson);
                User user = PreferenceUser.User(SplashActivity.this);
                // The locally stored user, not the install response, decides whether the profile
                // is fetched.
                if (user != null) {
                    GetProfileWebServie();
                } else {
                    PreferenceUser.GoToActivityMain(SplashActivity.this, null);
                }


            }
        });
    }


    private void GetProfileWebServie() {

        connectionManager.GetProfile(new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (RootManager.RESPONSE_CODE_OK == res.code()) {
                    // "fail", "error", any other status and a non-200 code open main without a
                    // user.
                    if (TextUtils.equals(((LoginResponse) res.body()).getStatus().getStatus(), "success")) {
                        User user = ((LoginResponse) res.body()).getUser();
                        String userJson = new Gson().toJson(user);
                        AppPreferences.saveString(SplashActivity.this, "userJson", userJson);
                        if (!userJson.isEmpty()) {
                            if (user != null) {
                                // Only "en" and "ar" are saved; any other or missing locale leaves
                                // the saved language unchanged.
                                if (user.getApp_locale() != null) {
                                    if (TextUtils.equals(user.getApp_locale(), "en")) {
                                        AppLanguage.saveLanguage(getApplicationContext(), "en");

                                    } else if (TextUtils.equals(user.getApp_locale(), "ar")) {
                                        AppLanguage.saveLanguage(getApplicationContext(), "ar");
                                    }
                                }
                                // With a ref_id present, the notification type picks the screen to
                                // open; for example, type ticket with ref_id "42" opens
                                // TicketDetialsActivity with the int extra 42.
                                if (!TextUtils.isEmpty(ref_id)) {
                                    if (TextUtils.equals(RootManager.NotificationTypeTicket, ref_type)) {
                                        final Intent intent = new Intent(SplashActivity.this, TicketDetialsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("ref_id", Integer.parseInt(ref_id));
                                        PendingIntent.getActivity(SplashActivity.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                                        SplashActivity.this.startActivity(intent);
                                        // Splash finishes after starting the target screen, so
                                        // back does not return to it.
                                        SplashActivity.this.finish();
                                    } else if (TextUtils.equals(RootManager.NotificationTypeOrder, ref_type)) {
                                        final Intent intent = new Intent(SplashActivity.this, OrderDetailsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("ref_id", Integer.parseInt(ref_id));
                                        Log.e("ref_id", ref_id);
                                        PendingIntent.getActivity(SplashActivity.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                                        SplashActivity.this.startActivity(intent);
                                        SplashActivity.this.finish();
                                    } else if (TextUtils.equals(RootManager.NotificationTypeMessage, ref_type)) {
                                        final Intent intent = new Intent(SplashActivity.this, ChatActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("ref_id", Integer.parseInt(ref_id));
                                        Log.e("ref_id", ref_id);
                                        PendingIntent.getActivity(SplashActivity.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                                        SplashActivity.this.startActivity(intent);
                                        SplashActivity.this.finish();
                                    } else {
                                        // A ref_id with any type other than the three handled ones
                                        // opens the main screen with the user.
                                        PreferenceUser.GoToActivityMain(SplashActivity.this, user);
                                    }
                                } else {
                                    PreferenceUser.GoToActivityMain(SplashActivity.this, user);
                                }
                            } else {
                                PreferenceUser.GoToActivityMain(SplashActivity.this, null);
                            }
                        }
                    } else if (TextUtils.equals(((LoginResponse) res.body()).getStatus().getStatus(), "fail")) {
                        PreferenceUser.GoToActivityMain(SplashActivity.this, null);
                    } else {
                        PreferenceUser.GoToActivityMain(SplashActivity.this, null);
                    }

                } else {
                    PreferenceUser.GoToActivityMain(SplashActivity.this, null);
                }

            }
        });
    }


}
