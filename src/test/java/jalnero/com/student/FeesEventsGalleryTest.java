/*
 * Checks the fees, events and gallery screens against the server's seeded data for student 1001.
 * Each test logs in through enter, builds an activity, waits for its RecyclerView adapter to fill,
 * and then calls tall so every row exists as a child view before rows are read by index. requested
 * searches the server's request log to show which pages of a paged list were fetched. One test
 * resets the shared variableinfo statics to imitate a screen opened before anything was loaded.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import jalnero.com.student.helpingclasses.variableinfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeesEventsGalleryTest extends AppTestBase {
    /** Login's saved state, loaded as MainActivity loads it. */
    private void enter() throws Exception {
        login("1001", "pass1001");
    }

    /** Lays the list out tall enough for all its rows. */
    private static void tall(RecyclerView rows) {
        // An exact 1080 by 5000 pixel measure and layout. Without a size the list may lay out no
        // children, and getChildAt would find no rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
    }

    private boolean requested(String path, String page) {
        // The path is matched by suffix and the page query value exactly, so page "1" does not
        // also match "10".
        return server.requests.stream().anyMatch(r -> r.path.endsWith(path) && page.equals(r.query.get("page")));
    }

    @Test
    public void feesListTheStudentsVouchersWithRupeeAmountsAndBlankStaysBlank() throws Exception {
        enter();
        FeesActivity fees = Robolectric.buildActivity(FeesActivity.class).setup().get();
        RecyclerView rows = fees.findViewById(R.id.feerecyclerview);
        // The seeded data gives three vouchers for this student.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        tall(rows);
        View first = rows.getChildAt(0), third = rows.getChildAt(2);
        assertEquals("V-2024-0012", text(first, R.id.vidnumber));
        assertEquals("2024-04-10", text(first, R.id.vdate));
        assertEquals("Apr, May", text(first, R.id.vpaidformonths));
        int[] ids = {R.id.voldbalance, R.id.vlatefees, R.id.vtotalamount, R.id.vconcessionamount, R.id.vnetfees,
                R.id.vrecievedfees, R.id.vbalanceamount};
        // The arrays line up with ids by index. Each amount shows with a rupee prefix, and an
        // empty string in thirdAmounts means the field must stay fully blank, not show the prefix
        // with nothing after it.
        String[] firstAmounts = {"0", "0", "5400", "400", "5000", "5000", "0"};
        String[] thirdAmounts = {"100", "", "5500", "400", "5100", "", "5100"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("₹ " + firstAmounts[i], text(first, ids[i]));
            assertEquals(thirdAmounts[i].isEmpty() ? "" : "₹ " + thirdAmounts[i], text(third, ids[i]));
        }
        assertEquals("V-2024-0090", text(third, R.id.vidnumber));
        RecyclerView.Adapter vouchers = rows.getAdapter();
        vouchers.bindViewHolder(rows.getChildViewHolder(first), 2); // the first row recycled for the third voucher
        // If the adapter skipped blank fields, late fees here would keep "₹ 0" and received fees
        // "₹ 5000" from the first voucher.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(thirdAmounts[i].isEmpty() ? "" : "₹ " + thirdAmounts[i], text(first, ids[i]));
        }
    }

    @Test
    public void feesAndProfileOpenInANewProcessAndWithNoStoredSessionsAskForSessionZero() throws Exception {
        enter();
        variableinfo.domain = "-1"; // nothing loaded yet, as when the app is restored straight into a screen
        // Session "0" together with domain "-1" is the unloaded state; the fees screen must still
        // load all three vouchers from it.
        variableinfo.currsession = "0";
        RecyclerView rows = Robolectric.buildActivity(FeesActivity.class).setup().get().findViewById(R.id.feerecyclerview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Reset again so the profile screen also starts from the unloaded state and must load the
        // student's name on its own.
        variableinfo.domain = "-1";
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitFor(() -> text(profile, R.id.fstudentname1).equals("Asha Verma"));

        // With the stored session list removed there is no session to pick, so the fees request
        // must carry companyid "0".
        prefs("profile").edit().remove("sessionlist").commit();
        variableinfo.domain = "-1";
        variableinfo.currsession = "0";
        Robolectric.buildActivity(FeesActivity.class).setup();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.path.endsWith("feesvoucherapi.php/") && "0".equals(r.query.get("companyid"))));
    }

    @Test
    public void eventsArePagedAndATapShowsTheWholeDescriptionThenThreeLines() throws Exception {
        enter();
        AlbumActivity events = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("flag", "events")).setup().get();
        assertEquals("Events", text(events.getWindow().getDecorView(), R.id.toolbarname));
        RecyclerView rows = events.findViewById(R.id.albumrview);
        // Waits until the three events show and page "1" has been fetched; the 500 ms idle then
        // gives any further page request time to arrive before the check below.
        waitFor(() -> rows.getAdapter().getItemCount() == 3 && requested("eventsapi.php/", "1"));
        idleFor(500);
        // Page "0" must have been fetched and page "2" never, so paging stops after page "1".
        assertTrue(requested("eventsapi.php/", "0") && !requested("eventsapi.php/", "2"));
        tall(rows);
        View row = rows.getChildAt(0);
        assertEquals("Annual Day", text(row, R.id.eventheading));
        assertEquals("December 20, 2024", text(row, R.id.eventdate));
        assertEquals("Cultural programme in the main hall.", text(row, R.id.eventdescription));
        TextView desc = row.findViewById(R.id.eventdescription);
        // A collapsed row caps the description at three lines, and each click on the row switches
        // between that cap and a larger one.
        assertEquals(3, desc.getMaxLines());
        row.performClick();
        assertTrue(desc.getMaxLines() > 3);
        row.performClick();
        assertEquals(3, desc.getMaxLines());
    }

    @Test
    public void galleryAlbumOpensAGridWhosePhotoOpensTheSlideshowAndVideoThePlayer() throws Exception {
        enter();
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("flag", "albums")).setup().get();
        RecyclerView rows = albums.findViewById(R.id.albumrview);
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && requested("albumsapi.php/", "1"));
        idleFor(500);
        assertTrue(requested("albumsapi.php/", "0") && !requested("albumsapi.php/", "2"));
        tall(rows);
        View row = rows.getChildAt(0);
        assertEquals("Sports Day 2024", text(row, R.id.albumheading));
        assertEquals("Admin", text(row, R.id.albumpostedby));
        assertTrue(text(row, R.id.albumtime).endsWith(" ago"));
        // The cover image loads from the server in the background, so the test waits for a
        // drawable before tapping.
        waitFor(() -> ((ImageView) row.findViewById(R.id.albumphoto)).getDrawable() != null);
        row.performClick();
        // The tap starts PhotosActivity, and that same intent builds the photos screen below, so
        // every extra it carries, such as the album title shown in the toolbar, reaches that
        // screen.
        Intent open = waitForStarted(albums);
        assertEquals(PhotosActivity.class.getName(), open.getComponent().getClassName());

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, open).setup().get();
        assertEquals("Sports Day 2024", text(photos.getWindow().getDecorView(), R.id.toolbarname));
        RecyclerView grid = photos.findViewById(R.id.photosrview);
        waitFor(() -> grid.getAdapter() != null);
        tall(grid);
        // Two columns and four tiles; only the fourth tile, a video, shows the play button.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.videoplaybtn).getVisibility());
        }
        grid.getChildAt(3).performClick();
        Intent play = waitForStarted(photos);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video id and the album name as extras.
        assertEquals("dQw4w9WgXcQ", play.getStringExtra("videoid"));
        assertEquals("Sports Day 2024", play.getStringExtra("activityname"));
        View pager = photos.findViewById(R.id.pagerparentview);
        // Tapping the second tile opens the slideshow overlay at that tile's index, 1.
        grid.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        ViewPager slides = photos.findViewById(R.id.slideshowviewpager);
        assertEquals(1, slides.getCurrentItem());
        waitFor(() -> slides.getChildCount() > 0);
        // The first back only hides the slideshow; only the second back finishes the screen.
        photos.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(!photos.isFinishing());
        photos.onBackPressed();
        assertTrue(photos.isFinishing());
    }
}
