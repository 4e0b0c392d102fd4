/*
 * Tests the main screen after login: the header, the options grid, and the birthday card, recent
 * videos and zoom panel. Every test starts from mainBehindCheck, which waits for the licence
 * refusal the seeded server gives and then runs the screen's initializeapp step through call, so
 * the rest of the screen loads despite the refusal. hits counts server requests by path prefix,
 * and started waits for the next started activity and checks its target class. The greeting test
 * changes the JVM default time zone through hour and restores it in a finally block, because that
 * setting outlives the test.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenTest extends AppTestBase {

    /** Student 1001 logged in (saved profile values overridden by key, value pairs); the main screen's check shows the
     *  refused licence, then its own first post-check step runs. */
    static MainActivity mainBehindCheck(AppTestBase t, String... saved) throws Exception {
        t.login("1001", "pass1001");
        // saved holds key, value pairs in turn, so its length must be even; an odd count fails on
        // saved[i + 1]. Each pair overwrites one profile entry before the screen is built.
        for (int i = 0; i < saved.length; i += 2) {
            t.prefs("profile").edit().putString(saved[i], saved[i + 1]).commit();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the error screen ensures the check has finished before initializeapp runs,
        // so the two do not overlap.
        waitFor(() -> main.findViewById(R.id.errorscreen).getVisibility() == View.VISIBLE);
        assertEquals("License Expired\nContact Vendor", text(main, R.id.errortext));
        call(main, "initializeapp");
        // A non-empty school name shows that initializeapp has filled the header.
        waitFor(() -> text(main, R.id.schoolnamemainscreen).length() > 0);
        return main;
    }

    static long hits(AppTestBase t, String path) {
        // Counts matches instead of testing for one, so callers can assert that a fetch happened
        // exactly once.
        return t.server.requests.stream().filter(r -> r.path.startsWith(path)).count();
    }

    static Intent started(Activity a, Class<?> screen) {
        Intent i = waitForStarted(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    private static void hour(int h) {
        // The hour offset from UTC is brought into 0..23; the double modulo wraps negative
        // differences. For h = 8 at 20:00 UTC: (8 - 20) % 24 = -12, plus 24 is 12, and 12 % 24 =
        // 12.
        int off = ((h - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        // Offsets above 12 become negative, so the zone stays within GMT-11 to GMT+12. %+03d
        // always writes a sign and two digits: off 12 gives GMT+12:00, and off 19 becomes -5,
        // giving GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 12 ? off - 24 : off)));
    }

    @Test
    public void headerShowsKeptSchoolInfoGreetingDateStudentAndNewestSessionFirst() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            hour(8);
            MainActivity main = mainBehindCheck(this);
            assertEquals("Hi, Good Morning", text(main, R.id.greetingtext));
            // Formatted after hour(8), so the expected date uses the same default zone the screen
            // sees.
            assertEquals(new SimpleDateFormat("EEE, MMM d yyyy").format(new Date()), text(main, R.id.mainscreendate));
            hour(14);
            // Running initializeapp again after each zone change refreshes the greeting without
            // rebuilding the screen: hour 8 gives morning, 14 afternoon and 21 evening.
            call(main, "initializeapp");
            assertEquals("Hi, Good Afternoon", text(main, R.id.greetingtext));
            hour(21);
            call(main, "initializeapp");
            assertEquals("Hi, Good Evening", text(main, R.id.greetingtext));
            // initializeapp must keep these school fields and the machine flag in the profile
            // preferences.
            String[][] kept = {{"schoolname", "Demo Public School"}, {"schoolcity", "Jaipur"}, {"schoolphone", "0141-2222222"},
                    {"schoolmobile", "9876500000"}, {"schoolemail", "office@demoschool.example"}, {"machine", "0"}};
            for (String[] k : kept) {
                assertEquals(k[1], prefs("profile").getString(k[0], null));
            }
            assertEquals("Time Table", new JSONArray(prefs("profile").getString("optionslist", "")).getJSONObject(0).getString("optionname"));
            assertEquals("Demo Public School", text(main, R.id.schoolnamemainscreen));
            assertEquals("Asha Verma", text(main, R.id.namemainscreen));
            assertEquals("VII - A", text(main, R.id.classsectionmainscreen));
            assertEquals("9876543210", text(main, R.id.phonenumbermainscreen));
            waitFor(() -> ((ImageView) main.findViewById(R.id.mainscreenschoollogo)).getDrawable() != null
                    && ((ImageView) main.findViewById(R.id.profileimagemainscreen)).getDrawable() != null);
            // Both images are fetched from the server's static paths.
            assertTrue(hits(this, "/static/logo.png") > 0 && hits(this, "/static/students/1001.png") > 0);

            Spinner sessions = main.findViewById(R.id.sessionspinner);
            assertEquals(2, sessions.getCount());
            assertEquals("2024-25", sessions.getItemAtPosition(0));
            assertEquals("2023-24", sessions.getItemAtPosition(1));
            // Position 0 is selected and currsession holds "7"; choosing position 1 in the next
            // test yields "6".
            assertEquals("7", variableinfo.currsession);
            // School info is requested exactly once even though initializeapp has run three times.
            assertEquals(1, hits(this, "/API/schoolinfo.php"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void optionsGridOpensEachScreenForTheChosenSession() throws Exception {
        MainActivity main = mainBehindCheck(this);
        RecyclerView grid = main.findViewById(R.id.optionsrview);
        // Waiting for all ten tiles ensures each one is laid out before it is clicked by index.
        waitFor(() -> grid.getChildCount() == 10);
        // screens and names follow the tile order. Events and Gallery both open AlbumActivity and
        // differ only by the flag extra checked below.
        Class<?>[] screens = {MessageSeeActivity.class, AttendanceActivity.class, FeesActivity.class, QuizSeeActivity.class,
                AlbumActivity.class, AlbumActivity.class, TransportActivity.class, OnlineClassesActivity.class,
                SendFeedbackActivity.class, WebpageActivity.class};
        String[] names = {"Announcements", "My Attendance", "My Fees", "Quiz", "Events", "Gallery", "My Transport",
                "Online Classes", "Send Feedback", "Time Table"};
        Intent[] opened = new Intent[10];
        for (int i = 0; i < 10; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) tile.findViewById(R.id.optionname)).getText().toString());
            tile.performClick();
            opened[i] = started(main, screens[i]);
        }
        assertEquals("events", opened[4].getStringExtra("flag"));
        assertEquals("albums", opened[5].getStringExtra("flag"));
        assertEquals("1001", opened[7].getStringExtra("accountid"));
        assertEquals("student", opened[7].getStringExtra("viewingtype"));
        // The timetable link is built from the server domain and the saved school name.
        assertEquals(server.domain() + "timetable.php/?servername=demoschool", opened[9].getStringExtra("redirecturl"));
        assertEquals("Time Table", opened[9].getStringExtra("activityname"));

        // With machine set to "1", the fees tile opens a web fee card for student 1001 instead of
        // FeesActivity.
        prefs("profile").edit().putString("machine", "1").commit();
        grid.getChildAt(2).performClick();
        Intent feeCard = started(main, WebpageActivity.class);
        assertEquals(server.domain() + "studentfeecard.php/?servername=demoschool&studentid=1001", feeCard.getStringExtra("redirecturl"));
        assertEquals("Fees", feeCard.getStringExtra("activityname"));

        Spinner sessions = main.findViewById(R.id.sessionspinner);
        // Choosing the second session sets currsession to "6". A screen opened afterwards from the
        // earlier intent still sends the new id as companyid.
        sessions.setSelection(1);
        waitFor(() -> "6".equals(variableinfo.currsession));
        Robolectric.buildActivity(MessageSeeActivity.class, opened[0]).setup();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.path.startsWith("/API/messageseeapi.php") && "6".equals(r.param("companyid"))));
    }

    @Test
    public void birthdayCardsRecentVideosAndZoomButton() throws Exception {
        MainActivity main = mainBehindCheck(this);
        View card = main.findViewById(R.id.birthdaycard);
        // With 1 as the first argument, the card greets the student by name and its button reads
        // Thanks; the last two arguments are empty.
        call(main, "showbirthdaycard", 1, server.baseUrl() + "static/card.png", "Have a great day", "", "");
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Happy Birthday Asha Verma!!", text(main, R.id.bdaytext));
        assertEquals("Have a great day", text(main, R.id.bdaystatus));
        assertEquals("Thanks", text(main, R.id.birthdaybuttontext));
        // Thanks only hides the card.
        main.findViewById(R.id.bdaythanksbtn).performClick();
        assertEquals(View.GONE, card.getVisibility());

        String url = server.domain() + "annualday.php/?servername=demoschool";
        call(main, "showbirthdaycard", 2, server.baseUrl() + "static/card.png", "Annual Day tickets are open", "Book", url);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Book", text(main, R.id.birthdaybuttontext));
        assertEquals("Annual Day tickets are open", text(main, R.id.bdaystatus));
        // With 2, the card hides the profile photo, uses the given button text, and its button
        // opens the given link in the web screen.
        assertEquals(View.GONE, main.findViewById(R.id.bdayprofileimage).getVisibility());
        main.findViewById(R.id.bdaythanksbtn).performClick();
        assertEquals(url, started(main, WebpageActivity.class).getStringExtra("redirecturl"));

        // Each video's id is the v parameter of its watch link; the player receives that id and
        // the video's title.
        call(main, "setrecentvideos", new JSONArray("[{\"link\":\"https://www.youtube.com/watch?v=dQw4w9WgXcQ\",\"title\":\"Fractions part 1\",\"subject\":\"Maths\"},"
                + "{\"link\":\"https://www.youtube.com/watch?v=9bZkp7q19f0\",\"title\":\"Plants\",\"subject\":\"Science\"}]"));
        assertEquals("Maths", text(main, R.id.recentvideo1subject));
        assertEquals("Fractions part 1", text(main, R.id.recentvideo1title));
        assertEquals("Science", text(main, R.id.recentvideo2subject));
        assertEquals("Plants", text(main, R.id.recentvideo2title));
        main.findViewById(R.id.recentvideo1image).performClick();
        Intent video = started(main, VideoPlayActivity.class);
        assertEquals("dQw4w9WgXcQ", video.getStringExtra("videoid"));
        assertEquals("Fractions part 1", video.getStringExtra("activityname"));
        main.findViewById(R.id.recentvideo2image).performClick();
        assertEquals("9bZkp7q19f0", started(main, VideoPlayActivity.class).getStringExtra("videoid"));

        View zoom = main.findViewById(R.id.zoomview);
        // The panel must already have a width, or the slide below could not be measured.
        assertTrue(zoom.getWidth() > 0);
        main.findViewById(R.id.zoombutton).performClick();
        idleFor(1100);
        // After about a second, translationX equals 80 dp minus the panel width. If 80 dp is 200
        // px and the panel is 500 px wide, it ends at -300. Six seconds later it is back at 0. The
        // 0.5 tolerance absorbs float rounding.
        assertEquals(functionhelper.dpToPx(80) - zoom.getWidth(), zoom.getTranslationX(), 0.5f);
        idleFor(6000);
        assertEquals(0f, zoom.getTranslationX(), 0.5f);
    }
}
