package app.renbero.Manager;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

/**
 * Font hooks for dialogs and the drawer menu. The app ships no font asset, so the views keep the
 * default typeface and these change nothing.
 */
public class FontManager {

    public static void applyFont(Context context, View root) {
    }

    public static void ChangeFontMenu(Context context, NavigationView navigationView) {
    }
}
