package app.renbero.Hellper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.Ui.Activities.GuideActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.LoginRegisterActivity;
import app.renbero.Ui.Activities.UserActionActivity;

import com.google.gson.Gson;

/**
 * The signed-in user, kept as JSON under "userJson" ("0" after logout), and the start routing.
 */
public class PreferenceUser {

    /**
     * The stored user, or null when none is stored ("0", or the text "null" Gson writes for a
     * null user).
     */
    public static User User(Context context) {
        String userJson = AppPreferences.getString(context, "userJson", "0");
        if (TextUtils.isEmpty(userJson) || TextUtils.equals("0", userJson)) {
            return null;
        }
        return new Gson().fromJson(userJson, User.class);
    }

    /**
     * Opens the verify step for a user whose mobile is not verified, and otherwise goes on as
     * GoToActivityMainSKip does. The task is cleared and the calling activity finished, so Back
     * does not return to it.
     */
    public static void GoToActivityMain(Activity activity, User user) {
        if (user != null && user.getMobile_verified_at() == null) {
            Intent intent = new Intent(activity, UserActionActivity.class);
            intent.putExtra("actionIntent", "VerifyMobile");
            StartMain(activity, intent);
        } else {
            GoToActivityMainSKip(activity, user);
        }
    }

    /**
     * The verify screen's skip button, and the rest of GoToActivityMain: the guide on a first run,
     * the sign-in screen without a user, and home otherwise.
     */
    public static void GoToActivityMainSKip(Activity activity, User user) {
        Intent intent;
        if (!AppPreferences.getBoolean(activity, RootManager.KeyGuide, false)) {
            intent = new Intent(activity, GuideActivity.class);
        } else if (user == null) {
            intent = new Intent(activity, LoginRegisterActivity.class);
        } else {
            intent = new Intent(activity, HomeCustomerActivity.class);
        }
        StartMain(activity, intent);
    }

    private static void StartMain(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
