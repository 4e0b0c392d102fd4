/*
 * Drives the notices screen (MessageSeeActivity) end to end against the base class's test server,
 * after logging in student 1001. The first test checks paging as rows are brought into view, the
 * colour of each row's date card, the opened notice with its share and comments actions, and the
 * legend's timed hiding. The second checks the attachment path: a storage permission request, a
 * DownloadManager request into the public Downloads folder and, once the completion broadcast
 * arrives, a view intent through the app's file provider. Both start with open(), which sets the
 * notices and list fields that the helpers read.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoticesTest extends AppTestBase {
    private MessageSeeActivity notices;
    private RecyclerView list;

    /**
     * Logs in, then builds and starts the activity, then waits until the first page has produced
     * at least one row; the helpers below use the fields set here, so each test calls this first.
     */
    private void open() throws Exception {
        login("1001", "pass1001");
        notices = Robolectric.buildActivity(MessageSeeActivity.class).setup().get();
        list = notices.findViewById(R.id.msgseerview);
        waitFor(() -> list.getChildCount() > 0);
    }

    /**
     * Reads the background colour of the date card in the row at this position, found through the
     * base class's row helper.
     */
    private int dateColour(int position) {
        return ((CardView) row(list, position).findViewById(R.id.datecard)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Lists each recorded request to the messages endpoint as accountid/companyid/page, in the
     * order sent; 1001/7/0 means student 1001, company 7, page 0.
     */
    private List<String> pages() {
        return server.requests.stream().filter(r -> r.path.contains("messageseeapi"))
                .map(r -> r.query.get("accountid") + "/" + r.query.get("companyid") + "/" + r.query.get("page")).collect(Collectors.toList());
    }

    @Test
    public void noticesPageAsTheListScrollsAndOpenShareCloseCommentAndShowTheLegend() throws Exception {
        open();
        // Opening the screen alone asks only for page 0.
        assertEquals(List.of("1001/7/0"), pages());
        View first = row(list, 0);
        assertEquals("Fee reminder", text(first, R.id.noticeseeheading));
        assertEquals("22 Nov", text(first, R.id.noticeseedate));
        assertEquals("Friday", text(first, R.id.noticeseeday));
        assertTrue(text(first, R.id.noticeseetimeago).endsWith(" ago"));
        // Rows 0, 1, 2 and 5 are different kinds of notice, and each kind has its own colour
        // resource for the date card.
        assertEquals(ContextCompat.getColor(app, R.color.notice), dateColour(0));
        assertEquals(ContextCompat.getColor(app, R.color.homework), dateColour(1));
        assertEquals(ContextCompat.getColor(app, R.color.teacherspecific), dateColour(2));
        assertEquals(ContextCompat.getColor(app, R.color.ciruclar), dateColour(5));

        // Bringing row 9 into view nears the end of the first page, and the list is expected to
        // fetch the next one, which grows it to 12 items.
        row(list, 9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Half-yearly results", text(row(list, 11), R.id.noticeseeheading));
        View progress = notices.findViewById(R.id.loadMoreProgressBar);
        waitFor(() -> pages().size() == 3 && progress.getVisibility() == View.INVISIBLE); // page 2 came back empty
        // Revisits the top and then the last row after the empty page has arrived.
        row(list, 0);
        row(list, 11);
        assertEquals(View.INVISIBLE, progress.getVisibility()); // so no further page is asked for
        assertEquals(List.of("1001/7/0", "1001/7/1", "1001/7/2"), pages());
        assertEquals(12, list.getAdapter().getItemCount());

        View opened = notices.findViewById(R.id.openedscreen);
        // Row 0 has no attachment and no comments, so both controls stay GONE; tapping row 4 then
        // replaces the opened content in place.
        row(list, 0).performClick();
        assertEquals(View.VISIBLE, opened.getVisibility());
        assertEquals(View.GONE, notices.findViewById(R.id.openedattachmentlayout).getVisibility());
        assertEquals(View.GONE, notices.findViewById(R.id.commentsbtn).getVisibility());
        row(list, 4).performClick();
        assertEquals("PTM on Saturday", text(opened, R.id.openedheading));
        assertEquals("Parents are requested to attend the parent-teacher meeting.", text(opened, R.id.openedbody));
        assertEquals("Principal", text(opened, R.id.openedpostedby));
        assertEquals("November 20, 2024", text(opened, R.id.openeddate));
        assertEquals("ptm.pdf", text(opened, R.id.openedfilename));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.openedattachmentlayout).getVisibility());

        notices.findViewById(R.id.sharehomeworkbtn).performClick();
        // The share button starts a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent share = waitForStarted(notices).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the heading, the long date, the body and the poster, joined by blank
        // lines.
        assertEquals("PTM on Saturday\n\nNovember 20, 2024\n\nParents are requested to attend the parent-teacher meeting.\n\nPrincipal",
                share.getStringExtra(Intent.EXTRA_TEXT));

        TextView comments = notices.findViewById(R.id.commentsbtn);
        // The button shows the comment count of notice 41, and tapping it passes the notice's kind
        // and id to CommentsActivity.
        assertEquals("3 comments", comments.getText().toString());
        comments.performClick();
        Intent toComments = waitForStarted(notices);
        assertEquals(CommentsActivity.class.getName(), toComments.getComponent().getClassName());
        assertEquals("announcements", toComments.getStringExtra("activityname"));
        assertEquals("41", toComments.getStringExtra("activityid"));

        // Closing leaves the opened panel INVISIBLE rather than GONE.
        notices.findViewById(R.id.closehomeworkbtn).performClick();
        assertEquals(View.INVISIBLE, opened.getVisibility());

        View legend = notices.findViewById(R.id.infolayout);
        notices.findViewById(R.id.infobutton).performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        // The legend is still up 1900 ms after the tap and gone by 2100 ms, so its hide delay
        // falls inside that window.
        idleFor(1900);
        assertEquals(View.VISIBLE, legend.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, legend.getVisibility());
    }

    @Test
    public void attachmentIsRefusedWithoutStorageElseDownloadedToDownloadsAndOpenedByItsType() throws Exception {
        // on a device the public Downloads folder lies in external storage (FileProvider's external-path root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        open();
        row(list, 4).performClick();
        View attachment = notices.findViewById(R.id.openedattachmentlayout);
        // Shadows the same system DownloadManager service that the app uses, so queued requests
        // can be counted and inspected.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Without the storage permission, tapping the attachment asks for it with request code 1
        // instead of downloading.
        attachment.performClick();
        assertEquals(1, shadowOf(notices).getLastRequestedPermission().requestCode);
        shadowOf(notices).getNextStartedActivity(); // the permission dialog
        // The denial goes straight to the activity's callback, which must show a toast and queue
        // nothing.
        notices.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage Permission Denied: Failed to download attachment", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getRequestCount());

        // The permission is granted on the app before the result is delivered, so the app's
        // permission state matches the result passed to the callback.
        shadowOf(app).grantPermissions(storage);
        notices.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        // Queries all queued downloads to learn the id the manager assigned, then inspects that
        // request's source and destination.
        Cursor queued = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(downloads.getRequest(id));
        assertEquals(server.baseUrl() + "static/files/ptm.pdf", shadowRequest.getUri().toString());
        File saved = new File(shadowRequest.getDestination().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ptm.pdf"), saved);
        // Queuing the download must not open anything yet; viewing waits for the completion
        // broadcast.
        assertNull(shadowOf(notices).getNextStartedActivity());

        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{'%', 'P', 'D', 'F'}); // what the DownloadManager saves
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // a device hands a receiver registered by an Activity that Activity as its context (Robolectric: the base context)
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Calls the first receiver registered for download completion, passing the activity as its
        // context.
        shadowOf(app).getReceiversForIntent(done).get(0).onReceive(notices, done);
        // The receiver unregisters itself once it has handled its download.
        assertFalse(shadowOf(app).hasReceiverForIntent(done));
        Intent view = waitForStarted(notices);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        // The saved file is exposed as a content Uri of the app's file provider under its
        // downloads path, and the viewer is granted read access to it.
        assertEquals("content://jalnero.com.student.fileprovider/downloads/ptm.pdf", uri.toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A second tap finds the file already saved and opens the same Uri without queuing another
        // download, and the activity stays open.
        attachment.performClick();
        Intent again = shadowOf(notices).getNextStartedActivity();
        assertEquals(uri, again.getData());
        assertEquals(1, downloads.getRequestCount());
        assertFalse(notices.isFinishing());
    }
}
