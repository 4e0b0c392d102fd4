/*
 * Checks the transport screen's bus row and its contact icons, and the web page screen used for
 * bus tracking and for other portal pages. The first test registers a dialer so that dial intents
 * can resolve. It then checks each shown field, the intent each icon starts, and the URL that
 * Track Bus opens. The second test drives the page's WebViewClient by hand: when the page finishes
 * the loading dialog goes away, and a load error closes the screen only if it is for the main
 * frame.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import jalnero.com.student.helpingclasses.variableinfo;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TransportWebpageTest extends AppTestBase {
    /** Login's saved state, loaded as MainActivity loads it. */
    private void enter() throws Exception {
        login("1001", "pass1001");
    }

    @Test
    public void transportShowsTheBusWhoseIconsDialAndChatAndTrackBusOpensTheTrackingPage() throws Exception {
        enter();
        // Robolectric's package manager starts with no dialer; this activity, with a DIAL filter
        // for tel: data in the default category, gives a dial intent an activity to resolve to.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);

        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class).setup().get();
        RecyclerView rows = transport.findViewById(R.id.busrview);
        waitFor(() -> rows.getChildCount() > 0);
        // The item count, not only the child count, confirms that the seed gives this login
        // exactly one bus.
        assertEquals(1, rows.getAdapter().getItemCount());
        View bus = rows.getChildAt(0);
        String[] shown = {"BUS-12", "RJ14-PA-1234", "Suresh", "9876522222", "Mahesh", "9876533333"};
        int[] ids = {R.id.busno, R.id.busregno, R.id.drivername, R.id.drivermobile, R.id.conductorname, R.id.conductormobile};
        // shown and ids are parallel arrays: each expected text goes with the view at the same
        // index.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(bus, ids[i]));
        }
        int[] icons = {R.id.driverphonecall, R.id.conductorphonecall, R.id.driverwhatsappmessage, R.id.conductorwhatsappmessage};
        String[] opened = {"tel:9876522222", "tel:9876533333",
                "https://api.whatsapp.com/send?phone=+919876522222&text=", "https://api.whatsapp.com/send?phone=+919876533333&text="};
        // The first two icons dial with a tel: URI; the last two open a chat link, with the number
        // given a +91 prefix.
        for (int i = 0; i < icons.length; i++) {
            bus.findViewById(icons[i]).performClick();
            // Each call removes the intent it returns, so each round sees only its own click's
            // intent.
            Intent next = shadowOf(transport).getNextStartedActivity();
            assertEquals(i < 2 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, next.getAction());
            assertEquals(opened[i], next.getDataString());
        }

        bus.findViewById(R.id.trackbusbutton).performClick();
        Intent track = shadowOf(transport).getNextStartedActivity();
        // Robolectric does not launch started activities, so the captured intent is used to build
        // the page.
        WebpageActivity page = Robolectric.buildActivity(WebpageActivity.class, track).setup().get();
        assertEquals("Track Bus", text(page.getWindow().getDecorView(), R.id.toolbarname));
        // The page adds servername, busid 2, busno BUS-12, companyid 7, accountid 1001 and apptype
        // student to the domain's trackbus.php.
        assertEquals(server.domain() + "trackbus.php/?servername=demoschool&busid=2&busno=BUS-12&companyid=7&accountid=1001&apptype=student",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void webpageLoadsTheUrlWithSessionAccountAndApptypeAndClosesOnlyWhenThePageItselfFails() throws Exception {
        enter();
        // Only servername is passed; the page itself appends companyid, accountid and apptype, as
        // the expected url shows.
        Intent tour = new Intent(app, WebpageActivity.class)
                .putExtra("redirecturl", variableinfo.getdomain(app) + "takeatour.php/?servername=" + variableinfo.getsServerName(app))
                .putExtra("activityname", "Take a Tour");
        WebpageActivity page = Robolectric.buildActivity(WebpageActivity.class, tour).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String url = server.domain() + "takeatour.php/?servername=demoschool&companyid=7&accountid=1001&apptype=student";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Take a Tour", text(page.getWindow().getDecorView(), R.id.toolbarname));
        // The loading dialog stays up until the client reports that the page has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No page really loads under Robolectric, so the client's callback is called directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());

        // A failed sub-resource such as an image leaves the screen open; only a main frame failure
        // closes it.
        loadError(web, server.baseUrl() + "static/photo.png", false);
        assertFalse(page.isFinishing());
        loadError(web, url, true);
        assertTrue(page.isFinishing());
    }

    private void loadError(WebView web, String url, boolean mainFrame) {
        // WebResourceRequest is an interface, so a proxy answers getUrl and isForMainFrame and
        // returns null for every other method; a client calling a method with a primitive result
        // would then throw.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url)
                        : m.getName().equals("isForMainFrame") ? Boolean.valueOf(mainFrame) : null);
        // A host lookup failure, supplied with its code and description.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }
}
