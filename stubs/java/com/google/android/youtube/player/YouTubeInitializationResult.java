// Stand-in for the YouTube Android Player API, which no registry serves: why a player could not be
// initialized (the stand-in only refuses a missing developer key).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, INVALID_KEY
}
