/*
 * Collects a feedback subject, a description and an optional file attachment, and uploads them as
 * one multipart request with Ion. The screen closes once the server reports success. Picking a
 * file first checks storage permission: tapping the attachment row either asks for
 * READ_EXTERNAL_STORAGE or opens the file chooser, and onRequestPermissionsResult opens the
 * chooser once access is granted. onActivityResult keeps the chosen Uri in mattachmenturi,
 * clearing it when the file is too large, and createfeedback later turns that Uri into a file path
 * for the upload. The progress dialog pd is shown on submit and cancelled on every outcome.
 */
package jalnero.com.student;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jalnero.com.student.helpingclasses.FileUtils;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedbackActivity extends AppCompatActivity {

    EditText feedbacksubject, feedbackdescription;
    ProgressDialog pd;


    LinearLayout mattachmentlayout;
    TextView attachmentfilename;
    /**
     * Null means no attachment. It is set in onActivityResult and cleared after a successful send
     * or when the picked file is too large.
     */
    Uri mattachmenturi;
    TextView mtoolbarname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_sendfeedback);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendFeedbackActivity.this.finish();
            }
        });
        mtoolbarname = findViewById(R.id.toolbarname);
        mtoolbarname.setText("Send Feedback");

        feedbacksubject = findViewById(R.id.feedbacksubject);
        feedbackdescription = findViewById(R.id.feedbackdescription);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        mattachmentlayout = findViewById(R.id.attachmentlayout);
        attachmentfilename = findViewById(R.id.filename);

        setonclick();

    }

    private void setonclick() {
        mattachmentlayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Runtime permission checks exist only from API 23 (M). Below that, the permission
                // granted at install is enough and the chooser opens directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SendFeedbackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    // Request code 1 links the reply to onRequestPermissionsResult. The chooser
                    // also uses code 1, but its result arrives through onActivityResult, a
                    // separate callback.
                    ActivityCompat.requestPermissions(SendFeedbackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                else {
                    startActivityForResult(functionhelper.getfilechooserIntent(), 1);
                }
            }
        });

        findViewById(R.id.createfeebackbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is checked before the description, so when both are blank only the
                // subject error is shown.
                if(feedbacksubject.getText().toString().trim().equals("")) {
                    Toast.makeText(SendFeedbackActivity.this, "Error: Empty Subject", Toast.LENGTH_SHORT).show();
                }
                else if(feedbackdescription.getText().toString().trim().equals("")) {
                    Toast.makeText(SendFeedbackActivity.this, "Error: Empty Description", Toast.LENGTH_SHORT).show();
                }
                else {
                    createfeedback();
                }
            }
        });
    }

    private void createfeedback() {
        pd.show();

        Builders.Any.B builder = Ion.with(this).load(functionhelper.createfeedbackurl(this));

        if(mattachmenturi != null) {
            // FileUtils.getRealPath turns the content Uri from the chooser into a filesystem path,
            // which the multipart file part needs.
            builder.setMultipartFile("attachment", new File(FileUtils.getRealPath(this, mattachmenturi)));
        }
        else {
            builder.setMultipartParameter("attachment", null);
        }

        // The timeout is 900000 ms, which is 15 minutes, giving attachments of up to 15 MB time to
        // upload.
        builder.setTimeout(900000)
                .setMultipartParameter("accountid", variableinfo.accountid)
                .setMultipartParameter("apptype", variableinfo.apptype)
                .setMultipartParameter("subject", feedbacksubject.getText().toString().trim().replace("'", "''"))
                .setMultipartParameter("description", feedbackdescription.getText().toString().trim().replace("'", "''"))
                .setMultipartParameter("postedby", variableinfo.name)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // on a failed request there is no result to parse
                if(e != null) {
                    functionhelper.failedtoast(SendFeedbackActivity.this);
                    pd.cancel();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);

                    // Only a JSON body with "success" equal to 1 counts as sent. Any other value
                    // shows the failure toast and keeps the screen open with the entered text.
                    if(object.getInt("success")==1) {
                        pd.cancel();

                        mattachmenturi = null;
                        attachmentfilename.setText("");

                        functionhelper.successtoast(SendFeedbackActivity.this);

                        // Closing returns the user to the screen that opened this one.
                        SendFeedbackActivity.this.finish();
                    }
                    else {
                        functionhelper.failedtoast(SendFeedbackActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    functionhelper.failedtoast(SendFeedbackActivity.this);
                    pd.cancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                mattachmenturi = data.getData();

                // info[0] is used as the display name and info[1] as the size in bytes, parsed as
                // a long below.
                String[] info = functionhelper.getfileinfo(this, mattachmenturi);

                // The limit is 1024*1024*15 = 15,728,640 bytes. A 16 MB file (16,777,216 bytes) is
                // over it, so its Uri is cleared and the device vibrates to mark the rejection.
                if(Long.parseLong(info[1])>1024*1024*15) {
                    mattachmenturi = null;
                    Toast.makeText(this, "Select files less than 15MB in size", Toast.LENGTH_SHORT).show();
                    functionhelper.vibrate(this);
                    return;
                }
                attachmentfilename.setText(info[0]);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 1){
            // An empty grantResults array means the request was interrupted, and it is handled
            // like a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startActivityForResult(functionhelper.getfilechooserIntent(), 1);
            }
            else{
                Toast.makeText(this, "Storage Permission Denied: Required for selecting attachment file", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(this);
            }
        }
    }

}
