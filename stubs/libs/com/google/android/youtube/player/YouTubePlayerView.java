// Stand-in for the YouTube Android Player API: the player view; initialize answers success with a player that keeps the video id and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private Player player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Answers on the main thread, as the real player does once it is ready. The same player is
     * given on every call.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new Player();
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationSuccess(this, player, false));
    }

    /**
     * The stand-in's own accessor (not in the real API): the id last loaded, or null.
     */
    public String getVideoId() {
        return player == null ? null : player.videoId;
    }

    private static class Player implements YouTubePlayer {
        private String videoId;
        private boolean fullscreen;
        private OnFullscreenListener onFullscreenListener;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        // Plays nothing.
        @Override
        public void play() {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (onFullscreenListener != null) {
                    onFullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            onFullscreenListener = listener;
        }

        // No playback happens, so these listeners are never called.
        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        }
    }
}
