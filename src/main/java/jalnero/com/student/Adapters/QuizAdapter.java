/*
 * Lists quizzes for one student and lets the student either open a quiz or look up past scores.
 * Each row shows the poster, date, weekday, time-ago text and a type label. Tapping a row starts
 * QuizquesActivity for a result. The row's score button builds a query URL from variableinfo plus
 * the quiz and account ids and passes it to fetchscores. fetchscores sends a Volley request and
 * writes into static views of QuizSeeActivity, its loadMoreProgressBar and mscoresscreen, so those
 * must be set before any score button is tapped.
 */
package jalnero.com.student.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jalnero.com.student.QuizSeeActivity;
import jalnero.com.student.QuizquesActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.Quiz;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.HeadViewHolder> {
    Context mcontext;
    ArrayList<Quiz> mList;
    /**
     * The student id is used twice: as an extra for the quiz screen and as the studentid query
     * parameter for scores.
     */
    String accountid;
    public QuizAdapter(ArrayList<Quiz> list, Context context,String accountid) {
        mList = list;
        mcontext = context;
        this.accountid = accountid;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quizlistitem, parent, false);
        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        holder.mpostedby.setText(mList.get(position).getPostedby());
        holder.mquizdate.setText(functionhelper.FormatchangeDate(mList.get(position).getDateposted()));
        // The comparison is exact and case-sensitive, so any type other than "MCQ", including
        // "mcq" or an empty string, is labelled True False.
        if(mList.get(position).getType().equals("MCQ")){
            holder.mquiztype.setText(mList.get(position).getSubject()+": Multiple Choice Questions");
        }
        else{
            holder.mquiztype.setText(mList.get(position).getSubject() + ": True False");
        }

        holder.mquizday.setText(functionhelper.FormatchangeDay(mList.get(position).getDateposted()));
        holder.mtimeago.setText(functionhelper.DateToTime(mList.get(position).getDateposted()));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public void addAll(List<Quiz> newlist) {
        int initialSize = mList.size();
        mList.addAll(newlist);
        notifyItemRangeInserted(initialSize, newlist.size());
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView mquizdate;
        TextView mpostedby;
        TextView mquiztype;
        TextView mtimeago;
        TextView mquizday;
        TextView mscorebtn;
        public HeadViewHolder(View itemView) {
            super(itemView);
            mquizdate = itemView.findViewById(R.id.quizdate);
            mpostedby = itemView.findViewById(R.id.quizpostedby);
            mquiztype = itemView.findViewById(R.id.quiztype);
            mtimeago = itemView.findViewById(R.id.quiztimeago);
            mquizday = itemView.findViewById(R.id.quizday);
            mscorebtn = itemView.findViewById(R.id.scorebtn);
            // Listeners are attached once per holder and look up getAdapterPosition on each click,
            // so they act on the row the holder is bound to at that moment.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Launched with startActivityForResult and request code 1, which
                            // requires mcontext to be an Activity. That Activity's
                            // onActivityResult gets the outcome.
                            Intent myintent = new Intent(mcontext,QuizquesActivity.class);
                            myintent.putExtra("quizid",mList.get(getAdapterPosition()).getQuizid());
                            myintent.putExtra("quiztype",mList.get(getAdapterPosition()).getType());
                            myintent.putExtra("accountid",accountid);
                            ((Activity) mcontext).startActivityForResult(myintent,1);
                        }
                    }
            );
            mscorebtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is built by plain concatenation. Quiz 7 for student 42 gives
                            // "…getquizscoreapi.php/?servername=<server>&quizid=7&studentid=42".
                            String url = variableinfo.getdomain(mcontext)+"getquizscoreapi.php/?servername="+variableinfo.getsServerName(mcontext)+"&quizid="+
                                    mList.get(getAdapterPosition()).getQuizid()+"&studentid="+accountid;
                            fetchscores(url);
                        }
                    }
            );
        }
    }
    /**
     * Expects a JSON object with an integer "success". When success is 1, it also expects a "list"
     * array of objects, each with a "score". The progress bar is hidden on every outcome: empty
     * list, filled list, success other than 1, unparsable JSON, and network error.
     */
    public void fetchscores(String url){
        // Reads a static view of QuizSeeActivity, so this throws if that field is still null.
        final ProgressBar loadMoreProgressBar = QuizSeeActivity.loadMoreProgressBar;
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringReq = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> stringList = new ArrayList<>();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if(mainObject.getInt("success")==1){
                        JSONArray jsonarray = mainObject.getJSONArray("list");
                        // An empty list is reported as no attempt, and the score panel is left as
                        // it was.
                        if(jsonarray.length()==0){
                            loadMoreProgressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(mcontext, "Quiz not attempted", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject quizobject = jsonarray.getJSONObject(i);
                                String score = quizobject.getString("score");
                                // j is the 1-based attempt number. Scores "8" and "10" become "1.
                                // Score:8" and "2.  Score:10".
                                int j= i+1;
                                String scoreinfo = j+".  Score:"+score;
                                stringList.add(scoreinfo);
                            }
                            LinearLayout scoreslist =QuizSeeActivity.mscoresscreen.findViewById(R.id.scoreslist);
                            // Clearing first stops lines from an earlier lookup from staying under
                            // the new ones.
                            scoreslist.removeAllViews();
                            for (int j = 0; j < stringList.size(); j++) {
                                TextView textView = new TextView(mcontext);
                                textView.setText(stringList.get(j));
                                scoreslist.addView(textView);
                            }
                            // The panel is shown only after it is refilled, so it never appears
                            // with a half-built list.
                            QuizSeeActivity.mscoresscreen.setVisibility(View.VISIBLE);
                            loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        functionhelper.failedtoast(mcontext);
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(mcontext);
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        // The request goes on the shared queue. Volley delivers both callbacks on the main thread,
        // which the view updates above need.
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringReq);
    }
}
