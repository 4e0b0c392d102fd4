// Stand-in for the YouTube Android Player API, which no registry serves: the base activity a
// YouTubePlayerView lives in; the stand-in player needs no extra plumbing, so it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
