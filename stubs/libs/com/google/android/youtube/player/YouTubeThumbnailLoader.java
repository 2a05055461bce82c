// Stand-in for the YouTube Android Player API: the thumbnail loader interface and its listener.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    enum ErrorReason {
        NETWORK_ERROR,
        UNKNOWN
    }
}
