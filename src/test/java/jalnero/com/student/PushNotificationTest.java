/*
 * Drives the app's messaging service with one message for each notification type and checks what
 * each one posts: its channel, the title and text in its custom view, and the activity and extra
 * its tap intent opens. The test first confirms that the manifest routes Firebase's messaging
 * event to this service. It also sets up the login screen beforehand so that the channels exist.
 * Posted notifications build up in the shadow manager across rounds, so each round finds its own
 * notification by setting aside the ones already matched.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushNotificationTest extends AppTestBase {
    @Test
    public void aMessageOfEachTypePostsOnItsChannelAndItsTapOpensThatTypesScreen() throws Exception {
        selectSchool();
        Robolectric.buildActivity(LoginActivity.class).setup(); // creates the notification channels
        // Firebase hands a message to the service the manifest declares for its MESSAGING_EVENT
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // get(0) is the first service that matches the event, so if the manifest declares none the
        // test fails here, before any message is sent.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        // The service is created and called directly instead of receiving the intent, which keeps
        // each message's arrival under the test's control.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The shared extra key for every row whose screen reads the account id.
        String a = "accountid";
        // Several types share Other_Channel. For Fees the expected value is null, which asserts
        // that MainActivity's intent has no accountid extra at all.
        Object[][] cases = { // type, channel, screen, extra, its value
                {"Circular", R.string.Circular_Channel, MessageSeeActivity.class, a, "1001"},
                {"Notice", R.string.Other_Channel, MessageSeeActivity.class, a, "1001"},
                {"Homework", R.string.Other_Channel, MessageSeeActivity.class, a, "1001"},
                {"Gallery", R.string.Gallery_Channel, AlbumActivity.class, "flag", "albums"},
                {"Event", R.string.Event_Channel, AlbumActivity.class, "flag", "events"},
                {"Quiz", R.string.Other_Channel, QuizSeeActivity.class, a, "1001"},
                {"videoAddedToclass", R.string.Other_Channel, OnlineClassesActivity.class, a, "1001"},
                {"docAddedToClass", R.string.Other_Channel, OnlineClassesActivity.class, a, "1001"},
                {"onlineClassAdded", R.string.Other_Channel, OnlineClassesActivity.class, a, "1001"},
                {"onlineBannerAdded", R.string.Other_Channel, OnlineClassesActivity.class, a, "1001"},
                {"Fees", R.string.Other_Channel, MainActivity.class, a, null},
        };
        List<Notification> seen = new ArrayList<>();
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            idleFor(10); // messages arrive at different times: notification ids and request codes are the time
            // Every message carries accountid "1001" whatever its type, which is where the
            // expected "1001" values come from; a type such as Quiz gets the title "Quiz title"
            // and the text "Quiz text".
            service.onMessageReceived(new RemoteMessage(Map.of("type", (String) c[0], "title", c[0] + " title",
                    "description", c[0] + " text", "accountid", "1001")));
            List<Notification> posted = new ArrayList<>(notifications.getAllNotifications());
            // The count must grow by exactly one for each message; a reused notification id would
            // replace the earlier notification and leave the count at i.
            assertEquals(i + 1, posted.size());
            // Leaves only the notification not matched in an earlier round, so get(0) is the one
            // this message posted.
            posted.removeAll(seen);
            Notification n = posted.get(0);
            seen.add(n);
            assertEquals(app.getString((Integer) c[1]), n.getChannelId());
            // The channel must also be registered with the manager, not only named on the
            // notification.
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
            // Inflates the custom RemoteViews into a throwaway parent so its title and description
            // TextViews can be read.
            View shown = n.contentView.apply(app, new FrameLayout(app));
            assertEquals(c[0] + " title", ((TextView) shown.findViewById(R.id.title)).getText().toString());
            assertEquals(c[0] + " text", ((TextView) shown.findViewById(R.id.description)).getText().toString());
            // The saved intent is the one the PendingIntent wraps, so its target and extras are
            // checked without sending it.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(((Class<?>) c[2]).getName(), tap.getComponent().getClassName());
            assertEquals(c[4], tap.getStringExtra((String) c[3]));
        }
    }
}
