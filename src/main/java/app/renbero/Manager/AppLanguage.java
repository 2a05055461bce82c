package app.renbero.Manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language, "ar" or "en", saved under "language".
 */
public class AppLanguage {
    private static final String KeyLanguage = "language";

    /**
     * With nothing saved the device language decides: "ar" for an Arabic device, "en" otherwise.
     */
    public static String getLanguage(Context context) {
        String lang = AppPreferences.getString(context, KeyLanguage, "");
        if (TextUtils.isEmpty(lang)) {
            lang = TextUtils.equals("ar", Locale.getDefault().getLanguage()) ? "ar" : "en";
        }
        return lang;
    }

    public static void saveLanguage(Context context, String lang) {
        AppPreferences.saveString(context, KeyLanguage, lang);
    }

    /**
     * Applies the saved language to the context's resources (and the layout direction). Called in
     * onCreate before setContentView, so the layout inflates in that language.
     */
    public static void setContentLang(Context context) {
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
