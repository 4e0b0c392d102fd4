/*
 * Drives the main screen's navigation drawer after the login that HomeScreenTest's helpers set up.
 * It opens the drawer, checks the header, and picks menu entries by id through the NavigationView
 * menu. The tests check which screen or intent each entry starts. They check that reload refreshes
 * profile fields from the portal or reports a failed login, and that switching profile saves the
 * student for the login list. They also check that logout clears the token and saved data, or
 * leaves everything when the portal is down.
 */
package jalnero.com.student;

import static jalnero.com.student.HomeScreenTest.hits;
import static jalnero.com.student.HomeScreenTest.mainBehindCheck;
import static jalnero.com.student.HomeScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTestBase {

    private static void choose(MainActivity main, int option) {
        ((NavigationView) main.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(option, 0);
        // Gives work posted by the selection 400 ms of looper time.
        idleFor(400);
    }

    /** Ends the drawer's slide (its scroller is advanced on draw, which Robolectric does not do). */
    private static void settle(DrawerLayout drawer) {
        idleFor(1000);
        // computeScroll is what a draw would call to move the drawer on.
        drawer.computeScroll();
        idleFor(100);
    }

    private static String header(MainActivity main, int id) {
        // The header is the view at index 0.
        View head = ((NavigationView) main.findViewById(R.id.navigationview)).getHeaderView(0);
        return ((TextView) head.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensProfileSchoolInfoSettingsTourAndPrivacy() throws Exception {
        MainActivity main = mainBehindCheck(this);
        DrawerLayout drawer = main.findViewById(R.id.drawerlayout);
        main.findViewById(R.id.drawerbtn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("Asha Verma", header(main, R.id.teachername));
        assertEquals("Demo Public School", header(main, R.id.schoolname));

        choose(main, R.id.myprofileoption);
        Intent profile = started(main, MyProfileActivity.class);
        // A new photo address, saved as if the profile screen had changed it. The OK result then
        // makes the main screen load it, which shows up as a request to the portal.
        String photo = server.baseUrl() + "static/students/1001-v2.png";
        prefs("profile").edit().putString("photo", photo).commit();
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, null);
        waitFor(() -> hits(this, "/static/students/1001-v2.png") > 0);

        choose(main, R.id.schoolinfooption);
        // Builds the school-info screen from the intent the menu started, because Robolectric only
        // records started intents.
        Activity info = Robolectric.buildActivity(SchoolinfoActivity.class, started(main, SchoolinfoActivity.class)).setup().get();
        assertEquals("Demo Public School", text(info, R.id.fschoolname1));
        assertEquals("Jaipur", text(info, R.id.fcity));
        assertEquals("0141-2222222", text(info, R.id.fphone));
        assertEquals("9876500000", text(info, R.id.fmobile));
        assertEquals("office@demoschool.example", text(info, R.id.femail));

        choose(main, R.id.settingoption);
        started(main, SettingsActivity.class);
        choose(main, R.id.takeatouroption);
        Intent tour = started(main, WebpageActivity.class);
        assertEquals(server.domain() + "takeatour.php/?servername=demoschool", tour.getStringExtra("redirecturl"));
        assertEquals("Take a Tour", tour.getStringExtra("activityname"));
        choose(main, R.id.privacypolicyoption);
        // The privacy entry starts a view intent with an address, not an app screen, so it is
        // taken as it comes.
        Intent privacy = waitForStarted(main);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://schoolapp.example/privacypolicy/studentapp.html", privacy.getDataString());
        // The drawer has closed after the choices.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void reloadDataFetchesSchoolInfoAndLoginAgainOrToastsAFailedLogin() throws Exception {
        // Starts from old values for these profile keys, so a reload shows as a change.
        MainActivity main = mainBehindCheck(this, "schoolname", "Old School", "name", "Old Name", "contactno", "0", "section", "Z");
        assertEquals("Old Name", text(main, R.id.namemainscreen));
        assertEquals("Old School", text(main, R.id.schoolnamemainscreen));
        choose(main, R.id.reloaddataoption);
        waitFor(() -> "Asha Verma".equals(text(main, R.id.namemainscreen)) && "Demo Public School".equals(text(main, R.id.schoolnamemainscreen)));
        // Exactly one school-info request for the reload.
        assertEquals(1, hits(this, "/API/schoolinfo.php"));
        assertEquals("9876543210", text(main, R.id.phonenumbermainscreen));
        assertEquals("VII - A", text(main, R.id.classsectionmainscreen));
        assertEquals("Asha Verma", header(main, R.id.teachername));
        assertEquals(View.GONE, main.findViewById(R.id.splashscreen).getVisibility());

        // Changing the password on the portal makes the next reload's login fail.
        server.passwords.put("1001", "changed");
        choose(main, R.id.reloaddataoption);
        waitForToast("Login Failed: Check username and password");
        // A failed reload still hides the splash and leaves the saved password as it was.
        assertEquals(View.GONE, main.findViewById(R.id.splashscreen).getVisibility());
        assertEquals("pass1001", prefs("profile").getString("password", null));
    }

    @Test
    public void switchProfileSavesTheStudentAndOpensLoginListingIt() throws Exception {
        MainActivity main = mainBehindCheck(this);
        choose(main, R.id.switchprofileoption);
        Intent toLogin = started(main, LoginActivity.class);
        // Switching finishes the main screen and removes the username from profile.
        assertTrue(main.isFinishing());
        assertFalse(prefs("profile").contains("username"));
        // Saved profiles are one JSON object keyed by student id, kept in the default preferences.
        JSONObject saved = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("savedprofiles", "{}")).getJSONObject("1001");
        assertEquals("Asha Verma", saved.getString("name"));
        assertEquals("pass1001", saved.getString("password"));
        assertEquals(server.baseUrl() + "static/students/1001.png", saved.getString("photo"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        RecyclerView rows = login.findViewById(R.id.rview);
        // Two rows, the first being the saved student.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Asha Verma", ((TextView) rows.getChildAt(0).findViewById(R.id.profilename)).getText().toString());
        assertEquals("1001", ((TextView) rows.getChildAt(0).findViewById(R.id.profileid)).getText().toString());
    }

    @Test
    public void logoutClearsTokenAndSavedProfileOrStaysWhenThePortalFails() throws Exception {
        MainActivity main = mainBehindCheck(this);
        // Two stored tokens, so logout must remove only the logged-in student's.
        server.tokens.put("1001", "token-1");
        server.tokens.put("1002", "token-2");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("savedprofiles", "{\"1001\":{\"name\":\"Asha Verma\"},\"1002\":{\"name\":\"Rohan Mehta\"}}").commit();
        choose(main, R.id.logoutoption);
        started(main, SchoolSelectActivity.class);
        waitForToast("Logged Out");
        assertNull(server.token("1001"));
        assertEquals("token-2", server.token("1002"));
        // Only the logged-in student's saved profile is removed.
        assertEquals("{\"1002\":{\"name\":\"Rohan Mehta\"}}", PreferenceManager.getDefaultSharedPreferences(app).getString("savedprofiles", ""));
        assertTrue(prefs("profile").getAll().isEmpty());
        assertTrue(prefs("serverinfo").getAll().isEmpty());
        assertTrue(main.isFinishing());

        MainActivity again = mainBehindCheck(this);
        // With the portal stopped, logout fails: nothing is cleared, the screen stays and nothing
        // is started.
        server.stop();
        choose(again, R.id.logoutoption);
        waitForToast("Failed: Try Again");
        assertFalse(again.isFinishing());
        assertEquals("1001", prefs("profile").getString("username", null));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
