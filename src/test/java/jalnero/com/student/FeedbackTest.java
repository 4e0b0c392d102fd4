/*
 * Drives the feedback screen against the portal server the tests start. Each test logs student
 * 1001 in, opens the screen, fills subject and description, may attach a file through the system
 * chooser, and presses send. The helpers must run in order: open sets the screen field that pick
 * and fileName both read. Assertions then check the toast the screen shows and the fields the
 * server recorded in its feedback list.
 */
package jalnero.com.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import schoolportal.PortalServer;

public class FeedbackTest extends AppTestBase {
    /**
     * Set only by open and null until then, so every test calls open before pick or fileName.
     */
    private SendFeedbackActivity screen;

    private void open() throws Exception {
        login("1001", "pass1001");
        // Granted before the activity is built, so the screen starts with the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
    }

    private void pick(String name, long size, byte[] bytes) {
        screen.findViewById(R.id.attachmentlayout).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Clicking the attachment row must start a chooser that wraps ACTION_GET_CONTENT; both
        // actions are joined into one string so a mismatch in either shows up in a single failure
        // message.
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_GET_CONTENT,
                chooser.getAction() + " " + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The chooser is answered with RESULT_OK and a content Uri from CommentsTest.picked; the
        // reported size is passed apart from the bytes, so the size limit can be tested without
        // building a file that large.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(CommentsTest.picked(app, name, size, bytes)));
    }

    private String fileName() {
        return ((TextView) screen.findViewById(R.id.filename)).getText().toString();
    }

    @Test
    public void feedbackWithAnAttachmentIsSentAndHeldByTheServer() throws Exception {
        open();
        ((EditText) screen.findViewById(R.id.feedbacksubject)).setText("  Bus timing ");
        ((EditText) screen.findViewById(R.id.feedbackdescription)).setText("Bus 12 comes at 7:40, it's late.");
        byte[] pdf = "%PDF-1.4 timetable".getBytes(StandardCharsets.UTF_8);
        pick("timetable.pdf", pdf.length, pdf);
        assertEquals("timetable.pdf", fileName());
        screen.findViewById(R.id.createfeebackbutton).performClick();
        waitForToast("Success");
        // A successful send also finishes the screen.
        assertTrue(screen.isFinishing());
        assertEquals(1, server.feedback.size());
        PortalServer.Feedback sent = server.feedback.get(0);
        // Account id, app type and poster name are not typed on the screen; they come from the
        // logged-in student.
        assertEquals("1001", sent.accountid);
        assertEquals("student", sent.apptype);
        assertEquals("Asha Verma", sent.postedby);
        // The subject was typed with spaces around it and must arrive trimmed.
        assertEquals("Bus timing", sent.subject);
        assertEquals("Bus 12 comes at 7:40, it's late.", sent.description);
        assertEquals("timetable.pdf", sent.attachmentName);
        assertArrayEquals(pdf, sent.attachmentBytes);
    }

    @Test
    public void aFileWhoseNameHoldsItsFolderIsSentUnderItsOwnName() throws Exception {
        open();
        ((EditText) screen.findViewById(R.id.feedbacksubject)).setText("Scan");
        ((EditText) screen.findViewById(R.id.feedbackdescription)).setText("Page one");
        byte[] pdf = "%PDF-1.4 page".getBytes(StandardCharsets.UTF_8);
        // The chosen file's display name includes the folder part Scans/, but only the last
        // segment, page1.pdf, may reach the server.
        pick("Scans/page1.pdf", pdf.length, pdf);
        screen.findViewById(R.id.createfeebackbutton).performClick();
        waitForToast("Success");
        assertEquals("page1.pdf", server.feedback.get(0).attachmentName);
        assertArrayEquals(pdf, server.feedback.get(0).attachmentBytes);
    }

    @Test
    public void emptySubjectOrDescriptionAndFilesOver15MbAreRefused() throws Exception {
        open();
        EditText subject = screen.findViewById(R.id.feedbacksubject);
        // Whitespace alone counts as an empty subject. The description is still blank, so the next
        // click, with a real subject, reports the description instead.
        subject.setText("   ");
        screen.findViewById(R.id.createfeebackbutton).performClick();
        assertEquals("Error: Empty Subject", ShadowToast.getTextOfLatestToast());
        subject.setText("Bus timing");
        screen.findViewById(R.id.createfeebackbutton).performClick();
        assertEquals("Error: Empty Description", ShadowToast.getTextOfLatestToast());

        // The reported size is 15 × 1024 × 1024 + 1 = 15728641 bytes, one byte over the limit, so
        // the file is refused and the file name stays blank.
        pick("video.mp4", 15L * 1024 * 1024 + 1, new byte[1]);
        assertEquals("Select files less than 15MB in size", ShadowToast.getTextOfLatestToast());
        assertEquals("", fileName());
        ((EditText) screen.findViewById(R.id.feedbackdescription)).setText("Late bus");
        screen.findViewById(R.id.createfeebackbutton).performClick();
        waitForToast("Success");
        // The refused file leaves nothing attached, so the feedback is stored with a null
        // attachment name.
        assertEquals(null, server.feedback.get(0).attachmentName);
    }
}
