/*
 * Shows the "My Notices" screen: a paged list of notices for one account, loaded from a server
 * through Volley into a RecyclerView. The window is marked secure, and a back button in the
 * toolbar closes the activity. The account id comes from the intent's "accountid" extra whenever
 * the intent has extras, otherwise from variableinfo.accountid. Each request URL is built by
 * appending the id, a fixed flag, the current session and the page number. Replies are parsed as
 * JSON and Gson turns them into Message objects. An info button shows a card for two seconds, and
 * a storage-permission result either downloads the URL held in mtempattachmenturl or reports the
 * denial.
 */
package jalnero.com.student;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jalnero.com.student.Adapters.MessageSeeAdapter;
import jalnero.com.student.data.Message;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.PaginationScrollListener;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSeeActivity extends AppCompatActivity {
    MessageSeeAdapter madapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView mmsgseerview;
    SharedPreferences prefs;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 0;
    private int currentPage = PAGE_START;
    ProgressBar loadMoreProgressBar;
    /**
     * Public and static, so the view can be reached through the class. It is reassigned on each
     * onCreate.
     */
    public static RelativeLayout mopenedscreen;
    TextView mtoolbarname;
    /**
     * Holds the attachment URL to download once storage permission (request code 1) is granted. It
     * starts empty.
     */
    public static String mtempattachmenturl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the screen out of screenshots and off non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme is applied before setContentView, so the inflated layout uses it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_message_see);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSeeActivity.this.finish();
            }
        });
        mtoolbarname = findViewById(R.id.toolbarname);
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        mopenedscreen = findViewById(R.id.openedscreen);
        mtoolbarname.setText("My Notices");
        setclick();
        initRecyclerView();
    }

    private void initRecyclerView() {
        mmsgseerview = findViewById(R.id.msgseerview);
        madapter = new MessageSeeAdapter(new ArrayList<>(), this);
        mmsgseerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(MessageSeeActivity.this, RecyclerView.VERTICAL, false);
        mmsgseerview.setLayoutManager(linearLayoutManager);
        mmsgseerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading stays true until updateui clears it after a successful page.
                isLoading = true;
                currentPage += 1;
                // Any extras at all take this branch. If they lack "accountid", the id sent is
                // "0".
                if (getIntent().getExtras() != null) {
                    // Without extras, the id falls back to variableinfo.accountid. With base URL
                    // B, id 7 and page 2, the result is B + "7&flag=showforme&companyid=" +
                    // session + "&page=2".
                    fetchjson(functionhelper.getmessageseeurl(MessageSeeActivity.this) + getIntent().getExtras().getString("accountid", "0") + "&flag=showforme&companyid=" + variableinfo.getCurrsession(MessageSeeActivity.this) + "&page=" + currentPage);
                } else
                    fetchjson(functionhelper.getmessageseeurl(MessageSeeActivity.this) + variableinfo.accountid + "&flag=showforme&companyid=" + variableinfo.getCurrsession(MessageSeeActivity.this) + "&page=" + currentPage);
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
        // Same id choice and URL shape as loadMoreItems, but for the first page, while currentPage
        // is still 0.
        if (getIntent().getExtras() != null) {
            fetchjson(functionhelper.getmessageseeurl(this) + getIntent().getExtras().getString("accountid", "0") + "&flag=showforme&companyid=" + variableinfo.getCurrsession(this) + "&page=" + currentPage);
        } else
            fetchjson(functionhelper.getmessageseeurl(this) + variableinfo.accountid + "&flag=showforme&companyid=" + variableinfo.getCurrsession(this) + "&page=" + currentPage);
    }

    private void setclick() {
        final CardView minfolayout = findViewById(R.id.infolayout);
        findViewById(R.id.infobutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minfolayout.setVisibility(View.VISIBLE);
                // The tick interval equals the total time, so onTick has nothing to do and
                // onFinish hides the card after 2 seconds. Each tap starts its own timer, so a tap
                // 1.5 s after another sees the card hidden 0.5 s later.
                new CountDownTimer(2000, 2000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        minfolayout.setVisibility(View.GONE);
                    }
                }.start();
            }
        });
    }

    /**
     * Used for the first page and every later one. The progress bar is shown here and hidden on
     * each outcome.
     */
    private void fetchjson(String url) {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only success equal to 1 is accepted. Any other value, a parse error or a
                    // network error closes this activity.
                    if (jsonObject.getInt("success") == 1) {
                        updateui(jsonObject.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        functionhelper.failedtoast(MessageSeeActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MessageSeeActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(MessageSeeActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        MySingletonQueue.getInstance(MessageSeeActivity.this).addToRequestQueue(request);
    }

    private void updateui(String jsonstring) {
        Gson gson = new GsonBuilder().create();
        // The TypeToken gives Gson the element type so it builds Message objects.
        ArrayList<Message> list = gson.fromJson(jsonstring, new TypeToken<List<Message>>() {
        }.getType());
        isLoading = false;
        // An empty page, for example page 4 returning [], sets isLastPage so no further pages are
        // requested.
        if (list.size() == 0) {
            isLastPage = true;
        }
        // Each page goes to the adapter through addAll. The adapter started with an empty list.
        madapter.addAll(list);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here. Results for other codes are ignored.
        if (requestCode == 1) {
            // An empty grantResults, as when the prompt is dismissed, falls to the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                functionhelper.downloadAndOpenFile(this, mtempattachmenturl);
            } else {
                // On denial the user gets a long toast and a vibration, and no download starts.
                Toast.makeText(MessageSeeActivity.this, "Storage Permission Denied: Failed to download attachment", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(MessageSeeActivity.this);
            }
        }
    }
}
