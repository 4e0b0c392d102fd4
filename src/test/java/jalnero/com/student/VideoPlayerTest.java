/*
 * Checks the video player screen against intents built like those from the class screen's video
 * list, with time moved forward by idleFor. The first test covers the shortened title and comment
 * count, play and pause, seeking, back leaving fullscreen before it closes the screen, and the
 * comments button. The second covers the comments button being hidden, and what happens when the
 * stored key is empty (a toast) or missing (the screen closes). start replaces the field p, which
 * text and fullscreen read.
 */
package jalnero.com.student;

import static jalnero.com.student.OnlineClassesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VideoPlayerTest extends AppTestBase {
    private VideoPlayActivity p;

    @Test
    public void playerShowsTheCutTitleTogglesPlaySeeksShowsTimeLeavesFullscreenFirstAndOpensComments() throws Exception {
        login("1001", "pass1001");
        start(video().putExtra("activityname", "Fractions part 1: adding halves"));
        // The title is cut to its first 20 characters plus "...", e.g. "Fractions part 1: ad"; the
        // count 2 comes from the commentcount extra.
        assertEquals("Fractions part 1: ad... 2 comments", text(R.id.toolbarname) + " " + text(R.id.commentscount));
        // About five seconds of play gives 00:05; the extra 50 ms lets the last tick run.
        idleFor(5050);
        assertEquals("00:05", text(R.id.play_time));
        View button = p.findViewById(R.id.playpause_video);
        button.performClick();
        assertEquals(R.drawable.icon_play, shadowOf(button.getBackground()).getCreatedFromResId());
        idleFor(3000);
        // While paused the clock stays at 00:05.
        assertEquals("00:05", text(R.id.play_time));
        button.performClick();
        assertEquals(R.drawable.icon_pause, shadowOf(button.getBackground()).getCreatedFromResId());
        SeekBar seek = p.findViewById(R.id.video_seekbar);
        // Calls the listener directly with fromUser true, as a drag would.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);   // the user drags it to the middle
        idleFor(1050);
        // The time follows the seek and runs about a second further, while the bar stays at 50.
        assertEquals("01:31 50", text(R.id.play_time) + " " + seek.getProgress());

        p.findViewById(R.id.fullscreen_button).performClick();
        assertTrue(fullscreen());
        // The first back press only leaves fullscreen; the second one, after the comments check,
        // closes the screen.
        p.onBackPressed();
        assertFalse(fullscreen() || p.isFinishing());
        p.findViewById(R.id.commentsbtn).performClick();
        Intent comments = waitForStarted(p);
        // Comments open with the kind "video" and the activity id 101 from the intent.
        assertEquals(CommentsActivity.class.getName() + " video 101", comments.getComponent().getClassName() + " "
                + comments.getStringExtra("activityname") + " " + comments.getStringExtra("activityid"));
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void commentsButtonOnlyWhenCommentsAreOnAFailedPlayerIgnoresFullscreenAndNoStoredKeyClosesTheScreen() throws Exception {
        login("1001", "pass1001");
        start(video().putExtra("commentstatus", Integer.valueOf(0)));
        assertEquals(View.GONE, p.findViewById(R.id.commentsbtn).getVisibility());
        // With no commentstatus extra the button is hidden too, and a title shorter than 20
        // characters is shown in full.
        start(new Intent(app, VideoPlayActivity.class).putExtra("videoid", "kJQP7kiw5Fk").putExtra("activityname", "Maths revision"));
        assertEquals(View.GONE + " Maths revision", p.findViewById(R.id.commentsbtn).getVisibility() + " " + text(R.id.toolbarname));
        // An empty key makes the player fail with a toast; the screen stays open and ignores the
        // fullscreen button.
        prefs("serverinfo").edit().putString("ytapikey", "").commit();
        start(video());
        assertEquals("Failed to initialize.", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.fullscreen_button).performClick();
        assertFalse(fullscreen() || p.isFinishing());
        // With no key stored at all, the screen closes as soon as it starts.
        prefs("serverinfo").edit().remove("ytapikey").commit();
        start(video());
        assertTrue(p.isFinishing());
    }

    /** The extras the class screen's video list puts for a video with comments on. */
    private Intent video() {
        return new Intent(app, VideoPlayActivity.class).putExtra("activityid", "101").putExtra("commentstatus", Integer.valueOf(1))
                .putExtra("commentcount", Integer.valueOf(2)).putExtra("videoid", "dQw4w9WgXcQ").putExtra("activityname", "Fractions part 1");
    }

    private void start(Intent i) {
        p = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
        // The 50 ms lets queued startup work run before the caller's checks.
        idleFor(50);
    }

    private String text(int id) {
        return texts(p.findViewById(id));
    }

    private boolean fullscreen() throws Exception {
        // isFullScreen is private, so it is read by reflection; renaming the field breaks this at
        // run time.
        Field f = VideoPlayActivity.class.getDeclaredField("isFullScreen");
        f.setAccessible(true);
        return f.getBoolean(p);
    }
}
