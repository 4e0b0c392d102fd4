/*
 * Tests the online classes area: the tabbed OnlineClassesActivity with its home banners, class
 * list and live classes, the single class screen OnlineClassActivity with its videos and
 * documents, and the views the server records for each item opened. Every test logs in student
 * 1001 and opens the tabs through openClasses, or through openMathsClass, which taps the first
 * class and builds the started activity from its intent. Most checks join several view texts into
 * one string with texts and compare it to one expected line. The last test recreates the tabs,
 * then points the app at a socket that never answers and lets the requests fail after the screen
 * is destroyed.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.stream.Collectors;

import jalnero.com.student.helpingclasses.variableinfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class OnlineClassesTest extends AppTestBase {
    /**
     * Set by openClasses and read by the tests for its three tab fragments.
     */
    private OnlineClassesActivity classes;

    @Test
    public void tabsListPagedBannersAndClassesAClassSwitchesVideosAndDocsAndAVideoOpensThePlayer() throws Exception {
        OnlineClassActivity one = openMathsClass();
        TabLayout tabs = classes.findViewById(R.id.tablayout);
        assertEquals("Home Classes Live Classes", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // Each tab fragment exposes its list as mrecyclerview; the banners belong to the Home tab
        // and the classes to the Classes tab.
        RecyclerView banners = classes.mhomefragment.mrecyclerview, list = classes.mclassesfragment.mrecyclerview;
        waitFor(() -> banners.getAdapter().getItemCount() == 2);
        assertEquals("New Maths batch Extra classes every Saturday. December 31, 2024 Mr. Khan",
                texts(row(banners, 0), R.id.bannerheading, R.id.bannerdescription, R.id.bannerdate, R.id.postedby));
        // getVisibility returns an int, so 0 means the Maths row's new badge is VISIBLE and 8
        // means the Science row's badge is GONE.
        assertEquals("Maths Mr. Khan 0 Science 8", texts(list.getChildAt(0), R.id.classsubject, R.id.classpostedby) + " "
                + list.getChildAt(0).findViewById(R.id.newgifview).getVisibility() + " " + texts(list.getChildAt(1), R.id.classsubject)
                + " " + list.getChildAt(1).findViewById(R.id.newgifview).getVisibility());

        assertEquals("Maths", texts(one.findViewById(R.id.toolbarname)));
        RecyclerView rv = one.findViewById(R.id.rview);
        // The class opens on videos with two rows; the docs button switches the same list to three
        // document rows, and the videos button switches it back.
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("Fractions part 1 19 Nov", texts(rv.getChildAt(0), R.id.title, R.id.dateview));
        one.findViewById(R.id.docsbutton).performClick();
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("1 Worksheet 1 19 Nov", texts(rv.getChildAt(0), R.id.docnumber, R.id.title, R.id.dateview));
        one.findViewById(R.id.videosbutton).performClick();
        // Waiting for a thumbnail view in row 1 makes sure the video rows are bound, not leftover
        // document rows.
        waitFor(() -> rv.getChildCount() == 2 && rv.getChildAt(1).findViewById(R.id.thumblain) != null);
        // For each endpoint, the pages asked for, joined in order, must be exactly 01: page 0 and
        // then page 1, with no repeat and no third page.
        for (String work : new String[]{"getbanner", "getclass", "getliveclass", "getdocs"}) {
            waitFor(() -> server.requests.stream().filter(r -> work.equals(r.param("work"))).map(r -> r.param("page")).collect(Collectors.joining()).equals("01"));
        }

        // Tapping the thumbnail starts VideoPlayActivity with the video's id, comment settings and
        // title, and the server is expected to record a view of video 101.
        rv.getChildAt(0).findViewById(R.id.thumblain).performClick();
        Intent play = waitForStarted(one);
        assertEquals(VideoPlayActivity.class.getName() + " 101 1 1 dQw4w9WgXcQ Fractions part 1", play.getComponent().getClassName() + " "
                + play.getStringExtra("activityid") + " " + play.getExtras().getInt("commentstatus") + " " + play.getExtras().getInt("commentcount")
                + " " + play.getStringExtra("videoid") + " " + play.getStringExtra("activityname"));
        waitForView("video 101");
    }

    @Test
    public void aDocLinkOpensItsUrlAndADocFileOnceAllowedIsDownloadedAndOpenedEachRecorded() throws Exception {
        OnlineClassActivity one = openMathsClass();
        RecyclerView rv = one.findViewById(R.id.rview);
        one.findViewById(R.id.docsbutton).performClick();
        waitFor(() -> rv.getChildCount() == 3);
        // Row 1 is a link document and opens its address in a view intent; row 0 is a file and
        // first asks for storage.
        rv.getChildAt(1).performClick();
        Intent link = waitForStarted(one);
        assertEquals(Intent.ACTION_VIEW + " https://example.org/fractions", link.getAction() + " " + link.getDataString());
        waitForView("doc 103");

        rv.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(one).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set on the app and then reported to the callback with the same code and
        // permissions the activity asked with.
        one.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        waitFor(() -> shadowOf(dm).getRequestCount() == 1);
        // Request ids are not assumed; the loop counts up from 0 to the first id the shadow
        // manager holds.
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        DownloadManager.Request req = shadowOf(dm).getRequest(id);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "worksheet1.pdf");
        String url = server.baseUrl() + "static/docs/worksheet1.pdf";
        // The request must download the document's static URL into the public Downloads folder
        // under the document's file name.
        assertEquals(url + " " + Uri.fromFile(file), shadowOf(req).getUri() + " " + shadowOf(req).getDestination());
        ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().toPath()); // Download/ under it, as on a device
        // Writes the bytes the test server serves for this URL into the request's destination
        // file.
        try (InputStream in = new URL(url).openStream()) {   // the download manager's work
            Files.write(file.toPath(), in.readAllBytes());
        }
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Every receiver for download completion gets the broadcast, with the class activity as
        // its context.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(done)) r.onReceive(one, done); // a device passes the registering activity
        Intent open = waitForStarted(one);
        // The completed file opens as a PDF through a content Uri of the app's file provider, and
        // the server records it as a view of document 102.
        assertEquals(Intent.ACTION_VIEW + " application/pdf content://jalnero.com.student.fileprovider/downloads/worksheet1.pdf",
                open.getAction() + " " + open.getType() + " " + open.getDataString());
        waitForView("doc 102");
    }

    @Test
    public void liveClassesOpenOnlyWhileRunningAndRecordTheVisitAndAReplayOpensThePlayer() throws Exception {
        openClasses();
        RecyclerView live = classes.mliveClassFragment.mrecyclerview;
        // Of the three live classes, the first has not started, the second is running and the
        // third is over, as the toasts show; the first row's replay button is GONE (8).
        waitFor(() -> live.getChildCount() == 3);
        assertEquals("Maths Mr. Khan 8", texts(live.getChildAt(0), R.id.classsubject, R.id.classpostedby) + " "
                + live.getChildAt(0).findViewById(R.id.replayvideobutton).getVisibility());
        live.getChildAt(0).performClick();
        waitForToast("Class Not Started");
        live.getChildAt(2).performClick();
        waitForToast("Class Over");
        // Waits 300 ms so that any request or start caused by the two refused taps would have
        // shown up; none may.
        idleFor(300);
        assertEquals("[] null", server.views + " " + shadowOf(classes).getNextStartedActivity());
        live.getChildAt(1).performClick();
        Intent join = waitForStarted(classes);
        // Only the running class opens its meeting link, and that visit is recorded as a view of
        // live class 32.
        assertEquals(Intent.ACTION_VIEW + " https://meet.example/sci-live-now", join.getAction() + " " + join.getDataString());
        waitForView("liveclass 32");

        // The finished class offers a replay that opens the player without an activityid extra,
        // unlike a class video.
        live.getChildAt(2).findViewById(R.id.replayvideobutton).performClick();
        Intent replay = waitForStarted(classes);
        assertEquals(VideoPlayActivity.class.getName() + " kJQP7kiw5Fk Maths revision", replay.getComponent().getClassName() + " "
                + replay.getStringExtra("videoid") + " " + replay.getStringExtra("activityname"));
        assertFalse(replay.hasExtra("activityid"));
    }

    @Test
    public void tabsComeBackForTheSameStudentAfterRecreationAndAnswersAfterClosingAreDropped() throws Exception {
        login("1001", "pass1001");
        // The same explicit intent is used twice below, so both activities load for student 1001.
        Intent intent = new Intent(app, OnlineClassesActivity.class).putExtra("accountid", "1001");
        ActivityController<OnlineClassesActivity> tabs = Robolectric.buildActivity(OnlineClassesActivity.class, intent).setup();
        // Recreating the activity loads its data again, so each of the three tab endpoints must be
        // asked at least twice for student 1001.
        tabs.recreate();
        for (String work : new String[]{"getbanner", "getclass", "getliveclass"}) {
            waitFor(() -> server.requests.stream().filter(r -> work.equals(r.param("work")) && "1001".equals(r.param("accountid"))).count() >= 2);
        }
        for (int i = 0; i < 3; i++) {   // the pager's restored tabs
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
            // which finds the three restored tab fragments after recreation.
            Fragment tab = tabs.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            RecyclerView list = tab.getView().findViewById(R.id.rview);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
        }

        // The socket accepts connections into a backlog of 50 but is never read, so requests to it
        // hang until it is closed at the end of this block.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {   // takes requests, never answers
            // variableinfo.domain is a static base address, so requests the app starts after this
            // line go to the silent socket.
            variableinfo.domain = "http://127.0.0.1:" + silent.getLocalPort() + "/API/";
            // The new activity is taken through its whole lifecycle to destruction while its
            // requests are still waiting.
            Robolectric.buildActivity(OnlineClassesActivity.class, intent).setup().pause().stop().destroy();
        }
        // The wait gives those failed requests time to reach the destroyed activity's handlers
        // before the test ends.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end); // the closed socket's errors come in meanwhile
    }

    /** Online Classes with the extras the home grid puts. */
    private void openClasses() throws Exception {
        // Logs in first, then builds and sets up the activity and keeps it in the classes field.
        login("1001", "pass1001");
        classes = Robolectric.buildActivity(OnlineClassesActivity.class, new Intent(app, OnlineClassesActivity.class)
                .putExtra("accountid", "1001").putExtra("viewingtype", "student")).setup().get();
    }

    /** The Classes tab's first class, Maths, opened by a tap. */
    private OnlineClassActivity openMathsClass() throws Exception {
        openClasses();
        RecyclerView list = classes.mclassesfragment.mrecyclerview;
        // Waits for both class rows before tapping the first, Maths, then builds
        // OnlineClassActivity from the intent that the tap started.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        return Robolectric.buildActivity(OnlineClassActivity.class, waitForStarted(classes)).setup().get();
    }

    /** Waits for the server to record the view "type id" of student 1001 in session 7. */
    private void waitForView(String view) {
        // A view matches only when its type and id form the given string and it belongs to student
        // 1001, company 7 and account type student.
        waitFor(() -> server.views.stream().anyMatch(v -> (v.type + " " + v.id).equals(view)
                && v.studentid.equals("1001") && "7".equals(v.companyid) && "student".equals(v.accounttype)));
    }

    /** Row i of a list, scrolled into view. */

    /** A text view's text; else the texts of the views with these ids under v (or of v's children), joined by spaces. */
    static String texts(View v, int... ids) {
        // A TextView yields its own text; any other view is treated as a ViewGroup.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        // With ids, the loop looks each one up under v; without ids, it walks v's direct children.
        // Each part goes through texts again, so a layout without ids yields all its children's
        // texts. For example, texts(row, R.id.classsubject, R.id.classpostedby) gives "Maths Mr.
        // Khan".
        for (int i = 0; i < (ids.length > 0 ? ids.length : ((ViewGroup) v).getChildCount()); i++) {
            sb.append(i > 0 ? " " : "").append(texts(ids.length > 0 ? v.findViewById(ids[i]) : ((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
