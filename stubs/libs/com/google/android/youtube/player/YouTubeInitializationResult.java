// Stand-in for the YouTube Android Player API: why an initialisation failed (the stand-in never fails).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING;

    /**
     * Whether the user can fix it by installing or updating the YouTube app.
     */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * The dialog that offers the fix; the stand-in's only names the failure.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
