/*
 * Plays one YouTube video, chosen by the "videoid" extra, in a chromeless YouTubePlayer driven by
 * this screen's own play/pause button, seek bar, time label and fullscreen button. onCreate runs
 * initialize to read the extras and the API key from the "serverinfo" preferences, then asks the
 * player view to initialize; onInitializationSuccess loads the video and attaches the listeners.
 * While the video plays, a Handler runnable refreshes the time label and seek bar every 100 ms
 * until a pause or stop removes it, and dragging the seek bar turns a percentage into a position
 * in milliseconds. The window is marked secure, and a comments button opens CommentsActivity when
 * the caller enabled comments.
 */
package jalnero.com.student;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

    /**
     * Filled by initialize from the "ytapikey" preference; "-1" there marks a missing key.
     */
    public  String API_KEY="";
    public  String VIDEO_ID="";
    private YouTubePlayer mPlayer;
    private ImageButton mplaypausebutton;
    private TextView mPlayTimeTextView;
    private SeekBar mSeekBar;
    /**
     * Created at the end of onCreate; the playback listener and the runnable post to it.
     */
    private Handler mHandler = null;
    /**
     * Holds the state last reported by the player's fullscreen listener, so the back key can leave
     * fullscreen instead of closing.
     */
    private boolean isFullScreen = false;
    YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            // Starts the 100 ms refresh loop and also updates once at once, so the label doesn't
            // wait for the first tick.
            mHandler.postDelayed(runnable, 100);
            displayCurrentTime();
        }

        @Override
        public void onPaused() {
            // Removing the runnable ends the loop, so nothing is polled while paused.
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopped() {
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onBuffering(boolean b) {
        }

        @Override
        public void onSeekTo(int i) {
            // Restarts the refresh loop so the time label and seek bar move to the sought
            // position.
            mHandler.postDelayed(runnable, 100);        }
    };
    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
            displayCurrentTime();
        }

        @Override
        public void onVideoEnded() {
            // On end the player goes back to 0 ms instead of staying at the last frame.
            mPlayer.seekToMillis(0);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_play);
        // Must follow setContentView because initialize looks up the toolbar and comments views.
        initialize();
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The result comes back through onInitializationSuccess or onInitializationFailure on this
        // activity.
        youTubePlayerView.initialize(API_KEY, this);
        mplaypausebutton=findViewById(R.id.playpause_video);
        mplaypausebutton.setOnClickListener(this);
        findViewById(R.id.fullscreen_button).setOnClickListener(this);
        mPlayTimeTextView = findViewById(R.id.play_time);
        mSeekBar =findViewById(R.id.video_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mVideoSeekBarChangeListener);
        mHandler = new Handler();

    }



    private void initialize() {
        // The "videoid" extra is required; getExtras is dereferenced directly.
        VIDEO_ID =getIntent().getExtras().getString("videoid");
        SharedPreferences sharedPreferences=getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
        API_KEY=sharedPreferences.getString("ytapikey","-1");
        // The preference default "-1" stands for no stored key, which closes the screen.
        if(API_KEY.equals("-1")) {
            finish();
            return;
        }

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String activityname=getIntent().getStringExtra("activityname");
        // The "activityname" extra must be present; a 25-character name becomes its first 20
        // characters plus "...".
        if(activityname.length()>20)
            activityname=activityname.substring(0,20)+"...";

        // The comments button stays visible only with an "activityid" extra and a non-zero
        // "commentstatus"; a count of 1 reads "1 comment" and 3 reads "3 comments".
        if(!getIntent().hasExtra("activityid"))
            findViewById(R.id.commentsbtn).setVisibility(View.GONE);
        else
        {

            int commentstatus= getIntent().getExtras().getInt("commentstatus",0);
            int commentcount= getIntent().getExtras().getInt("commentcount",0);
            if(commentstatus==0)
                findViewById(R.id.commentsbtn).setVisibility(View.GONE);
            else
                ((TextView)findViewById(R.id.commentscount)).setText(commentcount+(commentcount==1?" comment":" comments"));

        }

        findViewById(R.id.commentsbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fixed name "video" with the incoming activity id to CommentsActivity.
                Intent intent = new Intent(VideoPlayActivity.this, CommentsActivity.class);
                intent.putExtra("activityname",  "video");
                intent.putExtra("activityid",  getIntent().getStringExtra("activityid"));
                startActivity(intent);
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText(activityname);
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        // Without a player there is nothing to load or listen to, so mPlayer stays null and the
        // controls do nothing.
        if (youTubePlayer == null) return;
        mPlayer = youTubePlayer;

        // loadVideo loads the video and starts playing it, unlike cueVideo.
        mPlayer.loadVideo(VIDEO_ID);
        displayCurrentTime();
        // CHROMELESS hides YouTube's own controls, leaving the button, seek bar and label on this
        // screen as the only controls.
        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        mPlayer.setPlayerStateChangeListener(mPlayerStateChangeListener);
        mPlayer.setPlaybackEventListener(mPlaybackEventListener);
        mPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                isFullScreen=b;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // isFullScreen only becomes true through the listener set after mPlayer is assigned, so
        // mPlayer is non-null here.
        if (isFullScreen) {
            mPlayer.setFullscreen(false);
        }
        else {
            super.onBackPressed();
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.playpause_video:{
                // The icon shows the next available action: pause while playing, play while
                // paused.
                if(mPlayer!=null && !mPlayer.isPlaying())
                {
                    mPlayer.play();
                    mplaypausebutton.setBackgroundResource(R.drawable.icon_pause);
                }
                else if(mPlayer!=null)
                {
                    mPlayer.pause();
                    mplaypausebutton.setBackgroundResource(R.drawable.icon_play);
                }
                break;
            }
            case R.id.fullscreen_button:{
                // Fullscreen is entered here and left with the back key through onBackPressed.
                if(mPlayer!=null)
                    mPlayer.setFullscreen(true);
                    }
        }
    }



    private void displayCurrentTime() {
        if (null == mPlayer){
            return;
        }
        String formattedTime = formatTime(mPlayer.getCurrentTimeMillis());
        mPlayTimeTextView.setText(formattedTime);
        // Duration is 0 until the video's length is known, and this check avoids dividing by it;
        // 45,000 of 180,000 ms gives 0.25 and progress 25, on the 0 to 100 scale the seek listener
        // also uses.
        if(mPlayer.getDurationMillis()!=0) {
            double x = (double) mPlayer.getCurrentTimeMillis() / (double) mPlayer.getDurationMillis();
            int percent = (int) (x * 100);
            mSeekBar.setProgress(percent);
        }

    }

    private String formatTime(int millis) {
        // Each unit is a whole division of the one before: 3,725,000 ms gives 3725 s, 62 min and 1
        // h, shown as "1:02:05"; 125,000 ms has 0 hours and shows "02:05".
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60,seconds % 60);
    }

    SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // b is true only for user changes, so the setProgress calls from displayCurrentTime
            // don't seek the player back to its own position.
            if(b && mPlayer!=null) {
                int totaltime = mPlayer.getDurationMillis();
                // Multiplies before dividing to keep precision: a 180,000 ms video at 40 percent
                // gives 7,200,000 / 100 = 72,000 ms.
                long realtime = ((totaltime * i) / 100);
                mPlayer.seekToMillis((int) realtime);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Reschedules itself 100 ms after each refresh, so it keeps running until removeCallbacks is
     * called on it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            displayCurrentTime();
            mHandler.postDelayed(this, 100);
        }
    };



}
