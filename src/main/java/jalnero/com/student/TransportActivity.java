/*
 * Loads the transport entries for the signed-in student and shows them in a RecyclerView. onCreate
 * builds the request URL from the stored domain, the server name and the account id, and appends
 * the current session as companyid. fetchjson then issues a GET through the shared Volley queue.
 * On success, the "list" field is passed as JSON text to updateui, which parses it with Gson into
 * Businfo objects for TransportinfoAdapter. Any failure shows a toast and closes the screen,
 * because it has nothing else to show.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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

import jalnero.com.student.Adapters.TransportinfoAdapter;
import jalnero.com.student.data.Businfo;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportActivity extends AppCompatActivity {

    private String busesinfourl;
    RecyclerView busesrview;
    TransportinfoAdapter madapter;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_transport);

        // For example, domain "d/", server "S" and account "7" give
        // "d/getbusstudentapi.php/?servername=S&studentid=7". Both the domain and the server name
        // come from values stored by the school selection step.
        busesinfourl = variableinfo.getdomain(this)+"getbusstudentapi.php/?servername="+variableinfo.getsServerName(this)+"&studentid="+variableinfo.accountid;

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransportActivity.this.finish();
            }
        });
        ((TextView)(findViewById(R.id.toolbarname))).setText("Transport");

        busesrview = findViewById(R.id.busrview);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        // companyid is appended here, so busesinfourl holds every query parameter except the
        // session.
        fetchjson(busesinfourl+"&companyid="+variableinfo.getCurrsession(this));
    }

    private void fetchjson(String url) {
        pd.show();
        // The constructor without a method argument issues a GET, so all parameters travel in the
        // URL query.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if(object.getInt("success")==1) {

                        // getString returns the array as raw JSON text, which updateui parses
                        // itself. pd is cancelled only after the list has been built.
                        TransportActivity.this.updateui(object.getString("list"));

                        pd.cancel();
                    }
                    else {
                        // A reply whose success flag is not 1 is treated like a network error:
                        // toast, dismiss the dialog, then close the screen.
                        functionhelper.failedtoast(TransportActivity.this);
                        pd.cancel();
                        TransportActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(TransportActivity.this);
                    pd.cancel();
                    TransportActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(TransportActivity.this);
                pd.cancel();
                TransportActivity.this.finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    private void updateui(String result) {

        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken keeps the generic List<Businfo> type at runtime, so Gson builds
        // Businfo elements. Gson creates an ArrayList for a List target, which lets the cast to
        // ArrayList succeed.
        ArrayList<Businfo> buses = gson.fromJson(result, new TypeToken<List<Businfo>>(){}.getType());
        // A new adapter is built from the parsed list and replaces any previous one.
        madapter = new TransportinfoAdapter(buses, this);
        busesrview.setAdapter(madapter);
        busesrview.setLayoutManager(new LinearLayoutManager(this));
    }


}
