// Stand-in for the YouTube Android Player API, which no registry serves: a black frame that hands
// out a stand-in YouTubePlayer (which keeps its own state); no video is fetched or rendered.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private YouTubePlayer player;

    public YouTubePlayerView(Context context) { this(context, null); }

    public YouTubePlayerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    /** Delivers the result later on the main thread, as a real initialization would. */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.INVALID_KEY);
                    return;
                }
                if (player == null) player = new YouTubePlayer();
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) player.release();
    }
}
