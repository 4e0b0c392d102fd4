/*
 * Tests the comments screen for one announcement, whose seed holds three comments. The tests check
 * how each account's rows look, that an attachment enlarges and back closes it, and that posting
 * refuses empty, repeated and oversized input. They also check that text and images reach the
 * portal and that polling picks up a new comment once. The last test checks that polling ends when
 * the screen closes and that comments return after recreation. Picked files are faked through the
 * shadow content resolver.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import schoolportal.PortalServer;

public class CommentsTest extends AppTestBase {
    private CommentsActivity screen;
    private RecyclerView list;

    /** A file a picker hands back: a content Uri whose provider answers its name, size and bytes. */
    static Uri picked(Application app, String name, long size, byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + name);
        RoboCursor info = new RoboCursor();
        info.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        info.setResults(new Object[][]{{name, size}});
        shadowOf(app.getContentResolver()).setCursor(uri, info);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private void open() throws Exception {
        login("1001", "pass1001");
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("activityname", "announcements").putExtra("activityid", "41");
        screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.rview);
        // Three rows is the seeded count for this announcement.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    private long fetches() {
        // Counts the fetchcomment requests the portal received, read from the work field of the
        // posted form.
        return server.requests.stream().filter(r -> "fetchcomment".equals(r.body.get("work"))).count();
    }

    @Test
    public void commentsShowInitialsColouredByAccountAndAnAttachmentEnlargesUntilBack() throws Exception {
        open();
        String[][] expected = {{"M", "Mrs. Rao", "Teacher", "Please bring the signed slip."}, {"O", "Office", "Admin", "The meeting starts at 10 am."},
                {"R", "Rohan Mehta", "student", "Okay ma'am"}};
        // One colour per account type, in seed order: teacher, admin, student.
        int[] colours = {R.color.teacheraccountcolor, R.color.adminaccountcolor, R.color.studentaccountcolor};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.commentbyshortname));
            assertEquals(expected[i][1], text(row, R.id.commentby));
            assertEquals(expected[i][2], text(row, R.id.accounttype));
            assertEquals(expected[i][3], text(row, R.id.commenttext));
            int colour = ContextCompat.getColor(app, colours[i]);
            assertEquals(colour, ((TextView) row.findViewById(R.id.accounttype)).getCurrentTextColor());
            assertEquals(colour, ((GradientDrawable) row.findViewById(R.id.commentbyshortname).getBackground()).getColor().getDefaultColor());
            // Only the second seeded comment has an attachment.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.attachmenticon).getVisibility());
        }
        // Upper-cased so the check holds whether the time prints am or AM.
        assertEquals("10:03 AM", text(row(list, 1), R.id.commenttime).toUpperCase());

        View big = screen.findViewById(R.id.photobig);
        assertEquals(View.GONE, big.getVisibility());
        row(list, 1).findViewById(R.id.attachmenticon).performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        // The first back press closes the enlarged photo and keeps the screen; only the second
        // finishes it.
        screen.onBackPressed();
        assertEquals(View.GONE, big.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postingRefusesEmptyAndDoubleSendsAndLargeImagesAndNewCommentsArriveOnceByPolling() throws Exception {
        open();
        View send = screen.findViewById(R.id.submitbutton), bar = (View) send.getParent();
        EditText field = bar.findViewById(R.id.commenttext);
        send.performClick();
        assertEquals("Error: Empty Comment", ShadowToast.getTextOfLatestToast());

        field.setText("  Thank you  ");
        send.performClick();
        // The second tap comes before the first answer, so it is refused while a send is in
        // flight.
        send.performClick();
        assertEquals("Still submitting previous comment", ShadowToast.getTextOfLatestToast());
        waitForToast("Success");
        assertEquals("", field.getText().toString());
        List<PortalServer.Comment> stored = server.comments("announcements", 41);
        assertEquals(4, stored.size());
        // Stored trimmed, after the three seeded comments.
        assertEquals("Thank you", stored.get(3).comment);
        // Sent under the logged-in student's id.
        assertEquals("1001", stored.get(3).accountid);
        assertEquals(null, stored.get(3).attachmentName);

        long before = fetches();
        // The test moves the looper in 3000 ms steps to bring on the next poll.
        idleFor(3000);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null); // pinned to the newest
        assertEquals("Asha Verma", text(row(list, 3), R.id.commentby));
        assertEquals("Thank you", text(row(list, 3), R.id.commenttext));
        // Each step moves the clock one poll period. The count must rise by three while the list
        // stays at four rows, so no poll added the new comment twice.
        waitFor(() -> {
            idleFor(3000);
            return fetches() >= before + 3; // the poll after it was answered, and it repeated nothing
        });
        assertEquals(4, list.getAdapter().getItemCount());

        // Granted so that tapping attach goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View attach = bar.findViewById(R.id.attachmenticon);
        View preview = screen.findViewById(R.id.attachmentImage);
        attach.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // One byte over 15 MiB in reported size, with a single byte of content, so the refusal
        // rests on the SIZE column alone.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(app, "big.jpg", 15L * 1024 * 1024 + 1, new byte[1])));
        assertEquals("Select an image less than 15MB in size", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.getVisibility());

        byte[] png;
        // Real PNG bytes from the portal, so the app can decode a preview.
        try (InputStream in = new URL(server.baseUrl() + "static/photo.png").openStream()) {
            png = in.readAllBytes();
        }
        attach.performClick();
        pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(app, "photo.png", png.length, png)));
        assertEquals(View.VISIBLE, preview.getVisibility());
        field.setText("Slip attached");
        send.performClick();
        waitFor(() -> server.comments("announcements", 41).size() == 5);
        waitForToast("Success");
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, preview.getVisibility());
        PortalServer.Comment withImage = server.comments("announcements", 41).get(4);
        assertEquals("Slip attached", withImage.comment);
        assertEquals("photo.png", withImage.attachmentName);
        // The upload carries the picked file's name and its exact bytes.
        assertTrue(Arrays.equals(png, withImage.attachmentBytes));

        // Two picks arrive as clip data with no data Uri, and the preview still shows.
        ClipData two = ClipData.newRawUri("", picked(app, "a.png", png.length, png));
        two.addItem(new ClipData.Item(picked(app, "b.png", png.length, png)));
        attach.performClick();
        Intent both = new Intent();
        both.setClipData(two);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, both);
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    @Test
    public void pollingStopsWhenTheScreenClosesAndTheCommentsComeBackAfterRecreation() throws Exception {
        login("1001", "pass1001");
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("activityname", "announcements").putExtra("activityid", "41");
        ActivityController<CommentsActivity> shown = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
        RecyclerView rows = shown.get().findViewById(R.id.rview);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        idleFor(3000); // the next poll is on its way
        shown.pause().stop().destroy();
        // Half a second of real time lets any request already sent reach the portal before the
        // count is taken.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        long sent = fetches();
        // Three poll periods of looper time, each followed by real time in which a stray request
        // could arrive; none may.
        for (int i = 0; i < 3; i++) {
            idleFor(3000);
            Thread.sleep(100);
        }
        assertEquals(sent, fetches());

        // recreate tears down and rebuilds the activity, so the next check shows that restored
        // state gives one comments fragment, not two.
        ActivityController<CommentsActivity> again = Robolectric.buildActivity(CommentsActivity.class, intent).setup().recreate();
        RecyclerView restored = again.get().findViewById(R.id.rview);
        waitFor(() -> restored.getAdapter().getItemCount() == 3);
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommentsFragment).count());
        // Every fetch from both screens asked for activity 41, so the recreated screen kept its
        // extras.
        assertTrue(server.requests.stream().filter(r -> "fetchcomment".equals(r.body.get("work"))).allMatch(r -> "41".equals(r.body.get("activityid"))));
    }
}
