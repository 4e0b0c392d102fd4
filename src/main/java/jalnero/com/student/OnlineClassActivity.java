/*
 * Lists the online-class videos and documents for one class and loads more pages as the list
 * scrolls. onCreate reads the subject name and class id from the intent. initRecyclerView builds
 * both adapters, attaches a PaginationScrollListener and fetches the first page. Each fetch
 * returns a page of videos and a page of docs, and updateui appends them to both adapters; the tab
 * buttons only swap which adapter the RecyclerView shows. isLoading and isLastPage are shared with
 * the scroll listener to stop overlapping or further requests, and any failed fetch closes the
 * screen.
 */
package jalnero.com.student;

import android.content.pm.PackageManager;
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

import jalnero.com.student.Adapters.OnlineClassDocAdapter;
import jalnero.com.student.Adapters.OnlineClassVideoAdapter;
import jalnero.com.student.data.OnlineClassDoc;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.PaginationScrollListener;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineClassActivity extends AppCompatActivity {

    RecyclerView mrecyclerview;
    OnlineClassVideoAdapter monlineclassvideoadapter;
    OnlineClassDocAdapter monlineclassdocadapter;
    /**
     * Records which tab's adapter is on screen; it starts at "videos" to match the adapter set in
     * initRecyclerView.
     */
    String currenttab = "videos";
    String classID;
    ProgressBar loadMoreProgressBar;
    /**
     * Set in loadMoreItems and cleared in updateui, so the listener does not ask for a page while
     * one is loading.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back with both lists empty and never reset, which ends paging for this
     * screen.
     */
    private boolean isLastPage = false;
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_online_class);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.toolbarname)).setText(getIntent().getStringExtra("subjectname"));
        mrecyclerview = findViewById(R.id.rview);
        loadMoreProgressBar = findViewById(R.id.loadMoreProgressBar);

        // The int extra is turned into a string for the query; Bundle.getInt gives 0 when the key
        // is absent.
        classID = ""+getIntent().getExtras().getInt("classid");
        setonclick();
        initRecyclerView();
    }

    private void initRecyclerView(){
        // Both adapters start empty and are filled together on every page.
        monlineclassvideoadapter = new OnlineClassVideoAdapter(new ArrayList<OnlineClassDoc>(),this);
        monlineclassdocadapter = new OnlineClassDocAdapter(new ArrayList<OnlineClassDoc>(),this);
        mrecyclerview.setAdapter(monlineclassvideoadapter);
        linearLayoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // This increments the activity's currentPage before fetchclassdocs reads it: the
                // first load asks for page 0, and the first scroll to the end asks for page 1.
                currentPage = currentPage + 1;
                fetchclassdocs();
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
        fetchclassdocs();
    }

    /**
     * Paging starts at page 0.
     */
    private static final int PAGE_START = 0;
    private int currentPage = PAGE_START;


    private void fetchclassdocs(){
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        // The URL comes from getOnlineclassurl with the account id, "getdocs" and the current
        // page, with classesid appended.
        StringRequest request = new StringRequest(functionhelper.getOnlineclassurl(this, variableinfo.accountid,"getdocs",currentPage)+"&classesid="+classID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = (jsonObject.getInt("success")==1) ? true : false;
                    if(success){
                      // videolist and docslist are read as JSON text and parsed into lists by Gson
                      // in updateui.
                      updateui(jsonObject.getString("videolist"),jsonObject.getString("docslist"));
                    }
                    else{
                        functionhelper.failedtoast(OnlineClassActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        // A failure on any page, including a later one, closes the activity.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(OnlineClassActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(OnlineClassActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(request);

    }

    private void updateui(String videojson,String docsjson){
        Gson gson = new GsonBuilder().create();
        ArrayList<OnlineClassDoc> mvideos = gson.fromJson(videojson, new TypeToken<List<OnlineClassDoc>>(){}.getType());
        ArrayList<OnlineClassDoc> mdocs = gson.fromJson(docsjson, new TypeToken<List<OnlineClassDoc>>(){}.getType());
        isLoading = false;
        // Only a page with both lists empty counts as the last one; 0 videos with 3 docs keeps
        // paging.
        if (mvideos.size() == 0 && mdocs.size() == 0) {
            isLastPage = true;
        }
        // Both adapters receive their items whichever tab is shown, so switching tabs keeps
        // everything loaded so far.
        monlineclassvideoadapter.addAll(mvideos);
        monlineclassdocadapter.addAll(mdocs);
        loadMoreProgressBar.setVisibility(View.INVISIBLE);
    }
    private void setonclick(){
        findViewById(R.id.videosbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currenttab = "videos";
                mrecyclerview.setAdapter(monlineclassvideoadapter);
            }
        });
        findViewById(R.id.docsbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currenttab = "docs";
                mrecyclerview.setAdapter(monlineclassdocadapter);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the doc list asks with code 2 and keeps the file's URL where MessageSeeActivity keeps its own
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only a granted request with code 2 starts the download; a denial is ignored here.
            functionhelper.downloadAndOpenFile(this, MessageSeeActivity.mtempattachmenturl);
        }
    }
}
