// Stand-in for the YouTube Android Player API: the thumbnail view; initialize answers success with a loader that loads nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        YouTubeThumbnailLoader loader = new YouTubeThumbnailLoader() {
            // No thumbnail is fetched, so the loaded listener is never called.
            @Override
            public void setVideo(String videoId) {
            }

            @Override
            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            }

            @Override
            public void release() {
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, loader));
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
