/*
 * Keeps one Volley RequestQueue for the whole process. getInstance builds the holder on first use
 * under a class-wide lock, and later calls ignore their context and return the same object, so
 * every request passed to addToRequestQueue lands on one shared queue.
 */
package jalnero.com.student.helpingclasses;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MySingletonQueue {
    private static MySingletonQueue minstance;
    private RequestQueue mrequestqueue;
    private static Context mctx;

    private MySingletonQueue(Context context) {
        // Keeping the application context rather than the caller's context stops this long-lived
        // static from holding on to an activity.
        mctx = context.getApplicationContext();
        mrequestqueue = getRequestQueue();
    }

    public static synchronized MySingletonQueue getInstance(Context context) {
        if (minstance == null) {
            minstance = new MySingletonQueue(context);
        }
        return minstance;
    }

    public RequestQueue getRequestQueue() {
        if (mrequestqueue == null) {
            mrequestqueue = Volley.newRequestQueue(mctx.getApplicationContext());
        }
        return mrequestqueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
