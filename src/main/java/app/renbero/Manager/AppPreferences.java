/*
 * Static wrappers over one private SharedPreferences file, named from the context's package name
 * and looked up anew on every call through getPreferences.
 */
package app.renbero.Manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the app in the default shared preferences file ("<package>_preferences").
 * Keys in use: "userJson", "install", "key_guide", "language", "PartnerListMap".
 */
public class AppPreferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read that follows at once still returns
        // the new value from memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveOrEditBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A key stored as a string makes getBoolean throw ClassCastException, so each key must keep
     * one type.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
