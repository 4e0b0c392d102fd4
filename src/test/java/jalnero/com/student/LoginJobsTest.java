/*
 * Covers the path from choosing a school to a running main screen: school selection, the login
 * form, saved profiles, changing school, start-up routing, logout when the server rejects the
 * saved password or cannot be reached, and the offline state. State is kept in the serverinfo
 * preferences for the chosen school, the profile preferences for the logged-in student, and
 * savedprofiles in the default preferences. Several tests write those stores directly and then
 * start an activity to see where it routes. Faults come from stopping the server or clearing the
 * active network. requested and assertLoggedOut read the server's request log to confirm what was
 * sent.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import schoolportal.PortalServer;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void schoolSelectRefusesEmptyAndUnknownNamesThenSavesTheSchoolWhoseLogoLoginShows() {
        SchoolSelectActivity select = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
        // The screen's server URL is pointed at the test server before any click, so the school
        // lookup goes there.
        select.getserverurl = server.getserverUrl();
        EditText name = select.findViewById(R.id.schoolnameview);
        name.setText("  ");
        select.findViewById(R.id.nextbtn).performClick();
        // The toast is read at once, without waitForToast, so this refusal is shown as part of the
        // click itself.
        assertEquals("Error: School Name not entered", ShadowToast.getTextOfLatestToast());
        name.setText("otherschool");
        select.findViewById(R.id.nextbtn).performClick();
        // An unknown school is refused only after the server answers, and it leaves no next screen
        // and no saved servername.
        waitForToast("Error: Check schoolname");
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(prefs("serverinfo").contains("servername"));

        // The spaces around the name are trimmed, so the name is stored as demoschool.
        name.setText(" demoschool ");
        select.findViewById(R.id.nextbtn).performClick();
        Intent toLogin = waitForStarted(select);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The reply's domain, logo, splash and key values are all stored under serverinfo.
        SharedPreferences info = prefs("serverinfo");
        assertEquals("demoschool", info.getString("servername", null));
        assertEquals(server.domain(), info.getString("domain", null));
        assertEquals(server.baseUrl() + "static/logo.png", info.getString("logourl", null));
        assertEquals(server.baseUrl() + "static/splash.png", info.getString("splash", null));
        assertEquals("demo-youtube-key", info.getString("ytapikey", null));

        // Built from the intent the selection started; the logo it shows comes from the saved
        // logourl.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ImageView logo = login.findViewById(R.id.schoollogo2);
        waitFor(() -> logo.getDrawable() != null);
        assertTrue(requested("/static/logo.png"));
    }

    @Test
    public void loginCreatesTheChannelsAndRefusesEmptyOrWrongCredentials() throws Exception {
        selectSchool();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Set<String> channels = new TreeSet<>();
        // Every channel must have high importance and a sound. The TreeSet sorts the ids, so the
        // comparison below does not depend on the order the manager returns them in.
        for (NotificationChannel c : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            assertEquals(NotificationManager.IMPORTANCE_HIGH, c.getImportance());
            assertNotNull(c.getSound());
            channels.add(c.getId());
        }
        assertEquals("[Circulars, Events, Gallery, Others]", channels.toString());

        // With no saved profiles, the list holds only the form, at index 0.
        View form = ((RecyclerView) login.findViewById(R.id.rview)).getChildAt(0);
        EditText user = form.findViewById(R.id.usernameview);
        EditText password = form.findViewById(R.id.passwordview);
        // The username is checked before the password, each with its own toast, shown at once.
        form.findViewById(R.id.loginbutton).performClick();
        assertEquals("Error: Username not entered", ShadowToast.getTextOfLatestToast());
        user.setText("1001");
        form.findViewById(R.id.loginbutton).performClick();
        assertEquals("Error: Password not entered", ShadowToast.getTextOfLatestToast());
        // This is the other seeded student's password, so the server rejects it for 1001.
        password.setText("pass1002");
        form.findViewById(R.id.loginbutton).performClick();
        waitForToast("Login Failed: Check username and password");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login saves no username and registers no notification token for 1001.
        assertFalse(prefs("profile").contains("username"));
        assertNull(server.token("1001"));
    }

    @Test
    public void savedProfilesAreListedAboveTheFormAndATapLogsInWithTheSavedPassword() throws Exception {
        selectSchool();
        saveProfiles();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RecyclerView rows = login.findViewById(R.id.rview);
        // The two saved profiles come first and the form is the third row.
        assertEquals(3, rows.getChildCount());
        assertNotNull(rows.getChildAt(2).findViewById(R.id.loginbutton));
        View rohan = rows.getChildAt(1);
        assertEquals("Rohan Mehta", ((TextView) rohan.findViewById(R.id.profilename)).getText().toString());
        assertEquals("1002", ((TextView) rohan.findViewById(R.id.profileid)).getText().toString());
        ImageView photo = rohan.findViewById(R.id.profileimage);
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(requested("/static/students/1002.png"));

        // Tapping a saved profile logs in with its stored password, with nothing typed.
        rohan.performClick();
        Intent toMain = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The profile store now holds the server's data for 1002, including class, section and two
        // sessions.
        SharedPreferences p = prefs("profile");
        assertEquals("1002", p.getString("username", null));
        assertEquals("Rohan Mehta", p.getString("name", null));
        assertEquals("pass1002", p.getString("password", null));
        assertEquals("VIII", p.getString("classname", null));
        assertEquals("B", p.getString("section", null));
        assertEquals(2, p.getStringSet("sessionlist", null).size());
        // The instance token is registered with the server under 1002 and also stored in the
        // profile preferences.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, server.token("1002"));
        assertEquals(token, p.getString("notificationtoken", null));
    }

    @Test
    public void changeSchoolClearsServerInfoAndSavedProfilesAndOpensSchoolSelect() throws Exception {
        selectSchool();
        saveProfiles();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Change school empties serverinfo and removes savedprofiles, then opens school select and
        // finishes the login screen.
        login.findViewById(R.id.changeschoolbtn).performClick();
        assertEquals(SchoolSelectActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(prefs("serverinfo").getAll().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("savedprofiles"));
    }

    @Test
    public void startUpOpensSchoolSelectWithNothingSavedAndLoginWithOnlyASchool() throws Exception {
        // With nothing saved, start-up goes to school select. With a school saved but no login, it
        // goes to login. Both cases finish the main screen.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SchoolSelectActivity.class.getName(),
                shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bare.isFinishing());
        selectSchool();
        MainActivity school = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(school).getNextStartedActivity().getComponent().getClassName());
        assertTrue(school.isFinishing());
    }

    @Test
    public void backOnTheRefusedLicenceScreenClosesTheApp() throws Exception {
        login("1001", "pass1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.errorscreen).getVisibility() == View.VISIBLE);
        // Back on the licence error finishes the main screen instead of returning to an earlier
        // one.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUpLogsOutAStudentWhosePasswordTheServerNoLongerAccepts() throws Exception {
        login("1001", "pass1001");
        saveProfiles();
        // Changing the password on the server makes the stored one fail when start-up checks it.
        server.passwords.put("1001", "changed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertLoggedOut(main);
        // Only the rejected student's entry is dropped from savedprofiles; the other one survives.
        JSONObject saved = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("savedprofiles", ""));
        assertFalse(saved.has("1001"));
        assertTrue(saved.has("1002"));
    }

    @Test
    public void startUpWithTheServerUnreachableShowsErrorLoadingWhoseLoginAgainLogsOut() throws Exception {
        login("1001", "pass1001");
        // The port is kept so the restarted server answers at the same address the app has stored.
        int port = server.port();
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View again = main.findViewById(R.id.loginagainbutton);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals("Error Loading\nSwipe down to refresh\n\nOr Login Again",
                ((TextView) main.findViewById(R.id.crasherrortext)).getText().toString());
        // The load error reuses the internet-error view, with the splash hidden and a login-again
        // button shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.interneterrorscreen).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.splashscreen).getVisibility());

        // Restarted from the seed data before the button is pressed, so the logout's delete
        // request can reach it.
        server = PortalServer.start(port, Paths.get(PortalServer.SEED));
        again.performClick();
        assertLoggedOut(main);
    }

    @Test
    public void withoutNetworkTheInternetErrorShowsWithNoUpdatePromptAndASwipeDownChecksAgain() throws Exception {
        login("1001", "pass1001");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network info is kept so it can be restored later; clearing it makes the app
        // see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update check is awaited so its failure has settled before the screen is inspected.
        // With no store app present it fails with ERROR_PLAY_STORE_NOT_FOUND.
        Task<AppUpdateInfo> update = AppUpdateManagerFactory.create(app).getAppUpdateInfo();
        waitFor(update::isComplete);
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) update.getException()).getErrorCode());
        // The extra idle lets the screen react to the finished update check before its views are
        // read.
        idleFor(500);
        View offline = main.findViewById(R.id.interneterrorscreen);
        View errorscreen = main.findViewById(R.id.errorscreen);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("No Internet Connection\nSwipe down to refresh",
                ((TextView) main.findViewById(R.id.crasherrortext)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.loginagainbutton).getVisibility());
        assertEquals(View.GONE, errorscreen.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the swipe reruns start-up. It reaches the licence refusal, hides
        // the offline view and stops the refresh spinner.
        swipeDown(main);
        waitFor(() -> errorscreen.getVisibility() == View.VISIBLE);
        assertEquals("License Expired\nContact Vendor", ((TextView) main.findViewById(R.id.errortext)).getText().toString());
        assertEquals(View.GONE, offline.getVisibility());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh)).isRefreshing());
    }

    private void saveProfiles() throws Exception {
        // Two saved profiles, keyed by account id, each with a name, password and photo link,
        // stored as one JSON string under savedprofiles.
        JSONObject saved = new JSONObject()
                .put("1001", new JSONObject().put("name", "Asha Verma").put("password", "pass1001")
                        .put("photo", server.baseUrl() + "static/students/1001.png"))
                .put("1002", new JSONObject().put("name", "Rohan Mehta").put("password", "pass1002")
                        .put("photo", server.baseUrl() + "static/students/1002.png"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("savedprofiles", saved.toString()).commit();
    }

    private boolean requested(String path) {
        // Exact match on the path alone; the query is held separately in each request.
        return server.requests.stream().anyMatch(r -> r.path.equals(path));
    }

    private void assertLoggedOut(MainActivity main) {
        // Logout must open school select, show a toast, empty both preference files and send the
        // server a delete for account 1001.
        Intent out = waitForStarted(main);
        assertEquals(SchoolSelectActivity.class.getName(), out.getComponent().getClassName());
        assertEquals("Logged Out", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("profile").getAll().isEmpty());
        assertTrue(prefs("serverinfo").getAll().isEmpty());
        assertTrue(server.requests.stream().anyMatch(r -> "delete".equals(r.param("action")) && "1001".equals(r.param("accountid"))));
    }

    /** A finger dragged down the screen, as a person refreshes. */
    private static void swipeDown(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Every event shares the start time t. The pointer moves from y 100 to 600 in ten 50 px
        // steps, 10 ms apart, which is long enough to trigger a refresh.
        long t = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 100 + 50 * i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 600, 0));
        SwipeRefreshLayout layout = activity.findViewById(R.id.swiperefresh);
        // The refreshing flag must be set by the gesture alone, before the listener runs.
        assertTrue(layout.isRefreshing());
        // The layout calls its listener when its spinner's View animation ends; Robolectric's stand-in
        // animations never report that end to the view, so the end is reported here.
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The spinner view is found by its simple class name, so the test needs no reference
            // to that class itself.
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                call(layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }
}
