/*
 * Shows the signed-in student's profile from a profile endpoint and lets the student replace the
 * profile photo. onCreate builds the query URL from the domain, server name, account id and
 * current session. fetchjson fills the text views and loads the photo into both the circular view
 * and the full-screen PhotoView; any failure shows a toast and closes the screen. The photo path
 * runs through checkforpermissionsandchooseimage, onRequestPermissionsResult, onActivityResult
 * (size check and preview), uploadimage and setImage. These share request code 1 and the single
 * ProgressDialog pd, which each path shows and later cancels.
 */
package jalnero.com.student;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import jalnero.com.student.helpingclasses.FileUtils;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity {

    /**
     * Base profile URL ending in "&q=", so the account id appended in onCreate becomes the q
     * parameter.
     */
    private String stuurl;
    TextView mstudentname1,mstudentname2,mclasssec,mdob,madmissionno,mfathersname,mmothersname,mcontactno,mcaste,maddress,mroute,mbusno,mfathersmobile,mmothersmobile,madmissiondate;
    CircleImageView mprofileimage;
    /**
     * Shared by the profile fetch and the photo upload: each shows it, and every outcome of the
     * request cancels it.
     */
    ProgressDialog pd;
    /**
     * Full-size photo viewer, hidden until the circular profile image is tapped; tapping it or
     * pressing back hides it again.
     */
    PhotoView mphotobig;
    /**
     * Made visible only when the profile response has photopermission equal to 1.
     */
    ImageView maddpicbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stuurl = variableinfo.getdomain(this) + "studentprofileapi.php/?servername=" + variableinfo.getsServerName(this) + "&q=";
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme has to be set before setContentView so the layout inflates with it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_studentprofile);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("My Profile");
        mphotobig = findViewById(R.id.photobig);
        mstudentname1 = findViewById(R.id.fstudentname1);
        mstudentname2 = findViewById(R.id.fstudentname2);
        mclasssec = findViewById(R.id.fclasssec);
        mdob = findViewById(R.id.fdob);
        madmissionno = findViewById(R.id.fadmissionno);
        madmissiondate = findViewById(R.id.fadmissiondate);
        mfathersname = findViewById(R.id.ffathersname);
        mmothersname = findViewById(R.id.fmothersname);
        mcontactno = findViewById(R.id.fcontactno);
        mcaste = findViewById(R.id.fcaste);
        maddress = findViewById(R.id.faddress);
        mroute = findViewById(R.id.froute);
        mbusno = findViewById(R.id.fbusno);
        mprofileimage = findViewById(R.id.profile_image);
        mmothersmobile = findViewById(R.id.mothersmobile);
        mfathersmobile = findViewById(R.id.fathersmobile);
        maddpicbtn = findViewById(R.id.addpicbtn);
        // Created before fetchjson because fetchjson shows it at once.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // Touches outside do not dismiss the dialog, so it stays up until a callback cancels it.
        pd.setCanceledOnTouchOutside(false);
        // The request URL is stuurl + accountid + "&companyid=" + current session, so q carries
        // the account and companyid carries the session.
        fetchjson(stuurl + variableinfo.accountid+"&companyid="+variableinfo.getCurrsession(this));

        findViewById(R.id.profile_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mphotobig.setVisibility(View.VISIBLE);
            }
        });

        mphotobig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mphotobig.setVisibility(View.GONE);
            }
        });

        // The listener is attached in every case, but the button can only be reached once the
        // response has made it visible.
        findViewById(R.id.addpicbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkforpermissionsandchooseimage();
            }
        });
    }


    /**
     * The response must be JSON with success equal to 1. A missing key throws JSONException, which
     * takes the same path as success 0 or a network error: failure toast, cancel pd, finish the
     * activity.
     */
    private void fetchjson(String url){
        pd.show();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = (json.getInt("success")==1) ? true : false;
                    if(success){

                        // Class and section are joined with one space, for example "5" and "A"
                        // give "5 A".
                        mclasssec.setText(json.getString("class") + " " + json.getString("section"));
                        mstudentname1.setText(json.getString("name"));
                        mstudentname2.setText(json.getString("name"));
                        madmissionno.setText(json.getString("admissionno"));
                        mroute.setText(json.getString("route"));
                        mbusno.setText(json.getString("busno"));
                        mcaste.setText(json.getString("caste"));
                        mdob.setText(json.getString("dob"));

                        String address1 = json.getString("address1");
                        String address2 = json.getString("address2");
                        String city = json.getString("city");
                        String fathermobile = json.getString("fathermobile");
                        String mothermobile = json.getString("mothermobile");


                        // Any other value leaves the add-photo button at its layout visibility.
                        if(json.getInt("photopermission")==1){
                            maddpicbtn.setVisibility(View.VISIBLE);
                        }

                        // Empty parts are skipped so no stray commas appear; address1 "Road 4",
                        // address2 "" and city "Town" give "Road 4, Town".
                        if(!address2.equals("")){
                            address1 = address1 + ", " + address2;
                        }

                        if(!city.equals("")){
                            address1 = address1 + ", " + city;
                        }

                        maddress.setText(address1);
                        String contactno = json.getString("contactno");
                        mcontactno.setText(contactno);
                        // org.json's getString returns the text "null" for a JSON null, so that
                        // string counts as empty along with "". Only the parent mobiles get this
                        // check; contactno is shown as received.
                        if(mothermobile!=null && !mothermobile.equals("") && !mothermobile.equals("null")) {
                            mmothersmobile.setText(mothermobile);
                        }
                        else{
                            mmothersmobile.setText("");
                        }
                        if(fathermobile!=null && !fathermobile.equals("") && !fathermobile.equals("null")) {
                            mfathersmobile.setText(fathermobile);
                        }
                        else{
                            mfathersmobile.setText("");
                        }
                        madmissiondate.setText(json.getString("admissiondate"));
                        mfathersname.setText(json.getString("fathername"));
                        mmothersname.setText(json.getString("mothername"));
                        // The same photo URL is loaded into both the small and the full-size view.
                        // Glide is tied to this activity's lifecycle.
                        Glide.with(MyProfileActivity.this).asBitmap().load(json.getString("photo")).into(mprofileimage);
                        Glide.with(MyProfileActivity.this).asBitmap().load(json.getString("photo")).into(mphotobig);
                        // The dialog closes only after every field is set; a getString that throws
                        // partway through goes to the catch instead.
                        pd.cancel();
                    }
                    else{
                        functionhelper.failedtoast(MyProfileActivity.this);
                        pd.cancel();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MyProfileActivity.this);
                    pd.cancel();
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pd.cancel();
                functionhelper.failedtoast(MyProfileActivity.this);
                finish();
            }
        });
        // Queued on the app-wide singleton queue. Volley delivers both listeners on the main
        // thread, so the views can be touched directly.
        MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Request code 1 is used both for the permission request and for the picker, and each callback
     * checks for it.
     */
    private void checkforpermissionsandchooseimage(){
        // Below API 23, permissions are granted at install, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MyProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns without opening the picker; onRequestPermissionsResult calls this method
            // again after a grant.
            ActivityCompat.requestPermissions(MyProfileActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        else{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * A null uri returns before pd is shown, so no dialog is left open.
     */
    private void uploadimage(Uri uri){
        if(uri==null){
            return;
        }
        pd.show();
        File file = new File(FileUtils.getRealPath(this, uri));
        // Multipart request with the file in field profilephoto plus studentid and activitytype
        // "updatephoto". The timeout of 15 * 60 * 1000 = 900000 ms is fifteen minutes. The
        // progress callback does nothing.
        Ion.with(this)
                .load(functionhelper.getUpdateSudentURL(this))
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                    }
                })
                .setTimeout(15 * 60 * 1000)
                .setMultipartFile("profilephoto",file)
                .setMultipartParameter("studentid", variableinfo.accountid)
                .setMultipartParameter("activitytype", "updatephoto")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // a failed request has no body to parse
                        if(e!=null){
                            functionhelper.failedtoast(MyProfileActivity.this);
                            pd.cancel();
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean success = (json.getInt("success")==1) ? true : false;
                            if(success){
                               // On success pd is cancelled inside setImage, not here.
                               setImage(json.getString("imageurl"));

                            }
                            else{
                                functionhelper.failedtoast(MyProfileActivity.this);
                                pd.cancel();
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            functionhelper.failedtoast(MyProfileActivity.this);
                            pd.cancel();
                        }
                    }
                });
    }
    /**
     * Updates only the circular view, not mphotobig. It stores the new URL under "photo" in the
     * private "profile" preferences and sets RESULT_OK so the caller can tell the photo changed.
     */
    private void setImage(String url){
        Glide.with(MyProfileActivity.this).asBitmap().load(url).into(mprofileimage);
        getSharedPreferences("profile",MODE_PRIVATE).edit().putString("photo",url).apply();
        setResult(RESULT_OK);pd.cancel();
        functionhelper.successtoast(MyProfileActivity.this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code used in checkforpermissionsandchooseimage.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling again re-checks the permission, which is now granted, so the picker
                // opens.
                checkforpermissionsandchooseimage();
            } else {
                Toast.makeText(this,
                        "Storage Permission Denied: Required for choosing image", Toast.LENGTH_LONG).show();
                // A denial gives a long toast and a vibration, and the picker does not open.
                functionhelper.vibrate(this);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            final Uri attachmenturi = data.getData();
            // check file size
            String[] filedetails = functionhelper.getfileinfo(this,data.getData());
            boolean sizeerror = false;
            // filedetails[1] is parsed as a decimal byte count.
            Long bytessize = Long.parseLong(filedetails[1]);
            // check for size
            if(bytessize>15*1024*1024){
                sizeerror = true;
            }

            if(sizeerror){
                Toast.makeText(this,"Select an image less than 15MB in size",Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(this);
                return;
            }
            Bitmap bitmap = null;
            try {
                // The full bitmap is decoded only for the preview; the upload later reads from the
                // uri, not from this bitmap.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), attachmenturi);

                final RelativeLayout mselectedscreen = findViewById(R.id.selectedscreen);
                mselectedscreen.setVisibility(View.VISIBLE);

                final ImageView mimage = findViewById(R.id.selectedphoto);
                mimage.setImageBitmap(bitmap);

                // Both buttons are rebound on each pick, so continue always uploads the uri
                // captured for the image now shown.
                mselectedscreen.findViewById(R.id.selectedcancelbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mselectedscreen.setVisibility(View.GONE);
                    }
                });

                mselectedscreen.findViewById(R.id.selectedcontinuebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadimage(attachmenturi);
                        mselectedscreen.setVisibility(View.GONE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                functionhelper.failedtoast(this);
                // A decode failure closes the whole profile screen, not just the preview.
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-size viewer, and only a second press leaves the activity.
        if(mphotobig.getVisibility()==View.VISIBLE){
            mphotobig.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }
}
