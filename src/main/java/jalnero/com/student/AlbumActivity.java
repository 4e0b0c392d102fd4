/*
 * Lists either photo albums or events in a vertically scrolling, page-by-page list, chosen by the
 * "flag" string in the launching intent. The flag picks the toolbar title, the adapter and which
 * URL builder supplies each page. Page 0 is requested as soon as the list is set up. After that,
 * the scroll listener's loadMoreItems increments currentPage and requests the next page, while
 * isLoading and isLastPage, read back through the listener, decide whether it may ask again. Each
 * response is parsed with Gson and appended to the adapter; a failed or unsuccessful response
 * shows a toast and closes the screen.
 */
package jalnero.com.student;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jalnero.com.student.Adapters.AlbumAdapter;
import jalnero.com.student.Adapters.EventAdapter;
import jalnero.com.student.data.Album;
import jalnero.com.student.data.Event;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.PaginationScrollListener;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends AppCompatActivity {


    RecyclerView mrecyclerview;
    TextView mtoolbarname;

    AlbumAdapter malbumadapter;
    EventAdapter meventadapter;

    /**
     * Expected to be "albums" or "events"; any other value leaves the title unset, attaches no
     * adapter and requests nothing.
     */
    String flag;

    SharedPreferences prefs;

    LinearLayoutManager linearLayoutManager;

    ProgressBar loadMoreProgressBar;

    /**
     * isLoading is raised when a further page is requested and cleared once a response's list is
     * parsed; isLastPage is set for good once a page comes back empty. The scroll listener reads
     * both through its overrides.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 0;
    /**
     * Zero-based page counter: the first request uses page 0, and each loadMoreItems call
     * increments it before fetching, so later requests ask for pages 1, 2, 3 and so on.
     */
    private int currentPage = PAGE_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_album);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        // getExtras() is dereferenced directly, so this screen must be started with a "flag"
        // extra.
        flag = getIntent().getExtras().getString("flag");
        mrecyclerview = findViewById(R.id.albumrview);
        mtoolbarname = findViewById(R.id.toolbarname);

        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);


        if (flag.equals("albums")) {
            mtoolbarname.setText("Gallery");

        } else if (flag.equals("events")) {
            mtoolbarname.setText("Events");

        }

        initRecyclerView();

    }

    private void initRecyclerView() {
        mrecyclerview = findViewById(R.id.albumrview);

        if (flag.equals("albums")) {
            malbumadapter = new AlbumAdapter(new ArrayList<Album>(), AlbumActivity.this, variableinfo.accountid);

            mrecyclerview.setAdapter(malbumadapter);
        } else if (flag.equals("events")) {
            meventadapter = new EventAdapter(new ArrayList<Event>(), AlbumActivity.this);
            mrecyclerview.setAdapter(meventadapter);
        }

        linearLayoutManager = new LinearLayoutManager(AlbumActivity.this, RecyclerView.VERTICAL, false);

        mrecyclerview.setLayoutManager(linearLayoutManager);

        // The anonymous listener reads this activity's isLoading and isLastPage fields through its
        // overrides, so the same two fields drive both its gating and the page bookkeeping in
        // fetchjson and updateui.
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Marking loading before the request lets the listener see that a page is already
                // in flight.
                isLoading = true;
                currentPage += 1;

                if (flag.equals("albums")) {
                    fetchjson(functionhelper.getalbumsurl(AlbumActivity.this, currentPage));

                } else if (flag.equals("events")) {
                    fetchjson(functionhelper.geteventsurl(AlbumActivity.this, currentPage));
                }
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // The first page is fetched here with currentPage still at 0; the listener only asks for
        // later pages.
        if (flag.equals("albums")) {
            fetchjson(functionhelper.getalbumsurl(AlbumActivity.this, currentPage));
        } else if (flag.equals("events")) {
            fetchjson(functionhelper.geteventsurl(AlbumActivity.this, currentPage));
        }
    }

    /**
     * Sends a GET for one page through the shared Volley queue, showing the progress bar until the
     * response arrives. The body must be a JSON object whose "success" is 1 and whose "list" holds
     * the page's array. Any other success value, a JSON parse error or a network error shows the
     * failure toast and finishes the activity.
     */
    private void fetchjson(String url) {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("success")==1) {

                                // getString on "list" passes the array on as raw JSON text, which
                                // updateui then parses with Gson.
                                updateui(obj.getString("list"));

                                loadMoreProgressBar.setVisibility(View.INVISIBLE);

                            } else {
                                functionhelper.failedtoast(AlbumActivity.this);
                                loadMoreProgressBar.setVisibility(View.INVISIBLE);

                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(AlbumActivity.this);
                            loadMoreProgressBar.setVisibility(View.INVISIBLE);

                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AlbumActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);

                finish();
            }
        });

        MySingletonQueue.getInstance(AlbumActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Parses one page into model objects with a TypeToken, since a plain class literal can't carry
     * the List element type, then appends them to whichever adapter the flag selected. An empty
     * page such as "[]" sets isLastPage, which the listener reads before asking for more.
     */
    private void updateui(String jsonarraystring) {

        Gson gson = new GsonBuilder().create();

        if (flag.equals("albums")) {

            ArrayList<Album> albumarraylist = gson.fromJson(jsonarraystring, new TypeToken<List<Album>>() {
            }.getType());

            isLoading = false;
            if (albumarraylist.size() == 0) {
                isLastPage = true;
            }

            malbumadapter.addAll(albumarraylist);

        } else if (flag.equals("events")) {
            ArrayList<Event> eventarraylist = gson.fromJson(jsonarraystring, new TypeToken<List<Event>>() {
            }.getType());

            isLoading = false;
            if (eventarraylist.size() == 0) {
                isLastPage = true;
            }

            meventadapter.addAll(eventarraylist);

        }


    }
}
