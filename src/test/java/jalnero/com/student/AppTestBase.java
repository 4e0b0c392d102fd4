/*
 * Base for the app's Robolectric tests. Before each test it starts a new portal server and resets
 * every piece of static state it knows of, so one test cannot leak into the next; after each test
 * it stops the server. Subclasses call selectSchool or login to write the preferences the app
 * would have written. They then drive the UI with waitFor and the helpers built on it, which pump
 * the main looper while the portal answers over real HTTP.
 */
package jalnero.com.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.variableinfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolportal.PortalServer;

/** Starts the stand-in portal for each test and gives the app the state school select and login leave. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new instance for every test, started in startPortal and stopped in stopPortal.
     */
    protected PortalServer server;
    protected Application app;

    @Before
    public void startPortal() throws Exception {
        server = PortalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the device the same id that login sends as uniqueID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The app keeps its session in static fields of variableinfo, which live on between tests
        // in one JVM, so each field is set back to a starting value here.
        variableinfo.accountid = "";
        variableinfo.name = "";
        variableinfo.domain = "-1";
        variableinfo.servername = "-1";
        variableinfo.msessionmap = new HashMap<>();
        variableinfo.currsession = "0";
        variableinfo.maxsession = -1;
        variableinfo.mainscreenOptionsList = null;
        variableinfo.apptheme = R.style.DefaultAppTheme;
        // Through reflection, nulls the private static instance of the request-queue singleton so
        // that one built in an earlier test is not kept.
        Field queue = MySingletonQueue.class.getDeclaredField("minstance");
        queue.setAccessible(true);
        queue.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // folders of an earlier test
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** What SchoolSelectActivity saves for the seeded school. */
    protected void selectSchool() throws Exception {
        // Asks the portal for the seeded school and copies five fields of its answer into
        // serverinfo.
        JSONObject o = post(server.getserverUrl(), "servername=demoschool");
        SharedPreferences.Editor e = prefs("serverinfo").edit().putString("servername", "demoschool");
        for (String key : new String[]{"domain", "logourl", "schoolloginimg", "ytapikey", "splash"}) {
            e.putString(key, o.getString(key));
        }
        // commit rather than apply, so the values are written before the test goes on.
        e.commit();
    }

    /** What SchoolSelectActivity and LoginAdapter save for a student, loaded as MainActivity loads it. */
    protected void login(String username, String password) throws Exception {
        selectSchool();
        JSONObject o = post(server.domain() + "loginapi.php/?servername=demoschool",
                "username=" + username + "&password=" + password + "&apptype=student&uniqueID=device-1");
        JSONObject info = o.getJSONObject("studentinfo");
        SharedPreferences.Editor e = prefs("profile").edit().putString("password", password).putString("notificationtoken", "token-1");
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // studentid is stored as username and class as classname; every other studentinfo key
            // keeps its own name.
            e.putString(key.equals("studentid") ? "username" : key.equals("class") ? "classname" : key, info.getString(key));
        }
        JSONArray sessions = o.getJSONArray("sessionlist");
        Set<String> set = new HashSet<>();
        for (int i = 0; i < sessions.length(); i++) {
            // Each session is stored as its JSON text, because a preference set holds only
            // strings; identical sessions collapse into one entry.
            set.add(sessions.getJSONObject(i).toString());
        }
        e.putStringSet("sessionlist", set).commit();
        // Runs after commit, so it reads the values just written.
        variableinfo.setinfo(app);
    }

    /**
     * Posts the form text exactly as given, with no encoding added, and parses the reply as one
     * JSON object. An HTTP error status makes getInputStream throw, which fails the test.
     */
    protected static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds (answers come from the portal on other threads). */
    protected static void waitFor(BooleanSupplier done) {
        // Allows 15 seconds of real time before failing with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks already due on the main looper, then sleeps 10 ms so portal threads
            // can deliver answers before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by the given time and runs each task that
        // falls due, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStarted(Activity activity) {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition must keep it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row at a position of a list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling requests the row; the wait covers the layout pass that creates its holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Invokes a declared method of the target's own class with that name and argument count,
     * private ones included. Inherited methods are not searched, and overloads with the same count
     * are not told apart.
     */
    protected static Object call(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
