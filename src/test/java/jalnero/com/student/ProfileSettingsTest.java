/*
 * Covers the profile, school info, settings and change-password screens after logging in through
 * the base class. The profile tests check every shown field, the enlarged photo, and the photo
 * upload path: the storage permission, the image picker's result, a size limit, a confirm screen,
 * and the server's copy of the bytes. The settings test saves each theme and restarts into it. The
 * password tests check the form's refusals and that only the new password logs in afterwards. The
 * helpers return the built activities and answers, so each test reads as its steps.
 */
package jalnero.com.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProfileSettingsTest extends AppTestBase {
    /** Login's saved state, loaded as MainActivity loads it. */
    private void enter(String id) throws Exception {
        // Uses the test accounts' password rule: pass followed by the id.
        login(id, "pass" + id);
    }

    private MyProfileActivity profile() {
        // Builds the profile screen and waits until the student's name is shown, so the field
        // checks do not race the load.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitFor(() -> text(profile, R.id.fstudentname1).length() > 0);
        return profile;
    }

    /** Add photo: the storage permission is asked and answered; when granted the image picker opens. */
    private Intent addPhoto(MyProfileActivity profile, boolean grant) {
        profile.findViewById(R.id.addpicbtn).performClick();
        // Dropping this start means the activity read at the end is either the picker or nothing.
        shadowOf(profile).clearNextStartedActivities(); // the permission dialog
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // READ_EXTERNAL_STORAGE is the only permission asked for.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The answer goes straight to the activity's callback; when it is denied no picker starts
        // and this returns null.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return shadowOf(profile).getNextStartedActivity();
    }

    /** The picker's answer: a content Uri of the app's file provider for a file of the given bytes and length. */
    private Intent picked(byte[] bytes, long length) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/photo.png");
        file.getParentFile().mkdirs();
        // Writes the given bytes, then extends the file to length if that is larger; with length 0
        // the file is exactly the bytes, while 1 byte with length 15728641 (15 x 1024 x 1024 + 1)
        // gives a file one byte over 15 MB.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.write(bytes);
            f.setLength(Math.max(length, bytes.length));
        }
        // The file lies in external storage, so the app's file provider can map it to a content
        // Uri.
        Uri uri = FileProvider.getUriForFile(app, "jalnero.com.student.fileprovider", file);
        return new Intent().setData(uri);
    }

    @Test
    public void profileShowsEveryFieldEnlargesThePhotoAndUploadsAPickedOne() throws Exception {
        enter("1001");
        MyProfileActivity profile = profile();
        // Fifteen fields, matched by position with shown; the name appears twice, and the mother's
        // mobile is expected to be empty.
        int[] ids = {R.id.fstudentname1, R.id.fstudentname2, R.id.fclasssec, R.id.fdob, R.id.fadmissionno, R.id.fadmissiondate,
                R.id.ffathersname, R.id.fathersmobile, R.id.fmothersname, R.id.mothersmobile, R.id.fcontactno, R.id.fcaste,
                R.id.faddress, R.id.froute, R.id.fbusno};
        String[] shown = {"Asha Verma", "Asha Verma", "VII A", "2012-08-15", "A-2019-044", "2019-04-01", "Ravi Verma",
                "9876511111", "Meena Verma", "", "9876543210", "General", "12 Lake Road, Sector 4, Jaipur", "Route 3", "BUS-12"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(profile, ids[i]));
        }
        View big = profile.findViewById(R.id.photobig);
        // Tapping the small photo shows the enlarged one, and tapping that hides it again as GONE.
        profile.findViewById(R.id.profile_image).performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        big.performClick();
        assertEquals(View.GONE, big.getVisibility());

        Intent chooser = addPhoto(profile, true);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        byte[] png;
        // The picked image uses the test server's own bytes, so the upload can be compared byte
        // for byte.
        try (InputStream in = new URL(server.baseUrl() + "static/new.png").openStream()) {
            png = in.readAllBytes();
        }
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, picked(png, 0));
        View confirm = profile.findViewById(R.id.selectedscreen);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // Confirming uploads the photo; the server must keep one upload for 1001 with the same
        // bytes and a URL that the app saves under photo in the profile preferences, and the
        // screen sets RESULT_OK.
        confirm.findViewById(R.id.selectedcontinuebtn).performClick();
        waitForToast("Success");
        assertEquals(1, server.photos.size());
        assertEquals("1001", server.photos.get(0).studentid);
        assertArrayEquals(png, server.photos.get(0).bytes);
        String url = server.photos.get(0).url;
        assertEquals(url, prefs("profile").getString("photo", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // baseUrl ends with a slash, and cutting one character short keeps that slash: a url of
        // base plus static/x.png gives the path /static/x.png. The wait checks that the app then
        // loads the new photo.
        String path = url.substring(server.baseUrl().length() - 1);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.path.equals(path)));
    }

    @Test
    public void profilePhotoNeedsPermissionAnImageUpTo15MbAndTheServersLeave() throws Exception {
        enter("1001");
        MyProfileActivity profile = profile();
        // A denied permission starts no picker and shows a toast.
        assertNull(addPhoto(profile, false));
        waitForToast("Storage Permission Denied: Required for choosing image");
        Intent chooser = addPhoto(profile, true);
        // A file one byte over 15 x 1024 x 1024 is refused with a toast before the confirm screen,
        // and nothing is uploaded.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, picked(new byte[]{1}, 15L * 1024 * 1024 + 1));
        waitForToast("Select an image less than 15MB in size");
        assertEquals(View.GONE, profile.findViewById(R.id.selectedscreen).getVisibility());
        assertTrue(server.photos.isEmpty());

        // Student 1002 sees a profile too, but gets no add-photo button.
        enter("1002");
        MyProfileActivity other = profile();
        assertEquals("Rohan Mehta", text(other, R.id.fstudentname1));
        assertEquals(View.GONE, other.findViewById(R.id.addpicbtn).getVisibility());
    }

    @Test
    public void schoolInfoShowsWhatTheMainScreenSavedForTheSchool() throws Exception {
        enter("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        call(main, "initializeapp"); // the main screen's own steps after the licence check
        // Waits for the machine key that this setup writes into the profile preferences before the
        // school info screen reads what was saved.
        waitFor(() -> prefs("profile").contains("machine"));
        SchoolinfoActivity info = Robolectric.buildActivity(SchoolinfoActivity.class).setup().get();
        int[] ids = {R.id.fschoolname1, R.id.fschoolname2, R.id.fcity, R.id.fphone, R.id.fmobile, R.id.femail};
        String[] shown = {"Demo Public School", "Demo Public School", "Jaipur", "0141-2222222", "9876500000", "office@demoschool.example"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(info, ids[i]));
        }
        ImageView logo = info.findViewById(R.id.school_logo);
        // The logo arrives later, so the test waits for a drawable instead of checking at once.
        waitFor(() -> logo.getDrawable() != null);
    }

    @Test
    public void settingsThemeButtonsSaveTheirThemeAndRestartIntoItAndChangePasswordOpens() throws Exception {
        enter("1001");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] buttons = {R.id.theme1button, R.id.theme2button, R.id.theme3button, R.id.theme4button};
        int[] themes = {R.style.DefaultAppTheme, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4};
        Intent restart = null;
        for (int i = 0; i < buttons.length; i++) {
            // Each button stores its style id under apptheme in the default preferences and starts
            // MainActivity with FLAG_ACTIVITY_CLEAR_TASK; the mask checks only that flag.
            settings.findViewById(buttons[i]).performClick();
            assertEquals(themes[i], PreferenceManager.getDefaultSharedPreferences(app).getInt("apptheme", -1));
            restart = shadowOf(settings).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Built from the last restart intent, after theme 4 was saved, the main screen must apply
        // AppTheme4, whose colorPrimary the test expects to resolve to 0xFFD32F2F.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFFD32F2F, primary.data);

        settings.findViewById(R.id.changepassworsetting).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills both password fields and taps done; the caller reads the resulting toast.
     */
    private static void submit(Activity change, String password, String confirm) {
        ((EditText) change.findViewById(R.id.passwordedit)).setText(password);
        ((EditText) change.findViewById(R.id.confirmpasswordedit)).setText(confirm);
        change.findViewById(R.id.passworddonebtn).performClick();
    }

    @Test
    public void changePasswordRefusesAnEmptyPasswordOrConfirmationAndAMismatch() throws Exception {
        enter("1001");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds a password, a confirmation and the expected toast; a single space counts
        // as no password entered.
        String[][] tries = {{" ", "x", "Error: Password not entered"}, {"newpass1", "", "Error: Confirm Password"},
                {"newpass1", "newpass2", "Error: Password doesnot match"}};
        for (String[] t : tries) {
            submit(change, t[0], t[1]);
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        // After a short idle, none of the refused tries may have reached the change-password
        // endpoint, and the old password must still hold.
        idleFor(500);
        assertTrue(server.requests.stream().noneMatch(r -> r.path.contains("changepasswordapi")));
        assertEquals("pass1001", server.password("1001"));
    }

    @Test
    public void changePasswordSucceedsClearsTheProfileAndOnlyTheNewPasswordLogsIn() throws Exception {
        enter("1001");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A matching pair updates the server's password, empties the profile preferences, finishes
        // the screen and sends the user to login.
        submit(change, "newpass1", "newpass1");
        waitForToast("Success");
        assertEquals("newpass1", server.password("1001"));
        assertTrue(prefs("profile").getAll().isEmpty());
        assertTrue(change.isFinishing());
        Intent toLogin = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        View form = ((RecyclerView) login.findViewById(R.id.rview)).getChildAt(0);
        ((EditText) form.findViewById(R.id.usernameview)).setText("1001");
        ((EditText) form.findViewById(R.id.passwordview)).setText("pass1001");
        // After the change the old password is refused, and the new one reaches the main screen.
        form.findViewById(R.id.loginbutton).performClick();
        waitForToast("Login Failed: Check username and password");
        ((EditText) form.findViewById(R.id.passwordview)).setText("newpass1");
        form.findViewById(R.id.loginbutton).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }
}
