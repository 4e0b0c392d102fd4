/*
 * Runs one quiz: loads its questions, shows them one per page in a ViewPager, and posts the final
 * score. onCreate reads the quiz id and type from the intent, builds the question and score URLs,
 * resets the shared score and requests the questions. updateui picks an MCQ or true/false adapter
 * by the quiz type and attaches the page listener that keeps the counter and buttons in step. The
 * Next button moves forward until the last question, where it calls postscore instead. A
 * successful post returns RESULT_OK and finishes; a failed post keeps the activity open so Done
 * can be pressed again, while a failed question load finishes it.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jalnero.com.student.Adapters.MCQAdapter;
import jalnero.com.student.Adapters.TrueFalseAdapter;
import jalnero.com.student.data.Quizque;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizquesActivity extends AppCompatActivity {
    MCQAdapter mcqadapter;
    TrueFalseAdapter tfadapter;
    ViewPager mquizquespager;
    String mquiztype;
    /**
     * totalques stays 0 until the questions are parsed; the Next handler and the page listener
     * compare against it.
     */
    int mquizid,totalques;
    TextView mquescount,mnextview,mpreviousview;
    /**
     * Public static so code outside this activity can read or update the running score and its
     * view.
     */
    public static TextView mscoreview;
    public static int score;
    ProgressDialog pd;
    private String quizquesurl,postscoreurl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_quizques);
        // Ends with "&quizid=" so the quiz id can be appended in the fetchjson call.
        quizquesurl=variableinfo.getdomain(this)+"quizquestionsapi.php/?servername="+variableinfo.getsServerName(this)+"&quizid=";
        postscoreurl=variableinfo.getdomain(this)+"postquizscoreapi.php/?servername="+variableinfo.getsServerName(this);
        // The intent must carry "quizid" and "quiztype"; getExtras() returns null when there are
        // no extras.
        mquizid=getIntent().getExtras().getInt("quizid");
        mquiztype=getIntent().getExtras().getString("quiztype");
        // Reset on every start, because the static field would otherwise keep the previous quiz's
        // value.
        score=0;
        mquizquespager=findViewById(R.id.quizquespager);
        mquescount=findViewById(R.id.quescount);
        mscoreview=findViewById(R.id.quizscore);
        mscoreview.setText(String.valueOf(score));
        mnextview=findViewById(R.id.nextview);
        mpreviousview=findViewById(R.id.previousview);
        // Hidden on the first question; the page listener shows it from the second page on.
        mpreviousview.setVisibility(View.GONE);
        pd=new ProgressDialog(QuizquesActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        fetchjson(quizquesurl+mquizid);
        mnextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Pages are zero-based, so the last index is totalques-1: with 5 questions, pages 0
               // to 3 advance and page 4 posts the score.
               if(mquizquespager.getCurrentItem()!=totalques-1){
                   mquizquespager.setCurrentItem(mquizquespager.getCurrentItem()+1);
               }
               else{
                   postscore();
               }
            }
        });
        mpreviousview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page.
                if(mquizquespager.getCurrentItem()!=0){
                    mquizquespager.setCurrentItem(mquizquespager.getCurrentItem()-1);
                }
            }
        });
    }
    private void postscore() {
        pd.show();
        // POST with form fields from getParams; the dialog stays up until a response arrives.
        StringRequest postrequest=new StringRequest(Request.Method.POST, postscoreurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int success=jsonObject.getInt("success");
                    if(success==1){
                        pd.cancel();
                        functionhelper.successtoast(QuizquesActivity.this);
                        // RESULT_OK with an empty intent tells the caller the score was saved.
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }
                    else{
                        functionhelper.failedtoast(QuizquesActivity.this);
                        // On failure the activity stays open, so pressing Done again resends the
                        // score.
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizquesActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(QuizquesActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body, so score is read at send
                // time.
                Map<String,String> params=new HashMap<>();
                params.put("quizid",""+mquizid);
                // Same account rule as elsewhere: the "accountid" extra (default "0") when the
                // intent has extras, otherwise the global account id.
                if(QuizquesActivity.this.getIntent().getExtras()!=null){
                    params.put("studentid",getIntent().getExtras().getString("accountid","0"));
                }
                else{
                    params.put("studentid",variableinfo.accountid);
                }
                params.put("score",""+score);
                return params;
            }
        };
        MySingletonQueue.getInstance(QuizquesActivity.this).addToRequestQueue(postrequest);

    }

    private void fetchjson(String url){
        pd.show();
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int success=jsonObject.getInt("success");
                    if(success==1){
                        updateui(jsonObject.getString("list"));
                        pd.cancel();
                    }
                    else{
                        functionhelper.failedtoast(QuizquesActivity.this);
                        pd.cancel();
                        // The quiz can't run without questions, so a failed load closes the
                        // activity.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizquesActivity.this);
                    pd.cancel();
                   finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               functionhelper.failedtoast(QuizquesActivity.this);
               pd.cancel();
               finish();
            }
        });
        MySingletonQueue.getInstance(QuizquesActivity.this).addToRequestQueue(request);
    }
    private void updateui(String list) {
        ArrayList<Quizque> quizques;
        Gson gson=new GsonBuilder().create();
        Type listType=new TypeToken<List<Quizque>>(){}.getType();
        quizques=gson.fromJson(list,listType);
        // The counter and button text for page 0 are set here, because the page listener is
        // attached only below, after the adapter.
        totalques=quizques.size();
        if(totalques>0){
          mquescount.setText("1/"+totalques);
        }else {
            mquescount.setText("0/"+totalques);
            Toast.makeText(QuizquesActivity.this,"Error: Quiz is empty",Toast.LENGTH_SHORT).show();
        }
        // A single-question quiz starts on its last page, so Next reads "Done" at once.
        if(totalques==1){
            mnextview.setText("Done");
        }
        // Any type other than "MCQ" gets the true/false adapter; mquiztype must not be null here.
        if(mquiztype.equals("MCQ")) {
            mcqadapter=new MCQAdapter(quizques,QuizquesActivity.this);
            mquizquespager.setAdapter(mcqadapter);
        }
        else {
            tfadapter=new TrueFalseAdapter(quizques, QuizquesActivity.this);
            mquizquespager.setAdapter(tfadapter);
        }
        // Attached after setAdapter, so the listener fires only on later page changes.
        mquizquespager.addOnPageChangeListener(mqueslistener);
    }
    ViewPager.OnPageChangeListener mqueslistener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Turns the zero-based position into a one-based count: position 2 of 5 shows "3/5",
            // with "Next" and the previous button visible.
            mquescount.setText((position+1)+"/"+totalques);
            // The last page says "Done", and pressing it then posts the score.
            if(position+1==totalques){
                mnextview.setText("Done");
            }
            else{
                mnextview.setText("Next");
            }
            if(position+1==1){
                mpreviousview.setVisibility(View.GONE);
            }
            else{
                mpreviousview.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
