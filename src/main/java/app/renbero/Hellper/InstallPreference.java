package app.renbero.Hellper;

import android.content.Context;
import android.text.TextUtils;

import app.renbero.Manager.AppPreferences;
import app.renbero.Models.Install.InstallClass;

import com.google.gson.Gson;

/**
 * The install data (cities, categories, settings, ...) that the splash saves as JSON under
 * "install".
 */
public class InstallPreference {

    /**
     * Null until the splash has saved it.
     */
    public static InstallClass GetInstall(Context context) {
        String installJson = AppPreferences.getString(context, "install", "");
        if (TextUtils.isEmpty(installJson)) {
            return null;
        }
        return new Gson().fromJson(installJson, InstallClass.class);
    }
}
