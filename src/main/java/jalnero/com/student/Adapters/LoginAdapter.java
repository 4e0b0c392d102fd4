/*
 * Shows the saved profiles as tappable rows followed by one login form row, and runs the login for
 * either a tapped profile or typed credentials. The login is a chain of callbacks. First the
 * credentials are POSTed. On success the student details and session list are written to the
 * "profile" preferences. Then a Firebase instance token is fetched and posted, and only when that
 * post succeeds is the token saved and the main screen started in place of this activity. One
 * progress dialog is shared by the whole chain and is cancelled on every failure path and on final
 * success.
 */
package jalnero.com.student.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import jalnero.com.student.MainActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.Profile;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Profile> mList = new ArrayList<>();
    Context mcontext;
    /**
     * Created in the constructor and reused for every attempt, so repeated logins show the same
     * dialog instead of stacking new ones.
     */
    ProgressDialog pd;
    /**
     * The same preferences file is written by savelogininfo and read by uploadtoken, which takes
     * the account id from it.
     */
    SharedPreferences prefs;

    public LoginAdapter(ArrayList<Profile> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
        pd = new ProgressDialog(mcontext);
        pd.setMessage("Logging In...");
        pd.setCanceledOnTouchOutside(false);
        prefs = mcontext.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Type 1 is the login form and any other type is a saved profile row.
        if (i == 1) {
            View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profileloginlayout, viewGroup, false);
            return new LoginViewHolder(listItem);
        } else {
            View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.savedprofileslistitem, viewGroup, false);
            final SavedProfileViewHolder viewHolder = new SavedProfileViewHolder(listItem);

            // The click listener is set once per holder at creation and reads the position when
            // tapped, so it follows the holder when it is rebound.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAdapterPosition();
                    // A saved profile logs in with its stored id and password, each single quote
                    // doubled the same way as typed input.
                    fetchlogininfo(functionhelper.getLoginurl(mcontext), mList.get(position).getProfileid().replace("'", "''"), mList.get(position).getPassword().replace("'", "''"));
                }
            });

            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        // The form row's button listener is set on each bind; it reads the fields at tap time, so
        // the values typed just before tapping are sent.
        if (holder.getItemViewType() == 1) {

            final LoginViewHolder holder2 = (LoginViewHolder) holder;
            holder2.mloginbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only fields stop with a message and send no request;
                    // otherwise both are trimmed and each single quote is doubled, so "o'neil" is
                    // sent as "o''neil".
                    if (holder2.musername.getText().toString().trim().equals("")) {
                        Toast.makeText(mcontext, "Error: Username not entered", Toast.LENGTH_SHORT).show();
                    } else if (holder2.mpassword.getText().toString().trim().equals("")) {
                        Toast.makeText(mcontext, "Error: Password not entered", Toast.LENGTH_SHORT).show();
                    } else {
                        fetchlogininfo(functionhelper.getLoginurl(mcontext), holder2.musername.getText().toString().trim().replace("'", "''"),
                                holder2.mpassword.getText().toString().trim().replace("'", "''"));
                    }
                }
            });
        } else {
            Profile profile = mList.get(i);
            SavedProfileViewHolder holder2 = (SavedProfileViewHolder) holder;
            holder2.mprofilename.setText(profile.getProfilename());
            holder2.mprofileid.setText(profile.getProfileid());
            Glide.with(mcontext).asBitmap().load(profile.getProfileimage()).into(holder2.mprofileimage);
        }


    }

    // The row after the saved profiles is the login form.
    @Override
    public int getItemViewType(int position) {
        // With two saved profiles, positions 0 and 1 are type 2 and position 2 is type 1.
        if (position == mList.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The extra one counts the login form, so an empty list still shows the form alone.
        if (mList == null) {
            return 1;
        } else {
            return mList.size() + 1;
        }
    }

    class LoginViewHolder extends RecyclerView.ViewHolder {
        EditText musername;
        EditText mpassword;
        TextView mloginbutton;

        public LoginViewHolder(@NonNull View itemView) {
            super(itemView);
            musername = itemView.findViewById(R.id.usernameview);
            mpassword = itemView.findViewById(R.id.passwordview);
            mloginbutton = itemView.findViewById(R.id.loginbutton);
        }
    }

    class SavedProfileViewHolder extends RecyclerView.ViewHolder {

        ImageView mprofileimage;
        TextView mprofilename;
        TextView mprofileid;

        public SavedProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            mprofileimage = itemView.findViewById(R.id.profileimage);
            mprofilename = itemView.findViewById(R.id.profilename);
            mprofileid = itemView.findViewById(R.id.profileid);
        }
    }

    /**
     * Sends the credentials as form fields in a POST through the shared request queue; the reply
     * is parsed as JSON carrying an integer success flag.
     */
    private void fetchlogininfo(String url, final String username, final String password) {
        // The dialog is shown before the request is queued and stays up through the later steps
        // until one of them cancels it.
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    // Any success value other than 1 is a rejected login, reported with a message
                    // and the dialog dismissed; a reply that is not valid JSON or lacks the key
                    // goes to the catch and gives the generic failure message.
                    if (!(object.getInt("success") == 1)) {
                        Toast.makeText(mcontext, "Login Failed: Check username and password", Toast.LENGTH_SHORT).show();
                        pd.cancel();
                    } else {
                        // The password passed on is the quote-doubled one, so that form is what
                        // gets stored.
                        savelogininfo(object, password);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(mcontext);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("apptype", variableinfo.apptype);
                // Each login request carries the device's Android ID alongside the credentials and
                // app type.
                params.put("uniqueID", Settings.Secure.getString(mcontext.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(request);
    }

    /**
     * Reads the studentinfo object and the sessionlist array from a successful reply, stores them,
     * then starts the token step.
     */
    private void savelogininfo(JSONObject object, String password) {
        try {
            JSONObject studentdetails = object.getJSONObject("studentinfo");
            // Each value is committed on its own, synchronously; if a key is missing, the fields
            // before it stay written and the rest are skipped as control jumps to the catch.
            prefs.edit().putString("username", studentdetails.getString("studentid")).commit();
            prefs.edit().putString("name", studentdetails.getString("name")).commit();
            prefs.edit().putString("password", password).commit();
            prefs.edit().putString("classname", studentdetails.getString("class")).commit();
            prefs.edit().putString("section", studentdetails.getString("section")).commit();
            prefs.edit().putString("admissionno", studentdetails.getString("admissionno")).commit();
            prefs.edit().putString("route", studentdetails.getString("route")).commit();
            prefs.edit().putString("busno", studentdetails.getString("busno")).commit();
            prefs.edit().putString("caste", studentdetails.getString("caste")).commit();
            prefs.edit().putString("address1", studentdetails.getString("address1")).commit();
            prefs.edit().putString("address2", studentdetails.getString("address2")).commit();
            prefs.edit().putString("city", studentdetails.getString("city")).commit();
            prefs.edit().putString("contactno", studentdetails.getString("contactno")).commit();
            prefs.edit().putString("admissiondate", studentdetails.getString("admissiondate")).commit();
            prefs.edit().putString("fathername", studentdetails.getString("fathername")).commit();
            prefs.edit().putString("mothername", studentdetails.getString("mothername")).commit();
            prefs.edit().putString("photo", studentdetails.getString("photo")).commit();
            prefs.edit().putString("dob", studentdetails.getString("dob")).commit();
            // Store the session list in shared preferences.
            JSONArray array = object.getJSONArray("sessionlist");

            // Each session entry is kept as its JSON text in a string set, so entry order is not
            // kept and identical entries collapse to one.
            Set<String> set = new HashSet<>();
            for (int j = 0; j < array.length(); j++) {
                set.add(array.getJSONObject(j).toString());
            }
            prefs.edit().putStringSet("sessionlist", set).commit();

            // The token step starts only after every preference above has been committed, since
            // uploadtoken reads the username back from them.
            gettoken(studentdetails.getString("studentid"));

        } catch (JSONException e) {
            functionhelper.failedtoast(mcontext);
            pd.cancel();
        }
    }

    /**
     * Asks Firebase for this install's instance id token and hands it to uploadtoken with the
     * upload url.
     */
    private void gettoken(final String username) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed token request ends the chain here with a message; nothing is uploaded.
                if (!task.isSuccessful()) {
                    functionhelper.failedtoast(mcontext);
                    pd.cancel();
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                uploadtoken(token, functionhelper.getUploadtokenurl(mcontext));
            }
        });
    }

    private void uploadtoken(final String mtoken, String url) {
        // Shown again so the dialog covers this request too; the login request does not cancel it
        // on success, so it is normally still up.
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    // The token is saved and the main screen started only when the server answers
                    // success 1; any other answer leaves the stored token unchanged.
                    if (object.getInt("success") == 1) {
                        prefs.edit().putString("notificationtoken", mtoken).commit();
                        pd.cancel();
                        // The cast below requires the context given to the constructor to be an
                        // Activity; finishing it removes the login screen so back does not return
                        // to it.
                        Intent intent = new Intent(mcontext, MainActivity.class);
                        mcontext.startActivity(intent);
                        ((Activity)mcontext).finish();
                    } else {
                        functionhelper.failedtoast(mcontext);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(mcontext);
                    pd.cancel();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The account id is the student id saved by savelogininfo, not the name typed into
                // the form; the app type here is the fixed text "student".
                params.put("accountid", prefs.getString("username", ""));
                params.put("apptype", "student");
                params.put("action", "update");
                params.put("token", mtoken);
                return params;
            }
        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(request);
    }
}
