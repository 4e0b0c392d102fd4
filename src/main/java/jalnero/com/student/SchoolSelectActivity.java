/*
 * Lets the user enter a school name and posts it to a lookup endpoint. When the server reports
 * success, the returned server settings are stored in the "serverinfo" preferences, LoginActivity
 * is opened, and this screen closes. The click handler checks the input, fetchjson sends the
 * request through the shared Volley queue, and the response callback either saves the settings and
 * moves on or shows an error toast. Every outcome dismisses the shared progress dialog pd.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSelectActivity extends AppCompatActivity {

    EditText mschoolnameview;

    ProgressDialog pd;

    /**
     * Lookup endpoint, which receives the school name as the POST form field "servername" built in
     * getParams.
     */
    String getserverurl = "https://www.schoolportal.example/API/getserverapi.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.DefaultAppTheme);
        setContentView(R.layout.activity_school_select);

        mschoolnameview = findViewById(R.id.schoolnameview);

        pd = new ProgressDialog(this);
        pd.setMessage("Logging In...");
        pd.setCanceledOnTouchOutside(false);

        findViewById(R.id.nextbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty, shows the
                // toast and sends no request.
                if(mschoolnameview.getText().toString().trim().equals("")) {
                    Toast.makeText(SchoolSelectActivity.this, "Error: School Name not entered", Toast.LENGTH_SHORT).show();
                }
                else {
                    fetchjson(getserverurl, mschoolnameview.getText().toString().trim());
                }
            }
        });
    }

    /**
     * schoolname is final because both the response listener and getParams capture it, one to save
     * it and the other to send it.
     */
    private void fetchjson(String sUrl, final String schoolname) {
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // A body like {"success":1,"domain":...} takes this branch. A body that is not
                    // JSON or has no "success" key throws JSONException and ends in the catch
                    // below instead.
                    if(object.getInt("success")==1) {
                        pd.cancel();
                        // Each value uses its own editor with commit(), which writes
                        // synchronously. A missing key throws from getString after the keys before
                        // it have already been committed.
                        SharedPreferences sp = SchoolSelectActivity.this.getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
                        sp.edit().putString("servername", schoolname).commit();
                        sp.edit().putString("domain", object.getString("domain")).commit();
                        sp.edit().putString("logourl", object.getString("logourl")).commit();
                        sp.edit().putString("schoolloginimg", object.getString("schoolloginimg")).commit();
                        sp.edit().putString("ytapikey", object.getString("ytapikey")).commit();
                        sp.edit().putString("splash", object.getString("splash")).commit();

                        SchoolSelectActivity.this.startActivity(new Intent(SchoolSelectActivity.this, LoginActivity.class));
                        // Finishing removes this screen from the back stack, so Back from the
                        // login screen does not return here.
                        SchoolSelectActivity.this.finish();
                    }
                    else {
                        Toast.makeText(SchoolSelectActivity.this, "Error: Check schoolname", Toast.LENGTH_SHORT).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(SchoolSelectActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(SchoolSelectActivity.this);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("servername", schoolname);
                return params;
            }
        };
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }



}
