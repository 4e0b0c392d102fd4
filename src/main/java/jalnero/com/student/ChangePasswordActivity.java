/*
 * Lets the signed-in account set a new password. The done button validates the two fields, then a
 * form POST sends the trimmed password to the server. A reply with success 1 wipes the saved
 * profile and restarts the app at the login screen. The endpoint URL is built once in onCreate and
 * reused by changepassword. The progress dialog pd is shown while the request runs, and every
 * reply path (success, refusal, bad JSON or network error) cancels it.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText mpassword, mconfirmpassword;
    ProgressDialog pd;
    /**
     * Built in onCreate from the configured domain plus a servername query, so it holds a usable
     * value only after onCreate has run.
     */
    private String changepasswordurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this screen out of screenshots and blanks it in the recent-apps view
        // while the password fields are shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_change_password);
        changepasswordurl = variableinfo.getdomain(this) + "changepasswordapi.php/?servername=" + variableinfo.getsServerName(this);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mpassword = findViewById(R.id.passwordedit);
        mconfirmpassword = findViewById(R.id.confirmpasswordedit);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.toolbarname)).setText("Change Password");
        setonclick();
    }

    private void setonclick() {
        findViewById(R.id.passworddonebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: empty password, empty
                // confirmation, then mismatch. Both values are trimmed first, so "abc " and "abc"
                // count as equal and whitespace-only input counts as empty.
                if (mpassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Error: Password not entered", Toast.LENGTH_SHORT).show();
                } else if (mconfirmpassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Error: Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (!mconfirmpassword.getText().toString().trim().equals(mpassword.getText().toString().trim())) {
                    Toast.makeText(ChangePasswordActivity.this, "Error: Password doesnot match", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed value is what gets sent, not the raw field text.
                    changepassword(mpassword.getText().toString().trim());
                }
            }
        });
    }

    private void changepassword(final String newpassword) {
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, changepasswordurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // Any reply whose success is not 1 counts as a refusal. A missing success key
                    // throws JSONException and ends in the same failure toast.
                    if (obj.getInt("success") == 1) {
                        functionhelper.successtoast(ChangePasswordActivity.this);
                        // the stored profile is cleared so the user has to log in again
                        getSharedPreferences("profile", MODE_PRIVATE).edit().clear().commit();
                        pd.cancel();
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so Back from the login screen cannot return into the signed-in screens.
                        finishAffinity();
                        startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                    } else {
                        functionhelper.failedtoast(ChangePasswordActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(ChangePasswordActivity.this);
                    pd.cancel();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(ChangePasswordActivity.this);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams to build the form-encoded body of this POST. The values
                // are read at send time, so accountid and apptype are whatever variableinfo holds
                // then.
                return new HashMap<String, String>() {
                    {
                        put("accountid", variableinfo.accountid);
                        // single quotes are doubled before sending
                        put("password", newpassword.replace("'", "''"));
                        put("accounttype", variableinfo.apptype);
                    }
                };
            }
        };
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }
}
