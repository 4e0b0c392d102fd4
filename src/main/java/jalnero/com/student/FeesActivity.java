/*
 * Fetches the fee vouchers of the current account for the current session and lists them. onCreate
 * builds the URL and calls fetchjson, which shows the progress dialog and, on a reply with success
 * 1, passes the list field to updateui. Any other reply, unparseable JSON or a network error shows
 * a failure toast and closes the screen.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jalnero.com.student.Adapters.FeeVoucherAdapter;
import jalnero.com.student.data.Feevoucher;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeesActivity extends AppCompatActivity {
    private String feeurl;
    RecyclerView mrecyclerview;
    FeeVoucherAdapter madapter;
    ImageView mbackbtn;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL ends in "&studentid=" so the account id can be appended directly; onCreate then
        // adds companyid with the current session.
        feeurl = variableinfo.getdomain(this) + "feesvoucherapi.php/?servername=" + variableinfo.getsServerName(this) + "&studentid=";
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_fees);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbarname)).setText("Fees");
        mrecyclerview = findViewById(R.id.feerecyclerview);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        fetchjson(feeurl + variableinfo.accountid + "&companyid=" + variableinfo.getCurrsession(this));
    }

    private void fetchjson(String url) {
        pd.show();
        // This two-argument StringRequest constructor issues a GET, so all parameters travel in
        // the query string.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    // The dialog is cancelled only after the list has been bound.
                    if (jo.getInt("success") == 1) {
                        updateui(jo.getString("list"));
                        pd.cancel();
                    } else {
                        functionhelper.failedtoast(FeesActivity.this);
                        pd.cancel();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(FeesActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(FeesActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void updateui(String list) {
        ArrayList<Feevoucher> marraylist = new GsonBuilder().create().fromJson(list, new TypeToken<List<Feevoucher>>() {
        }.getType());
        // The list field holds a JSON array that Gson decodes into Feevoucher objects. A new
        // adapter and a vertical LinearLayoutManager are then set on the RecyclerView.
        madapter = new FeeVoucherAdapter(marraylist, this);
        mrecyclerview.setAdapter(madapter);
        mrecyclerview.setLayoutManager(new LinearLayoutManager(this));
    }

}
