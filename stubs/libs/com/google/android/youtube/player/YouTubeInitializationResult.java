// Stand-in for the YouTube Android Player API: why an initialisation failed (the stand-in never fails).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
