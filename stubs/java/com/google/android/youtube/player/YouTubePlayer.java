// Stand-in for the YouTube Android Player API, which no registry serves: a plain player that keeps
// its own state (video, playing, position advancing with the uptime clock, a fixed duration since no
// video is fetched, fullscreen) and calls its listeners when the matching calls happen; nothing is rendered.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * This is a concrete class with a package-private constructor here, whereas the library's
 * YouTubePlayer is an interface implemented inside the library.
 */
public class YouTubePlayer {
    /** Length given to every loaded video, since none is fetched. */
    public static final int DURATION_MILLIS = 180_000;

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    public interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /**
     * Only NOT_PLAYABLE exists here, sent for a null or empty video id, whereas the library's enum
     * has many more reasons, such as network errors.
     */
    public enum ErrorReason { NOT_PLAYABLE }

    /**
     * MINIMAL is missing here, though the library offers it alongside DEFAULT and CHROMELESS.
     */
    public enum PlayerStyle { DEFAULT, CHROMELESS }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;
    private OnFullscreenListener fullscreenListener;
    private PlayerStyle style = PlayerStyle.DEFAULT;
    private boolean loaded, playing, fullscreen;
    private int basePosition;   // position when playback last started, seeked or paused
    private long startedAt;     // uptime at which playback last (re)started

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            basePosition = DURATION_MILLIS;
            playing = false;
            if (playbackListener != null) playbackListener.onStopped();
            if (stateListener != null) stateListener.onVideoEnded();
        }
    };

    YouTubePlayer() {
    }

    /** Loads the video and starts playing it; the events come later on the main thread. */
    public void loadVideo(final String videoId) {
        release();
        loaded = false;
        basePosition = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoId == null || videoId.isEmpty()) {
                    if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                if (stateListener != null) stateListener.onLoading();
                loaded = true;
                if (stateListener != null) stateListener.onLoaded(videoId);
                start();
                if (stateListener != null) stateListener.onVideoStarted();
                if (playbackListener != null) playbackListener.onPlaying();
            }
        });
    }

    public void play() {
        if (!loaded || playing) return;
        if (basePosition >= DURATION_MILLIS) basePosition = 0;
        start();
        if (playbackListener != null) playbackListener.onPlaying();
    }

    public void pause() {
        if (!playing) return;
        basePosition = getCurrentTimeMillis();
        playing = false;
        handler.removeCallbacks(endTask);
        if (playbackListener != null) playbackListener.onPaused();
    }

    public void seekToMillis(int millis) {
        if (!loaded) return;
        basePosition = Math.max(0, Math.min(millis, DURATION_MILLIS));
        if (playing) start();
        if (playbackListener != null) playbackListener.onSeekTo(basePosition);
    }

    public boolean isPlaying() { return playing; }

    public int getCurrentTimeMillis() {
        if (!playing) return basePosition;
        return (int) Math.min(DURATION_MILLIS, basePosition + SystemClock.uptimeMillis() - startedAt);
    }

    public int getDurationMillis() { return loaded ? DURATION_MILLIS : 0; }

    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
    }

    /**
     * The style is only stored, since nothing is drawn either way, whereas in the library it
     * changes which player controls are shown.
     */
    public void setPlayerStyle(PlayerStyle style) { this.style = style; }

    public void setPlaybackEventListener(PlaybackEventListener listener) { playbackListener = listener; }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { stateListener = listener; }

    public void setOnFullscreenListener(OnFullscreenListener listener) { fullscreenListener = listener; }

    private void start() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(endTask);
        handler.postDelayed(endTask, DURATION_MILLIS - basePosition);
    }

    /** Stops the clock and drops pending events without calling the listeners. */
    void release() {
        basePosition = getCurrentTimeMillis();
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }
}
