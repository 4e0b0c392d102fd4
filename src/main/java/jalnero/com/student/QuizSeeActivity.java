/*
 * Lists a student's quizzes page by page and hosts a scores overlay that its close button hides.
 * The account id comes from the "accountid" intent extra when the intent has any extras, otherwise
 * from the global variableinfo.accountid. The same choice is repeated for the first request and
 * for every later page. loadMoreItems sets isLoading, increments currentPage and calls fetchjson,
 * and updateui then clears isLoading, flags the last page on an empty list and appends the
 * quizzes. A failed or unsuccessful response shows a toast and finishes the activity.
 */
package jalnero.com.student;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import jalnero.com.student.Adapters.QuizAdapter;
import jalnero.com.student.data.Quiz;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.PaginationScrollListener;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizSeeActivity extends AppCompatActivity {
    RecyclerView mrecyclerview;
    LinearLayoutManager linearLayoutManager;
    QuizAdapter madapter;
    /**
     * Public static views so they can be reached outside this instance; mscoresscreen is the score
     * overlay, and the progress bar shows while a page loads.
     */
    public static RelativeLayout mscoresscreen;
    public static ProgressBar loadMoreProgressBar;
    /**
     * Read by the scroll listener; isLoading stays true until updateui runs for the requested
     * page.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Zero-based page index: the first request uses 0 and each scroll-triggered load adds one.
     */
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen content out of screenshots and recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_quiz_see);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mtext=findViewById(R.id.toolbarname);
        mtext.setText("Quizes");
        mscoresscreen=findViewById(R.id.scoresscreen);
        loadMoreProgressBar=findViewById(R.id.loadMoreProgressBar);
        mscoresscreen.findViewById(R.id.closescorescreenbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mscoresscreen.setVisibility(View.GONE);
            }
        });
        initRecyclerView();
    }
    private void initRecyclerView(){
        mrecyclerview=findViewById(R.id.quizrview);
        // If the intent has extras but no "accountid" key, the id falls back to "0" and not to the
        // global account id.
        if(this.getIntent().getExtras()!=null) {
            // The adapter starts empty and grows through addAll; it receives the same account id
            // that the URLs use.
            madapter = new QuizAdapter(new ArrayList<>(), QuizSeeActivity.this, getIntent().getExtras().getString("accountid", "0"));
        }
        else{
            madapter = new QuizAdapter(new ArrayList<>(), QuizSeeActivity.this, variableinfo.accountid);
        }
        mrecyclerview.setAdapter(madapter);
        linearLayoutManager=new LinearLayoutManager(QuizSeeActivity.this,RecyclerView.VERTICAL,false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // Incremented before the request, so after page 0 loads the next load asks for
                // page 1.
                currentPage += 1;
                // The same extras check as the first request, so every page is fetched for the
                // same account.
                if(QuizSeeActivity.this.getIntent().getExtras()!=null) {
                    fetchjson(functionhelper.getQuizurl(QuizSeeActivity.this, getIntent().getExtras().getString("accountid", "0"), currentPage));
                }
                else{
                    fetchjson(functionhelper.getQuizurl(QuizSeeActivity.this, variableinfo.accountid, currentPage));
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
        // First page request, with currentPage still 0.
        if(this.getIntent().getExtras()!=null) {
           fetchjson(functionhelper.getQuizurl(QuizSeeActivity.this, getIntent().getExtras().getString("accountid", "0"), currentPage));
        }
        else{
            fetchjson(functionhelper.getQuizurl(QuizSeeActivity.this, variableinfo.accountid, currentPage));
        }
    }
    private void fetchjson(String url){
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A missing or non-numeric "success" throws JSONException and goes to the
                    // catch.
                    int success=jsonObject.getInt("success");
                    if(success==1){
                        updateui(jsonObject.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else{
                        functionhelper.failedtoast(QuizSeeActivity.this);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        // Any failed page, not only the first, closes the activity.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizSeeActivity.this);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                   finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(QuizSeeActivity.this);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        MySingletonQueue.getInstance(QuizSeeActivity.this).addToRequestQueue(request);
    }
    private void updateui(String list) {
        Gson gson=new GsonBuilder().create();
        Type listType=new TypeToken<List<Quiz>>(){}.getType();
        List<Quiz> quizzes=gson.fromJson(list,listType);
        isLoading=false;
        // An empty page marks the end, and later scrolls no longer trigger loads.
        if(quizzes.size()==0){
            isLastPage=true;
        }
        madapter.addAll(quizzes);
    }
}
